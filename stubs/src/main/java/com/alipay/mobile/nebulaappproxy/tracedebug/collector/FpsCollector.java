package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

/**
 * Stand-in for the trace debugger's frame rate: frames counted on the main thread since the last read.
 */
public class FpsCollector implements Choreographer.FrameCallback {
    private static final FpsCollector instance = new FpsCollector();
    private volatile boolean running;
    private int frames;
    private long since = SystemClock.uptimeMillis();

    public static FpsCollector getInstance() {
        return instance;
    }

    public void start() {
        running = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(FpsCollector.this);
            }
        });
    }

    public void stop() {
        running = false;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        synchronized (this) {
            frames++;
        }
        if (running) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public synchronized int getFps() {
        long now = SystemClock.uptimeMillis();
        int fps = now > since ? (int) (frames * 1000L / (now - since)) : 0;
        frames = 0;
        since = now;
        return fps;
    }
}
