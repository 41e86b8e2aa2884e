/*
 * Base receiver that forwards each broadcast to the IntentService a subclass names, starting it
 * under a wake lock and reporting RESULT_OK.
 */
package com.lorvadex.device.broadcasts;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class WakefulBroadcastReceiverBase
        extends WakefulBroadcastReceiver {

    protected abstract Class<? extends IntentService> getIntentServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes and returns the received intent itself, pointing it at the service
        // class in this app's package so its extras reach the service unchanged.
        Intent updatedIntent =
                intent.setComponent(
                        new ComponentName(
                                context.getPackageName(),
                                getIntentServiceClass().getName()));
        startWakefulService(context, updatedIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
