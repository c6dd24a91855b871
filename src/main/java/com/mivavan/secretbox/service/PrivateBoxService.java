/*
 * A sticky background service that registers one content observer on the call log and one on the
 * SMS provider, and unregisters both on destroy. init runs from both onCreate and onStartCommand;
 * the lock and started flag ensure that only the first call registers anything.
 * startTelephonyService is the static entry point that starts the service and shows a toast when
 * starting fails.
 */
package com.mivavan.secretbox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.widget.Toast;

import com.mivavan.secretbox.conf.Configuration;

public class PrivateBoxService extends Service {

    /**
     * Guarded by lock; once true, later init calls do nothing.
     */
    boolean started = false;
    Object lock = new Object();
    private CallLogContentObserver co;
    private SMSContentObserver smsCO;

    public PrivateBoxService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the observers again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(co);
        getContentResolver().unregisterContentObserver(smsCO);
    }

    private void init() {
        synchronized (lock) {
            if (!started) {
                Configuration.getInstance(getApplicationContext());

                if (co == null) {
                    // new Handler() binds to the calling thread's looper; init runs from lifecycle
                    // callbacks on the main thread, so onChange is delivered there.
                    co = new CallLogContentObserver(this, new Handler());
                    // With notifyForDescendants set to true, a change to any row under the
                    // call-log URI triggers onChange.
                    getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, co);
                }
                if (smsCO == null) {
                    smsCO = new SMSContentObserver(this,new Handler());
                    Uri uri = Uri.parse("content://sms");
                    getContentResolver().registerContentObserver(uri, true, smsCO);
                }
                started = true;
            }
        }
    }

    public static void startTelephonyService(Context context) {
        // startService can throw SecurityException, or IllegalStateException on newer Android when
        // the app is in the background; both are caught and shown as a toast.
        try {
            Intent serviceIntent = new Intent(context, PrivateBoxService.class);
            context.startService(serviceIntent);
        } catch (SecurityException e) {
            Toast.makeText(context, "Can not start Secret Box Service" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Throwable e) {
            Toast.makeText(context, "Can not start Secret Box Service" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
