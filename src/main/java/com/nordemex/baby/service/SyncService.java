/*
 * Runs a background thread for the service's lifetime. About once a second it checks whether more
 * than GlobalConfig.invtervaSyncNotice milliseconds have passed since the last notice. If so, it
 * calls getNotice and broadcasts SERVICE_ID with the action ACTION_NOTICE, which SyncReceiver
 * turns into listener callbacks. The thread starts in onCreate and is interrupted in onDestroy,
 * and binding returns null.
 */
package com.nordemex.baby.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordemex.baby.GlobalConfig;

import java.util.Date;

public class SyncService extends Service {
    public static final String ACTION_NOTICE = "ACTION_NOTICE";
    public static final String SERVICE_ID = "com.nordemex.baby.service.syncservice";
    private NoticeThread mNoticeThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mNoticeThread = new NoticeThread();
        mNoticeThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt ends the loop either at the isInterrupted check or through the catch
        // block, which restores the flag.
        mNoticeThread.interrupt();
    }

    public static void StartService(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private class NoticeThread extends Thread {

        @Override
        public void run() {
            super.run();
            Intent intent = new Intent();
            intent.setAction(SERVICE_ID);
            // Starting from the epoch makes the first check pass, so the first broadcast goes out
            // immediately.
            Date lastDate = new Date(0);
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Date dt = new Date();
                    if (dt.getTime() - lastDate.getTime() > GlobalConfig.invtervaSyncNotice) {
                        getNotice();
                        // The same Intent is reused, and this just rewrites the same extra each
                        // time.
                        intent.putExtra("action", ACTION_NOTICE);
                        SyncService.this.sendBroadcast(intent);
                        lastDate = dt;
                    }
                    // The one-second sleep means a notice can go out up to about a second after
                    // the interval has elapsed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupted flag; restore it so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void getNotice() {

        }
    }
}
