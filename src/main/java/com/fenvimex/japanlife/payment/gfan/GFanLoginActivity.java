/*
 * Launches the GFan SDK login screen as soon as this activity is created and waits for its result.
 */
package com.fenvimex.japanlife.payment.gfan;

import android.content.Intent;
import android.os.Bundle;

import com.gfan.sdk.account.LoginActivity;
import com.fenvimex.japanlife.JLogger;

/**
 * GファンのログインActivity
 */
public class GFanLoginActivity extends GFanManager {

	/**
	 * Activity生成時に呼び出される
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires this call to super.onCreate before the login screen is started.
		super.onCreate(savedInstanceState);
		JLogger.i("GFan", "GFanLoginActivity");
		
		// ログイン
        Intent intent = new Intent(this, LoginActivity.class);
        // Sets the SDK's login-activity flag extra to 0.
        intent.putExtra("com.mappn.sdk.loginactivity.flag", 0);
        // The login result comes back to onActivityResult tagged with the login request code.
        startActivityForResult(intent, RequestCodes.GFAN_LOGIN_REQUEST_CODE.getCode());
	}

}
