/*
 * Receives Firebase instance ID token refreshes and saves each new token under "device_token" in
 * the "setting" preferences file.
 */
package com.syvetor.biwho;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Called when the InstanceID token is updated; stores the new token in the settings.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        // Uses the application context, so it relies on LGBTWhoApplication.onCreate having already
        // run.
        sp= LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor=sp.edit();
        editor.putString("device_token",refreshedToken);
        // apply writes to disk asynchronously, but a read from the same preferences right after
        // already sees the new token.
        editor.apply();
    }

    private void sendRegistrationToServer(String token) {
    }


}
