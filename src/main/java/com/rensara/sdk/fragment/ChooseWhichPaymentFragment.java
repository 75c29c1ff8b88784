/*
 * Shows the payment choices for the pending order held in EGSDKMgr.mPayInfo and routes each button
 * to its payment path. The point option first checks that the user has an account, then asks the
 * server for the point balance. The other options open a further dialog fragment or hand the
 * stored order to a payment helper and close the host. Buttons are found in onCreateView and wired
 * in onActivityCreated. Two helpers compare the order price with the cached point balance and
 * prepare price text from mPayInfo.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.paypal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 支付方式的选择：欢乐点/谷歌/paypal/stripe
 */
public class ChooseWhichPaymentFragment extends BaseFragment {
    private static String TAG = "ChooseWhichPaymentFragment";
    private Button egPay;
    private Button paypalPay;
    private Button stripePay;
    private Button googlePay;
    private Button stripePaywechat;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate( context, res.getIdentifier("eg_new_pay_choose_fragment_layout", "layout", context.getPackageName()), null );
        //欢乐支付
        egPay = (Button) view.findViewById( res.getIdentifier("eg_new_choose_payment_egpay_btn", "id", context.getPackageName()) );
        //谷歌支付
        googlePay = (Button) view.findViewById( res.getIdentifier("eg_new_choose_payment_google_pay_btn", "id", context.getPackageName()) );
        //paypal支付
        paypalPay = (Button) view.findViewById( res.getIdentifier("eg_new_choose_payment_paypal_btn", "id", context.getPackageName()) );
        //stripe支付
        stripePay = (Button) view.findViewById( res.getIdentifier("eg_new_choose_payment_stripe_btn", "id", context.getPackageName()) );
        stripePaywechat = (Button) view.findViewById( res.getIdentifier("eg_new_choose_payment_stripewechat_btn", "id", context.getPackageName()) );

        return view;
    }

    /**
     * 各个支付方式的点击事件
     */
    private void initListeners() {
        //欢乐支付的点击事件
        egPay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log( TAG, TAG + "thirdpay ----> eg pay" );
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                // A user with info but no account is sent to the account binding fragment first;
                // when no user info exists at all, the balance request is made anyway.
                if( userInfo!=null){
                    String account = userInfo.account;
                    if (account == null) {
                        NewMainDialogActivity.getInstance().createFragmentForDialog("Banding");
                        return;
                    }
                }
                UiUtil.showLoading( context, res.getString( res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName()) ));
                // The callback dismisses loading and, on state 0, calls getServerPrice("yes"); any
                // other state only shows its message.
                NetWorkMgr.getInstance().doRequestEGPoint(callback);
            }
        } );

        //paypal支付
        paypalPay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "paythirdone" dialog fragment instead of paying from here.
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
            }
        } );

        //stripe支付
        stripePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> stripe pay");
                // Starts the Stripe payment with method "alipay" and closes the host right after
                // the hand-off.
                PayPalPay.getInstance().payforStripe("alipay");
                context.finish();
            }
        });

        //stripewechat支付
        stripePaywechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> stripe wechat pay");
                // Same as the Stripe button, but with method "wechat".
                PayPalPay.getInstance().payforStripe("wechat");
                context.finish();
            }
        });


        //谷歌支付
        googlePay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                EGUtil.log( TAG, TAG + "thirdpay ----> google pay" );
                EGSDKMgr sdkMgr = EGSDKMgr.getInstance();
                // Passes the order and pay callback saved in EGSDKMgr to payGG.
                EGSDKImpl.getInstance().payGG(sdkMgr.mPayInfo, sdkMgr.mPayCallback);
                context.finish();
            }
        } );
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        initListeners();
    }


    /**
     * 比较商品价格与用户的欢乐点数
     */
    private void isJudge() {
        String egpoint = NetWorkMgr.getInstance().egpoint;
        //获取商品的欢乐点价格
        int price = Integer.valueOf( EGSDKMgr.getInstance().mPayInfo.get( "price" ) );
        // Writes the price back under the "egpoint" key as text.
        EGSDKMgr.getInstance().mPayInfo.put("egpoint",price+"");
        // The balance must cover the price, with equal counting as enough: price 500 with 300
        // points opens "Recharge", and with 500 points it opens "EGPointEnoughPay".
        if (price > Integer.valueOf( egpoint )) {
            //EGPoint不足，请充值
            NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
        } else {
            //进入欢乐点确认支付页面
            NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
        }
    }
    /**
     *  解析支付价格相关固定界面的数字
     */
    private void setDatas() {
        Map<String, String> map = EGSDKMgr.getInstance().mPayInfo;
        String priceNumber= map.get("price");
        String txt = res.getString( res.getIdentifier( "eg_new_pay_choose_orderId_number", "string", context.getPackageName() ) );
        // The pattern gives at least one integer digit and exactly two decimals.
        DecimalFormat df = new DecimalFormat("######0.00");
        // Parsed as int, then widened to double so the division by 100 keeps the fraction: "1999"
        // becomes "19.99" and "5" becomes "0.05".
        double price = Integer.valueOf(priceNumber);
        txt.replace("+++",df.format(price/100)).replace("---",priceNumber + "");
        // payPoint is stored as the same price string, unchanged.
        map.put( "payPoint", priceNumber );
    }

    /**
     * 查询当前用户的欢乐点数量回调
     */
    private NetWorkMgr.EGNetCallBack callback =new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                EGSDKImpl.getInstance().getServerPrice( "yes" );
            } else {
                UiUtil.showToast( context, StateCodeUtil.getStringByCode( context, state ) );
            }
        }
    };
}
