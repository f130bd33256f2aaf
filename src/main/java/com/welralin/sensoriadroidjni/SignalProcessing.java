/*
 * Wraps a native signal-processing engine behind a Java object through JNI. The constructor asks
 * the native side to create an instance and keeps the returned long handle in _spPtr. Every public
 * method then passes that handle to a matching private native function, so all processing state
 * lives on the native side. The static block loads the shared library when the class is
 * initialized, before any constructor can reach spCreateInstance. The handle is released only in
 * finalize, so an instance must not be used after it has been finalized.
 */
package com.welralin.sensoriadroidjni;

/**
 * Signal processing DSP native library
 *
 */
public class SignalProcessing {

    /**
     * Creates signalProcessing instance with given Sampling frequency, number of pressure sensors and accelerometer data channels
     * @param samplingFrequency Sampling frequency in Hz.
     * @param numPressureSensors Number of activated pressure sensors.
     * @param numAccelerometerAxis Number of activated accelerometer axis.
     */
    public SignalProcessing(final int samplingFrequency, final int numPressureSensors, final int numAccelerometerAxis)
    {
        // The field initializer has already set _spPtr to 0 by the time this runs, so the value
        // stored here is the native handle that every later call depends on.
        _spPtr = spCreateInstance(samplingFrequency, numPressureSensors, numAccelerometerAxis);
    }

    /**
     * Creates signalProcessing instance with default presettings of sampling frequency and number of sensors:
     * DefaultSamplingFrequency = 32 Hz
     * DefaultNumPressureSensors = 3
     * DefaultNumAccelerometerAxis = 3
     */
    public SignalProcessing() {
        // Delegates to the main constructor with the defaults declared below: 32 Hz, 3 pressure
        // sensors and 3 accelerometer axes.
        this (K_DefaultSamplingFrequency, K_DefaultNumPressureSensors, K_DefaultNumAccelerometerAxis);
    }


    /**
     * Garbage collection destroy instance procedure
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable
    {
        // The native instance is destroyed before the superclass finalizer runs; _spPtr is not
        // reset afterwards, so from here on it holds a handle to a destroyed instance.
        spDestroyInstance(_spPtr);
        super.finalize();
    }

    /**
     *
     * @param sensorData Input array of rawSensor data.
     * @return Result of the native processing.
     */
    public int processIncomingData(final double [] sensorData)
    {
        // The array is passed straight to native code together with the handle, and the int result
        // is returned unchanged.
        return spProcessIncomingData(_spPtr,sensorData);
    }


    /**
     * reset instance
     */
    public void reset()
    {
        // State is reset on the existing native instance; the handle itself stays the same.
        spReset(_spPtr);
    }

    public int getSamplingFrequency()
    {
        return spGetSamplingFrequency(_spPtr);
    }

    public int getNumPressureSensors()
    {
        return spGetNumPressureSensors(_spPtr);
    }

    public int getNumAccelerometerAxis()
    {
        return spGetNumAccelerometerAxis(_spPtr);
    }


    public int getFramesProcessedCounter()
    {
        return spGetFramesProcessedCounter(_spPtr);
    }

    public double getTimeOnGround()
    {
        return spGetTimeOnGround(_spPtr);
    }

    public double getStepCount()
    {
        return spGetStepCount(_spPtr);
    }

    public double getCadence()
    {
        return spGetCadence(_spPtr);
    }

    public double getHeelFactor()
    {
        return spGetHeelFactor(_spPtr);
    }

    public int getActivityType()
    {
        return spGetActivityType(_spPtr);
    }

    /**
     * The array comes from native code, so its length is decided there rather than by this class.
     */
    public double[] getHeatMapValue()
    {
        return spGetHeatMapValue(_spPtr);
    }


    public int getSSMState()
    {
        return spGetSSMState(_spPtr);
    }

    public int getSSMTriggerReason()
    {
        return spGetSSMTriggerReason(_spPtr);
    }




    /**
     * Holds the native handle and is the only link between this object and its native instance.
     */
    private long _spPtr = 0;

    // constants

    public static final int Enum_ActivityUnknown = 0;
    /**
     * Standing, walking and running are the single bits 2, 4 and 8; unknown is 0, and none is 100,
     * which is not a single bit.
     */
    public static final int Enum_ActivityStanding = 2;
    public static final int Enum_ActivityWalking = 4;
    public static final int Enum_ActivityRunning = 8;
    public static final int Enum_ActivityNone = 100;

    /**
     * Each SignalInfo value from 1 up to 0x200 is a distinct single bit, so they can be OR-ed into
     * a mask without overlapping; 0 means no bits are set.
     */
    public static final int Enum_SignalInfoNone = 0x00000000;
    public static final int Enum_SignalInfoTimeOnGround = 1;
    public static final int Enum_SignalInfoStepCount = 2;
    public static final int Enum_SignalInfoCadence = 4;
    public static final int Enum_SignalInfoHeelFactor = 8;
    public static final int Enum_SignalInfoActivityType = 16;
    public static final int Enum_SignalInfoHeatMapValue = 32;

    public static final int Enum_SignalInfoSSMState = 0x00000100;
    public static final int Enum_SignalInfoSSMTriggerReason = 0x00000200;

    /**
     * The three SSM states are the distinct bits 1, 2 and 4.
     */
    public static final int Enum_SSMState_Pressure = 1;
    public static final int Enum_SSMState_PressureAmplified = 2;
    public static final int Enum_SSMState_Accelerometer = 4;

    /**
     * Every trigger reason after None is a distinct single bit, from 1 through 32.
     */
    public static final int Enum_SSMTriggerReason_None = 0;
    public static final int Enum_SSMTriggerReason_MonoSensor = 1;
    public static final int Enum_SSMTriggerReason_Flattening = 2;
    public static final int Enum_SSMTriggerReason_ShortTop = 4;
    public static final int Enum_SSMTriggerReason_ShortBottom = 8;
    public static final int Enum_SSMTriggerReason_Outliars = 16;
    public static final int Enum_SSMTriggerReason_Override = 32;

    /**
     * These defaults are what the no-argument constructor passes on.
     */
    public static final int K_DefaultSamplingFrequency = 32;
    public static final int K_DefaultNumPressureSensors = 3;
    public static final int K_DefaultNumAccelerometerAxis = 3;


    /**
     * spCreateInstance is the only native function without a handle parameter; each of the others
     * takes the handle it returned as its first argument.
     */
    private native long spCreateInstance(int samplingFrequency,
                                         int numPressureSensors,
                                         int numAccelerometerAxis);

    private native void spDestroyInstance(long sPtr);

    private native int spProcessIncomingData(long sPtr, double [] sensorData);

    private native void spReset(long sPtr);

    private native int spGetSamplingFrequency(long sPtr);

    private native int spGetNumPressureSensors(long sPtr);

    private native int spGetNumAccelerometerAxis(long sPtr);

    private native int spGetFramesProcessedCounter(long sPtr);

    private native double spGetTimeOnGround(long sPtr);

    private native double spGetStepCount(long sPtr);

    private native double spGetCadence(long sPtr);

    private native double spGetHeelFactor(long sPtr);

    private native int spGetActivityType(long sPtr);

    private native double[] spGetHeatMapValue(long sPtr);

    private native int spGetSSMState(long sPtr);

    private native int spGetSSMTriggerReason(long sPtr);


    // Load the .so
    static
    {
        // On Android this loads libsignalprocessing.so; if it were not loaded, each native call
        // would throw UnsatisfiedLinkError.
        System.loadLibrary("signalprocessing");
    }
}
