/*
 * Relays the "MCOM" text extra of a received broadcast to the listener set through setMessage,
 * which must be set before any broadcast arrives.
 */
package org.garvozo.artiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerReceiver extends BroadcastReceiver {
    private Message message;

    // Forwards the "MCOM" command to the listener: "1" for onResume, "2" for onPause
    @Override
    public void onReceive(Context context, Intent intent) {
        String mcom = intent.getStringExtra("MCOM");
        if (mcom.equals("onResume")) {
            message.getMsg("1");
        }
        // Any other MCOM value sends nothing to the listener.
        if (mcom.equals("onPause")) {
            message.getMsg("2");
        }
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Callback that receives the code string chosen in onReceive.
     */
    interface Message {
        public void getMsg(String msg);
    }

}
