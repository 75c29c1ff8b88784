package com.rensara.sdk.activity;

import com.rensara.sdk.pay.paypal.PayPalPay;
import com.rensara.utils.EGConfig;

/**
 * The recharge page, with the same bridge as Center. Its payments are not of type "center", so
 * a recharge goes on with the pay that needed it. Started with a "url" extra, it shows that web
 * payment page of PayPalPay instead, and when it is closed PayPalPay asks for the payment's status.
 */
public class H5PayActivity extends Center {

    @Override
    protected String getPaymentType() {
        return "h5pay";
    }

    @Override
    protected String getPageUrl() {
        String url = getIntent().getStringExtra("url");
        return url != null ? url : getUserUrl(EGConfig.CENTER_HOST_H5_PAY_URL);
    }

    @Override
    public void finish() {
        if (!isFinishing() && getIntent().getStringExtra("url") != null) {
            PayPalPay.getInstance().queryPayResult();
        }
        super.finish();
    }
}
