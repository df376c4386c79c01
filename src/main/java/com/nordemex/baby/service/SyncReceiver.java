/*
 * Wraps a broadcast receiver registered at runtime that listens for SyncService.SERVICE_ID
 * broadcasts. It forwards each one whose "action" extra is ACTION_NOTICE to the current listener.
 * Call register before expecting callbacks, and Unregister with the same context afterwards.
 */
package com.nordemex.baby.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SyncReceiver {
    public interface OnSyncListener {
        void onNotice();
    }

    private OnSyncListener myListener;

    private Context mContext;
    private SyncBroadcast myBroadcast;

    public SyncReceiver(Context _context) {
        mContext = _context;
        myBroadcast = new SyncBroadcast();
    }

    /**
     * The listener may be null or replaced at any time, because onReceive reads it on each
     * broadcast.
     */
    public void SetSyncListener(OnSyncListener _listener) {
        myListener = _listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncService.SERVICE_ID);
        mContext.registerReceiver(myBroadcast, filter);
    }

    public void Unregister() {
        // Calling this when the receiver is not registered makes unregisterReceiver throw
        // IllegalArgumentException.
        mContext.unregisterReceiver(myBroadcast);
    }

    private class SyncBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A broadcast with no extras or no "action" string throws here. SyncService always
            // sets the extra.
            String action = intent.getExtras().getString("action");
            switch (action) {
                case SyncService.ACTION_NOTICE:
                    if (myListener != null) {
                        myListener.onNotice();
                    }
                    break;
            }
        }
    }
}
