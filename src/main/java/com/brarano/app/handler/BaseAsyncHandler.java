/*
 * Gives subclasses two message queues. Work sent with sendToAsynThread runs on a background
 * looper, and work sent with sendToMainThread runs on the main looper. RequestManager delivers
 * every reply to the background side.
 */
package com.brarano.app.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * onAsynThread runs on one background looper shared by all handlers, onMainThread on the main
 * looper. A Message being dispatched is still in use, so the send methods hand on a copy.
 */
public abstract class BaseAsyncHandler {

    /**
     * Created by the first handler and never quit, so every subclass instance shares its one queue
     * and their messages run in sending order.
     */
    private static HandlerThread asynThread;

    private final Handler asynHandler = new Handler(getAsynLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onAsynThread(msg);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMainThread(msg);
        }
    };

    /**
     * Synchronized so that two handlers built at the same time cannot each start a thread;
     * getLooper blocks until the new thread has its looper.
     */
    private static synchronized Looper getAsynLooper() {
        if (asynThread == null) {
            asynThread = new HandlerThread("BaseAsyncHandler");
            asynThread.start();
        }
        return asynThread.getLooper();
    }

    public abstract void onAsynThread(Message msg);

    public abstract void onMainThread(Message msg);

    public void sendToAsynThread(Message msg) {
        asynHandler.sendMessage(Message.obtain(msg));
    }

    public void sendToMainThread(Message msg) {
        mainHandler.sendMessage(Message.obtain(msg));
    }
}
