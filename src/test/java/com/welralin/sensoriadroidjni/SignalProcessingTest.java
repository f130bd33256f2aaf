/*
 * Drives SignalProcessing with synthetic gaits built by the walk helper and asserts the measures,
 * flags and states it reports. Each test owns a fresh instance, and the helper reads that
 * instance's frame counter, so consecutive walk calls on one instance continue the same gait
 * phase.
 */
package com.welralin.sensoriadroidjni;

import static com.welralin.sensoriadroidjni.SignalProcessing.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SignalProcessingTest
{
    /**
     * Feeds a gait: the foot is down the first ground frames of each period; flat keeps the pressure on.
     * @return The flags of the last frame.
     */
    private static int walk(SignalProcessing sp, int frames, int period, int ground, boolean flat)
    {
        int flags = 0;
        for (int i = 0; i < frames; i++)
        {
            // The phase comes from the processed-frame count, not from i, so a resumed walk stays
            // in step. With period 32 and ground 20, frames 0 to 19 of each period are down,
            // giving 20 / 32 = 0.625 on the ground.
            double on = sp.getFramesProcessedCounter() % period < ground ? 1 : 0, p = flat ? 1 : on;
            // The pressures 30, 10 and 20 sum to 60, so the heat map shares are 0.5, 1/6 and 1/3;
            // the acceleration is 20 while the foot is down and 5 while it is up.
            flags = sp.processIncomingData(new double[] {30 * p, 10 * p, 20 * p, 0, 0, 5 + 15 * on});
        }
        return flags;
    }

    @Test
    public void walk()
    {
        SignalProcessing sp = new SignalProcessing();
        // The next frame, at count 160 = 5 * 32, starts the sixth period, and its flags are
        // checked below; 31 more frames make 192, six full periods.
        walk(sp, 160, 32, 20, false);
        assertEquals(Enum_SignalInfoStepCount | Enum_SignalInfoCadence | Enum_SignalInfoHeelFactor
                | Enum_SignalInfoHeatMapValue, walk(sp, 1, 32, 20, false));
        walk(sp, 31, 32, 20, false);
        assertEquals(192, sp.getFramesProcessedCounter());
        assertEquals(4, sp.getStepCount(), 0);
        assertEquals(60, sp.getCadence(), 1e-9);
        assertEquals(0.625, sp.getTimeOnGround(), 1e-9);
        assertEquals(0.5, sp.getHeelFactor(), 1e-9);
        assertArrayEquals(new double[] {0.5, 1 / 6.0, 1 / 3.0}, sp.getHeatMapValue(), 1e-9);
        assertEquals(Enum_ActivityWalking, sp.getActivityType());
        assertEquals(Enum_SSMState_Pressure, sp.getSSMState());
    }

    @Test
    public void run()
    {
        SignalProcessing sp = new SignalProcessing(50, 3, 3);
        walk(sp, 300, 25, 8, false);
        // At the sampling frequency of 50, a 25-frame period repeats twice a second, 120 times a
        // minute, and 8 frames down last 8 / 50 = 0.16.
        assertEquals(120, sp.getCadence(), 1e-9);
        assertEquals(0.16, sp.getTimeOnGround(), 1e-9);
        assertEquals(Enum_ActivityRunning, sp.getActivityType());
    }

    @Test
    public void flatPressureThenStanding()
    {
        SignalProcessing sp = new SignalProcessing();
        assertEquals(Enum_SignalInfoActivityType | Enum_SignalInfoHeatMapValue | Enum_SignalInfoSSMState
                | Enum_SignalInfoSSMTriggerReason, walk(sp, 64, 32, 20, true));
        assertEquals(Enum_SSMState_Accelerometer, sp.getSSMState());
        assertEquals(Enum_SSMTriggerReason_Flattening, sp.getSSMTriggerReason());
        walk(sp, 128, 32, 20, true);
        // Ground 0 keeps on at zero, so the acceleration stays at 5 while the pressure stays flat.
        walk(sp, 64, 32, 0, true);
        assertEquals(4, sp.getStepCount(), 0);
        assertEquals(Enum_ActivityStanding, sp.getActivityType());
    }

    @Test
    public void shortFrameAndReset()
    {
        SignalProcessing sp = new SignalProcessing(50, 3, 3);
        // A five-value frame is one short of the six the helper sends; it is rejected with no
        // flags and is not counted.
        assertEquals(Enum_SignalInfoNone, sp.processIncomingData(new double[5]));
        assertEquals(0, sp.getFramesProcessedCounter());
        walk(sp, 300, 25, 8, false);
        // reset clears the measures but keeps the constructor's settings, and the frame counter
        // restarts from zero.
        sp.reset();
        assertEquals(Enum_ActivityUnknown, sp.getActivityType());
        assertEquals(50, sp.getSamplingFrequency());
        assertEquals(3, sp.getNumAccelerometerAxis());
        walk(sp, 50, 25, 8, false);
        assertEquals(50, sp.getFramesProcessedCounter());
        assertEquals(0, sp.getStepCount(), 0);
    }
}
