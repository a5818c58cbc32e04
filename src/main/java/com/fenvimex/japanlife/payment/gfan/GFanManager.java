package com.fenvimex.japanlife.payment.gfan;

import android.app.Activity;
import android.content.Intent;

import com.fenvimex.japanlife.JLogger;

/**
 * Base of the four G-Fan screens. Each screen opens one SDK activity for a result under its own
 * request code; the outcome is handed to native code here and the screen then finishes.
 */
public class GFanManager extends Activity {

	/**
	 * One request code per screen. The native side receives these numbers with the result.
	 */
	public enum RequestCodes {
		GFAN_LOGIN_REQUEST_CODE(1),
		GFAN_REGIST_REQUEST_CODE(2),
		GFAN_CHARGE_REQUEST_CODE(3),
		GFAN_PAY_REQUEST_CODE(4);

		private final int m_nCode;

		RequestCodes(int nCode) {
			m_nCode = nCode;
		}

		public int getCode() {
			return m_nCode;
		}
	}

	/**
	 * A result under one of the RequestCodes goes to OnGFanResult with the SDK's result code
	 * (RESULT_OK, RESULT_CANCELED, ...). The screen finishes whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JLogger.i("GFan", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

		for (RequestCodes cCode : RequestCodes.values()) {
			if (cCode.getCode() == requestCode) {
				OnGFanResult(requestCode, resultCode);
				break;
			}
		}
		finish();
	}

	/** Implemented in native code */
	public static native void OnGFanResult(int requestCode, int resultCode);
}
