/*
 * Offers the sign-in and sign-up screens to a signed-out user and stays open beneath them. It
 * finishes when a broadcast with the close action arrives. On creation it asks for location
 * permission if neither precise nor coarse location is granted yet.
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;

/**
 * First screen of a signed-out user: sign in or sign up. It asks for the location permission that
 * ActivityRegister and ActivityMain read, and closes when ActivityLogin has signed the user in.
 */
public class ActivityLogOrReg extends ActivityBase implements View.OnClickListener {
    private TextView tv_login, tv_register;

    /**
     * Any broadcast matching the filter registered in onCreate closes this screen, whatever extras
     * it carries.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logorreg);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.app_name));
        super.onCreate(savedInstanceState);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        // Unregistered in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("com.syvetor.lgbtwho.closelogorreg"));

        // Asks for both permissions only when both are missing; holding either one skips the
        // request. Request code 1 identifies this request in the permission result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving it registered would leak this activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, since this activity is the listener for both texts.
        if (v == tv_login) {
            startActivity(new Intent(this, ActivityLogin.class));
        } else if (v == tv_register) {
            startActivity(new Intent(this, ActivityRegister.class));
        }
    }
}
