/*
 * Routes Handler messages to one registered Listener. what 0 carries a RecordingData in obj and
 * becomes onRecordingUpdated, what 1 becomes onRecordingStopped, and any other code goes to the
 * base Handler.
 */
package com.misanix.hellaspath.location;

import android.os.Handler;
import android.os.Message;

public class RecordingServiceIncomingHandler extends Handler {

    public interface Listener {
        void onRecordingUpdated(RecordingData position);

        void onRecordingStopped();
    }

    /**
     * Null until setListener is called; messages that arrive while it is null are dropped, not
     * queued.
     */
    Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: // recording updated
                if (listener != null)
                    listener.onRecordingUpdated((RecordingData) message.obj);

                break;
            case 1: // recording stopped
                if (listener != null)
                    listener.onRecordingStopped();

                break;
            default:
                super.handleMessage(message);
        }
    }
}
