/*
 * Keeps one static flag of the screen's state, set false by a screen-off broadcast and true by a
 * screen-on one. Any other intent leaves it unchanged, and it starts true.
 */
package org.garvozo.artiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    //// follows the screen: false after it went off, true after it came on again
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            wasScreenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            wasScreenOn = true;
        }
    }
}
