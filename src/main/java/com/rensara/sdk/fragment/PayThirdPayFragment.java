/*
 * Builds the main third-party payment chooser: a grid whose first cell is a fixed entry built
 * locally, followed by the entries of EGSDKMgr.paylist, plus a one-tap row for the first remaining
 * list entry and a button that opens the "paythirdAll" fragment. initviews checks the pay info and
 * list, shows the product name and price, then removes paytype ids 1 and 110 from the shared
 * EGSDKMgr.paylist itself, so the full-list fragment and the one-tap row both see the reduced
 * list. Grid position 0 goes to EGSDKImpl.payGG with the stored pay info and callback; other
 * positions and the one-tap row start a PayPalPay payment. Every payment path closes the host
 * activity, and so does the back button after reporting CODE_PAY_CANCEL.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.basegameutils.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.paypal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.ArrayList;

/**
 *  Third payment Fragment
 */

public class PayThirdPayFragment extends BaseFragment {
    private static String TAG = "PayChoosePaymentFragment";
    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private ImageButton eg_new_imgbtn_paytype;
    private Button eg_new_more_third_pay;
    private GridView pay_gridview;
    /**
     * Grid data: the fixed entry at index 0, then paylist in order, so a grid position p greater
     * than 0 is paylist index p - 1.
     */
    private ArrayList<ThirdPayTypeName> paylistnow ;
    private BaseAdapter mAdapter;

    private TextView eg_new_btn_one_pay;
    private Button eg_new_pre_price;
    private Button eg_new_pre__sale;
    private Button eg_new_pre_price_sale;
    private Button eg_new_pay_third_goodname;

    private View eg_new_line;
    private RelativeLayout eg_new_one_pay ;

    /**
     * Resolves a layout id from its resource name through RUtils, using mActivity set in
     * onCreateView.
     */
    private int getLayout(String id) {
        return RUtils.getLayoutId(mActivity, id);
    }

    private View getView(String id) {
        return view.findViewById(RUtils.getViewId(mActivity, id));
    }

    private void initListeners() {
        eg_new_more_third_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdAll");
            }
        });
        eg_new_one_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays with paylist index 0, which after the removals in initviews is the first
                // entry not filtered out; initviews hides this row when no entry is left.
                PayPalPay.getInstance().payforPaypal(""+EGSDKMgr.getInstance().paylist.get(0).getPaytype_id());
                context.finish();
            }
        });
        pay_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.i(TAG,TAG+"onItemClick ----"+ position);

                // Position 0 is always the fixed entry added first to paylistnow, so it takes the
                // payGG path with the pay info map and callback held by EGSDKMgr instead of a
                // paytype id.
                if (position == 0) {
                    EGUtil.log(TAG, TAG + "thirdpay ----> google pay");

                    EGSDKMgr sdkMgr = EGSDKMgr.getInstance();
                    EGSDKImpl.getInstance().payGG(sdkMgr.mPayInfo,sdkMgr.mPayCallback);
                    
                } else {
                    // paylistnow is indexed here, not paylist, because the grid is offset by the
                    // fixed entry: position 2 is paylist index 1.
                    PayPalPay.getInstance().payforPaypal(""+paylistnow.get(position).getPaytype_id());
                }

                // The host is closed in both branches right after the payment call returns.
                context.finish();

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is reported only when a callback is registered; the host closes either
                // way.
                if (EGSDKMgr.getInstance().mPayCallback != null) {
                    EGSDKMgr.getInstance().mPayCallback.onPayResult(EGSDKMgr.CODE_PAY_CANCEL);
                }
                context.finish();

            }
        });

    }


    private void initviews() {

        // A missing or "not" payliststr ends the flow with CODE_PAY_FAIL before any view is
        // filled.
        if (EGSDKMgr.getInstance().mPayInfo.get("payliststr") == null || EGSDKMgr.getInstance().mPayInfo.get("payliststr").equals("not")){
            EGUtil.log("Egsdk","not thirdpay list");
            EGSDKMgr.getInstance().mPayCallback.onPayResult(EGSDKMgr.CODE_PAY_FAIL);
            context.finish();
            return;
        }

        // Same failure outcome for a null or empty paylist; this check runs before the removals
        // below, so a list that only the removals empty still shows the grid with just the fixed
        // entry.
        if(EGSDKMgr.getInstance().paylist == null||EGSDKMgr.getInstance().paylist.size() == 0){
            EGUtil.log("Egsdk","not thirdpay list");
            EGSDKMgr.getInstance().mPayCallback.onPayResult(EGSDKMgr.CODE_PAY_FAIL);
            context.finish();
            return;
        }

        // The price is shown as stored with a "$" prefix; a missing "pre_goods_price" would show
        // as "$null", since string concatenation turns null into "null".
        String goodsPrice = EGSDKMgr.getInstance().mPayInfo.get("pre_goods_price");

        eg_new_pre_price_sale.setText("$"+goodsPrice);
        eg_new_pay_third_goodname.setText(EGSDKMgr.getInstance().mPayInfo.get("pre_goods_name"));

        // Ids 1 and 110 are removed from the shared list itself, so the change persists for later
        // screens; each removal happens only when the lookup returns something other than -1, and
        // index2 is looked up after the first removal, so it is not shifted by it.
        int index1 = EGUtil.indexOfPaytypeId(EGSDKMgr.getInstance().paylist,1);
        if (index1 != -1){
            EGSDKMgr.getInstance().paylist.remove(index1);
        }

        int index2 = EGUtil.indexOfPaytypeId(EGSDKMgr.getInstance().paylist,110);
        if (index2 != -1){
            EGSDKMgr.getInstance().paylist.remove(index2);
        }
        // With no entry left the one-pay row has nothing to pay with, so it is not offered.
        if (EGSDKMgr.getInstance().paylist.size() == 0){
            eg_new_one_pay.setVisibility(View.GONE);
        }

        paylistnow = new ArrayList<>();
        // The fixed first entry is built here with the app id parsed as an int; Integer.parseInt
        // throws NumberFormatException if getAppId() is not a decimal integer.
        paylistnow.add(new ThirdPayTypeName(1,"https://cdn.sdk.example/ad_pic/goods_info/Google-20201013022204.png","Google pay",
                Integer.parseInt(EGSDKImpl.getInstance().getAppId()),0,1.0));
        // addAll appends the filtered shared entries after the fixed one, keeping paylist order.
        paylistnow.addAll(EGSDKMgr.getInstance().paylist);

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paylistnow.size();
            }

            @Override
            public Object getItem(int position) {
                return paylistnow.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.i(TAG,"getView---position---"+position);
                // Each cell is inflated anew without reusing convertView, so the async icon
                // callback targets only this cell.
                View view = View.inflate(getActivity(), getLayout("item_gridview_paytype"), null);
                final ImageView img_pay_type = (ImageView) view.findViewById(RUtils.getViewId(mActivity, "img_pay_type"));
                TextView payTypeTv = (TextView) view.findViewById(RUtils.getViewId(mActivity, "tv_pay_type"));

                // Only list entries load their icon from a URL; cell 0 uses the bundled drawable
                // named "eg_img_login_google". A null bitmap leaves the cell without a background,
                // and the update is posted to the UI thread because the callback may arrive off
                // it.
                if (position != 0) {
                    NetWorkMgr.getInstance().dogetImageforUrl(paylistnow.get(position).icon, new NetWorkMgr.EGImageCallBack() {
                        @Override
                        public void onResult(final Bitmap bitmap) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        img_pay_type.setBackground(new BitmapDrawable(res, bitmap));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    img_pay_type.setBackground(RUtils.getDrawable(mActivity, "eg_img_login_google"));
                }
                payTypeTv.setText(paylistnow.get(position).name);
                return view;
            }
        };
        pay_gridview.setAdapter(mAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before the data checks in initviews; both use views that
        // onCreateView found.
        initListeners();
        initviews();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only stores view references here; filling and listeners happen later in
        // onActivityCreated. mActivity is set before the getView calls because getView and
        // getLayout resolve ids through it.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_third_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_imgbtn_paytype = (ImageButton)getView("eg_new_imgbtn_paytype");
        eg_new_more_third_pay = (Button)getView("eg_new_more_third_pay");
        eg_new_pre_price = (Button)getView("eg_new_pre_price");
        eg_new_pre_price_sale = (Button)getView("eg_new_pre_price_sale");
        eg_new_pay_third_goodname = (Button)getView("eg_new_pay_third_goodname");
        eg_new_btn_one_pay = (TextView) getView("eg_new_btn_one_pay");
        eg_new_pre__sale = (Button)getView("eg_new_pre__sale");
        eg_new_one_pay = (RelativeLayout) getView("eg_new_one_pay");
        eg_new_line = getView("eg_new_line");
        pay_gridview = (GridView)getView("pay_gridview");
        return view;
    }
}
