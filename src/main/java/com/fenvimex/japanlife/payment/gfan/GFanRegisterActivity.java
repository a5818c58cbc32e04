/*
 * Logs, then opens the SDK login screen with an integer flag extra and waits for its result under
 * the registration request code from GFanManager.
 */
package com.fenvimex.japanlife.payment.gfan;

import android.content.Intent;
import android.os.Bundle;

import com.gfan.sdk.account.LoginActivity;
import com.fenvimex.japanlife.JLogger;

/**
 * Get an account
 */
public class GFanRegisterActivity extends GFanManager {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLogger.i("GFan", "GFanRegisterActivity");
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("com.mappn.sdk.loginactivity.flag", 5);
        startActivityForResult(i, GFanManager.RequestCodes.GFAN_REGIST_REQUEST_CODE.getCode());
    }
}
