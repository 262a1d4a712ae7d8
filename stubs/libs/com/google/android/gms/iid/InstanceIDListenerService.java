// Stand-in for Google Instance ID (com.google.android.gms.iid): a service that drops the stored tokens and calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {

    /** Starting the service with this action means the tokens must be refreshed. */
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    private static final String TAG = "InstanceIDListener";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            InstanceID.getInstance(this).clearTokens();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called after the old tokens are dropped; the next InstanceID.getToken makes a new one. */
    public void onTokenRefresh() {
        Log.d(TAG, "tokens refreshed");
    }
}
