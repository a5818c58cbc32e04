// Stand-in for the GFan market SDK's ChargeActivity: no signed-in user here, so it answers cancelled at once.
package com.gfan.sdk.charge;

import android.app.Activity;
import android.os.Bundle;

public class ChargeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
