package com.zebra.printconnect;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that, while paused, keeps the messages storeMessage accepts and delivers them again, in
 * order, on resume. Messages that arrive while resumed go straight to processMessage.
 */
public abstract class ActivityPauseHandler extends Handler {

    private final List<Message> messageQueue = new ArrayList<Message>();
    private boolean paused;

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!messageQueue.isEmpty()) {
            sendMessage(messageQueue.remove(0));
        }
    }

    /**
     * Tells whether a message received while paused is kept for resume.
     */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            // A copy is kept because the original is recycled after this call.
            if (storeMessage(msg)) {
                messageQueue.add(Message.obtain(msg));
            }
        } else {
            processMessage(msg);
        }
    }
}
