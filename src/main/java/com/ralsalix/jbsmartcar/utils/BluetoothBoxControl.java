/*
 * Turns media-button broadcasts into posts on the default EventBus. Subscribers then see key
 * presses without registering a receiver of their own.
 */
package com.ralsalix.jbsmartcar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Media-button receiver: each pressed key goes to the bus as a BusMessage of its key code.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // A broadcast without the key-event extra yields null here and posts nothing.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press sends ACTION_DOWN then ACTION_UP; only the down gives a message.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                EventBus.getDefault().post(new BusMessage(event.getKeyCode()));
            }
        }
    }
}
