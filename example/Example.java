/*
 * Reads frames from standard input until end of stream and feeds each one to a single
 * SignalProcessing instance, so its counters build up over the whole input, then prints the final
 * measures once.
 */
import com.welralin.sensoriadroidjni.SignalProcessing;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Feeds SignalProcessing the frames of standard input, one a line as comma separated numbers
 * (3 pressures, then 3 accelerations), and prints the measures.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        SignalProcessing sp = new SignalProcessing();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            // Each line is one frame. A non-numeric field makes Double.parseDouble throw, which
            // main passes on, and the run ends without printing anything.
            sp.processIncomingData(Arrays.stream(line.split(",")).mapToDouble(Double::parseDouble).toArray());
        }
        System.out.println("frames " + sp.getFramesProcessedCounter() + ", steps " + sp.getStepCount()
                + ", cadence " + sp.getCadence() + ", time on ground " + sp.getTimeOnGround()
                + ", heel factor " + sp.getHeelFactor() + ", activity " + sp.getActivityType());
        System.out.println("heat map " + Arrays.toString(sp.getHeatMapValue()) + ", SSM state "
                + sp.getSSMState() + ", trigger reason " + sp.getSSMTriggerReason());
    }
}
