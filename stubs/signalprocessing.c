/*
 * Stand-in for the maker's native library signalprocessing: not the maker's algorithms.
 * It computes the gait measures of SignalProcessing from the frames it is fed, one frame a call.
 */
#include <jni.h>
#include <math.h>
#include <stddef.h>
#include <stdlib.h>
#include <string.h>

#define F(type, name, ...) JNIEXPORT type JNICALL \
    Java_com_welralin_sensoriadroidjni_SignalProcessing_sp##name(JNIEnv *env, jobject self, __VA_ARGS__)
#define GET(type, name, field) F(type, Get##name, jlong ptr) { return ((Sp *)ptr)->field; }

typedef struct
{
    int fs, np, na, frames, window, since, onGround, groundFrames, activity, state, reason;
    double timeOnGround, steps, cadence, heel, lo[2], hi[2], mid[2], heat[];
} Sp;

static void reset(Sp *p)
{
    memset(&p->frames, 0, sizeof *p + p->np * sizeof(double) - offsetof(Sp, frames));
    p->state = 1;
    p->mid[0] = p->mid[1] = NAN;
}

F(jlong, CreateInstance, jint fs, jint np, jint na)
{
    Sp *p = malloc(sizeof *p + np * sizeof(double));
    p->fs = fs;
    p->np = np;
    p->na = na;
    reset(p);
    return (jlong)p;
}

F(void, DestroyInstance, jlong ptr)
{
    free((Sp *)ptr);
}

F(void, Reset, jlong ptr)
{
    reset((Sp *)ptr);
}

F(jint, ProcessIncomingData, jlong ptr, jdoubleArray data)
{
    Sp *p = (Sp *)ptr;
    int n = p->np + p->na, flags = 0, activity = p->activity, state = p->state, reason = p->reason, i;
    if ((*env)->GetArrayLength(env, data) < n)
    {
        return 0;
    }
    double d[n], sig[2] = {0, 0};
    (*env)->GetDoubleArrayRegion(env, data, 0, n, d);
    for (i = 0; i < n; i++)
    {
        sig[i >= p->np] += i < p->np ? d[i] : d[i] * d[i];
    }
    sig[1] = sqrt(sig[1]);
    p->frames++;
    p->since++;
    if (sig[0] > 0)
    {
        for (i = 0; i < p->np; i++)
        {
            p->heat[i] = d[i] / sig[0];
        }
        flags |= 32;
    }
    /* Step signal: pressure sum in state Pressure (1), acceleration size in state Accelerometer (4). */
    int s = p->state == 4, ground = sig[s] > p->mid[s];
    if (ground && !p->onGround)
    {
        if (p->steps > 0)
        {
            p->cadence = 60.0 * p->fs / p->since;
            flags |= 4;
        }
        p->steps++;
        p->since = p->groundFrames = 0;
        flags |= 2;
        if (sig[0] > 0)
        {
            p->heel = d[0] / sig[0];
            flags |= 8;
        }
    }
    else if (!ground && p->onGround)
    {
        p->timeOnGround = (double)p->groundFrames / p->fs;
        flags |= 1;
        if (p->cadence > 0)
        {
            p->activity = p->timeOnGround < 30 / p->cadence ? 8 : 4;
        }
    }
    p->onGround = ground;
    p->groundFrames += ground;
    if (p->since >= 2 * p->fs)
    {
        p->activity = 2;
    }
    for (i = 0; i < 2; i++)
    {
        p->lo[i] = p->window && p->lo[i] < sig[i] ? p->lo[i] : sig[i];
        p->hi[i] = p->window && p->hi[i] > sig[i] ? p->hi[i] : sig[i];
    }
    if (++p->window == 2 * p->fs)
    {
        int flat = p->na > 0 && p->hi[0] - p->lo[0] <= p->hi[0] / 10;
        p->state = flat ? 4 : 1;
        p->reason = flat ? 2 : 0;
        for (i = 0; i < 2; i++)
        {
            p->mid[i] = p->hi[i] > p->lo[i] ? (p->lo[i] + p->hi[i]) / 2 : p->mid[i];
        }
        p->window = 0;
    }
    return flags | (p->activity != activity) << 4 | (p->state != state) << 8 | (p->reason != reason) << 9;
}

GET(jint, SamplingFrequency, fs)
GET(jint, NumPressureSensors, np)
GET(jint, NumAccelerometerAxis, na)
GET(jint, FramesProcessedCounter, frames)
GET(jdouble, TimeOnGround, timeOnGround)
GET(jdouble, StepCount, steps)
GET(jdouble, Cadence, cadence)
GET(jdouble, HeelFactor, heel)
GET(jint, ActivityType, activity)
GET(jint, SSMState, state)
GET(jint, SSMTriggerReason, reason)

F(jdoubleArray, GetHeatMapValue, jlong ptr)
{
    Sp *p = (Sp *)ptr;
    jdoubleArray a = (*env)->NewDoubleArray(env, p->np);
    (*env)->SetDoubleArrayRegion(env, a, 0, p->np, p->heat);
    return a;
}
