/*
 * Measures microphone loudness on a background thread and reports it in decibels. start() opens an
 * 8 kHz, 16-bit recorder and launches a worker that repeats one cycle: read a buffer, take the
 * mean square of its samples, average that with the previous power, convert it to decibels, notify
 * the listener and wait for the interval. stop() only clears the running flag, and the worker
 * notices it at its next loop check. The worker writes the latest value to a shared field that
 * both getDecibel() and the listener read.
 */
package com.syraro.android.ui.ctrl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import lib.log.util.Logger;

public class AudioPowerMonitor {

    private static final int SAMPLE_RATE = 8000;
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * The lock is static, so every instance shares it, but it is used only for timed pauses. No
     * code here calls notify on it, so each wait normally runs for the full interval.
     */
    private static final Object LOCK = new Object();

    private AudioRecord recorder;
    /**
     * Written only by the worker thread and read by getDecibel() from any thread.
     */
    private double decibel;
    /**
     * Pause in milliseconds between two measurements.
     */
    private long interval = 400;
    private AudioPowerListener listener;

    private boolean running = false;

    public float getDecibel() {
        return (float) decibel;
    }

    /**
     * Running average in which each new mean square counts for half and all older history counts
     * for the other half.
     */
    private double smoothedPower = 0;

    public boolean isRunning(){
        return running;
    }

    public interface AudioPowerListener{
        void onPowerChanged(float db);
    }

    public void stop() {
        this.running = false;
    }

    public void start(){
        if(running){
            return;
        }
        // The recorder is created before running becomes true. stop() only clears the flag, so the
        // loop ends after its current read and pause, and then releases the recorder on the worker
        // thread. Each worker keeps its own recorder and ends once a newer start replaces it.
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        recorder = record;
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An AudioRecord that did not initialize cannot record, so the else branch logs
                // the failure and releases it instead.
                if (AudioRecord.STATE_INITIALIZED == record.getState()) {
                    record.startRecording();
                    short[] buffer = new short[BUFFER_SIZE];
                    while (running && recorder == record)
                    {
                        int audioRead = record.read(buffer, 0, BUFFER_SIZE);
                        long v = 0;
                        for (int i = 0; i < audioRead; i++) {
                            // One square is at most 32768² = 1073741824, which still fits in an
                            // int. The sum is kept in a long, so adding many squares does not
                            // overflow.
                            v += buffer[i] * buffer[i];
                        }
                        // 平方和除以数据总长度，得到音量大小。
                        if (audioRead > 0) {
                            // A read that returns zero or a negative error code leaves the power
                            // unchanged and avoids dividing by zero. Otherwise, a previous power
                            // of 0 and a new mean square of 10000 give (0 + 10000) / 2 = 5000.
                            smoothedPower = (smoothedPower + ((double)v) / audioRead) / 2;
                        }
                        // 5000 gives 10 × log10(5000), which is about 37 dB. While smoothedPower
                        // is still 0, the result is negative infinity.
                        decibel = 10*Math.log10(smoothedPower);
                        if(listener != null){
                            // The listener runs on the worker thread, not on the UI thread.
                            listener.onPowerChanged((float) decibel);
                        }
                        synchronized (LOCK) {
                            try {
                                LOCK.wait(interval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    record.stop();
                    record.release();
                    if (recorder == record) {
                        recorder = null;
                    }
                } else {
                    Logger.d("==========占用中=======");
                    // A recorder that failed to start is released and the monitor may start again.
                    record.release();
                    if (recorder == record) {
                        recorder = null;
                        running = false;
                    }
                    synchronized (LOCK) {
                        try {
                            LOCK.wait(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }



    public void setListener(AudioPowerListener audioPowerChange) {
        this.listener = audioPowerChange;
    }

    public void toggle(){
        if (running) {
            stop();
        } else {
            start();
        }
    }
}
