package com.lordator.happyzebra.activity.musicplay.device.listener;

/**
 * Android layer to provide a small Java class with native methods to
 * interact with the synth engine.
 */
public class AndroidGlue  extends MessageOutputProcessor{
    static {
        // Runs once, when the class is first initialized. If the "synth" library cannot be loaded,
        // that initialization fails and none of the native methods can be called.
        System.loadLibrary("synth");
    }

    @Override
    public void onMessage(byte[] msg) {
        // Each message goes to the engine as the same byte array, unchanged.
        sendMidi(msg);
    }

    /**
     * Called when the engine is starting
     * @param sampleRate
     * @param numBuffers
     */
    public native void start(int sampleRate, int numBuffers);
    /**
     * Called to run the engine (true) or stop it (false)
     * @param state
     */
    public native void setPlayState(boolean state);
    /**
     * Send a midi buffer to the engine.
     * @param msg
     */
    public native void sendMidi(byte[] msg);
    /**
     * called to shutdown the engine.
     */
    public native void shutdown();

    public native int statsBytesAvailable();

    /**
     * Get synth stats from the engine
     * @param stats
     * @param offset
     * @param numBytes
     */
    public native int readStatsBytes(byte []stats, int offset, int numBytes);
}
