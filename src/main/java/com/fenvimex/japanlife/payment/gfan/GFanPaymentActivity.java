/*
 * Reads a product ID, a description and an integer amount from the launching intent's extras and
 * wraps them in a payment info object with an app key. It hands that object to the SDK payment
 * screen both as an intent extra and through the SDK utility. It then starts that screen for a
 * result under the payment request code from GFanManager.
 */
package com.fenvimex.japanlife.payment.gfan;

import android.content.Intent;
import android.os.Bundle;

import com.gfan.sdk.payment.PaymentInfo;
import com.gfan.sdk.payment.PaymentsActivity;
import com.gfan.sdk.util.Utils;
import com.fenvimex.japanlife.JLogger;

/**
 * Trigger G-Fan's payment
 */
public class GFanPaymentActivity extends GFanManager {
    public static final String DESCRIPTION = "GFAN_DESCRIPTION";
    public static final String PRODUCT_ID = "GFAN_PRODUCT_ID";
    public static final String COUPON_AMOUNT = "GFAN_COUPON_AMOUNT";
    public static final String GAME_ID = "GFAN_GAME_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLogger.i("GFan", "GFanPaymentActivity");

        Bundle args = getIntent().getExtras();
        String szProductID = args.getString(PRODUCT_ID);
        String szDescription = args.getString(DESCRIPTION);
        // Bundle.getInt returns 0 when the key is absent, so a missing amount reaches the payment
        // info as 0.
        int nAmount = args.getInt(COUPON_AMOUNT);

        JLogger.i("GFan", "GFanPaymentActivity() prodID:(" + szProductID + ") desc:(" + szDescription+") amt:("+nAmount+") type:(overage)");
        
        /*
         * 1 通行证支付
         */
        Intent i = new Intent(this, PaymentsActivity.class);
        PaymentInfo info = new PaymentInfo(szProductID, szDescription, nAmount);

        info.setAppkey("YOUR_GFAN_APP_KEY");

        /*
         * 2 设置对应的appkey 选传
         */

        i.putExtra("com.mappn.sdk.paymentinfo", info);
        Utils.setPaymentInfo(info);
        /*
		 * 3 保存支付信息
		 */
        startActivityForResult(i, GFanManager.RequestCodes.GFAN_PAY_REQUEST_CODE.getCode());
    }
}
