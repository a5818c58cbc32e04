/*
 * Launches the GFan SDK charge screen as soon as this activity is created and waits for its
 * result.
 */
package com.fenvimex.japanlife.payment.gfan;

import android.content.Intent;
import android.os.Bundle;

import com.gfan.sdk.charge.ChargeActivity;
import com.fenvimex.japanlife.JLogger;

/**
 * Gファン課金画面activity
 */
public class GFanChargeActivity extends GFanManager {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this call to super.onCreate, and it must come before any other setup.
        super.onCreate(savedInstanceState);
        JLogger.i("GFan", "GFanChargeActivity");
        
        // 課金画面を開く
        Intent intent = new Intent(this, ChargeActivity.class);
        intent.putExtra("com.mappn.sdk.chargeactivity.flag", 1);
        // The result comes back to onActivityResult tagged with this charge request code.
        startActivityForResult(intent, RequestCodes.GFAN_CHARGE_REQUEST_CODE.getCode());
    }
}
