// Stand-in for the GFan market SDK's PaymentsActivity: no payment can be made here, so it answers cancelled (unpaid) at once.
package com.gfan.sdk.payment;

import android.app.Activity;
import android.os.Bundle;

public class PaymentsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
