// Stand-in for the GFan market SDK's LoginActivity: no user can sign in or register here, so it answers cancelled at once.
package com.gfan.sdk.account;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
