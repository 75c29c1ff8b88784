/*
 * Shows the full list of third-party payment types held in EGSDKMgr.paylist and starts a PayPalPay
 * payment for the tapped entry. onCreateView inflates the layout and finds the list and back
 * button, then onActivityCreated wires the listeners and fills the list, so both steps depend on
 * those views already being found. If the pay info has no usable "payliststr", or the shared list
 * is null or empty, the pay callback gets CODE_PAY_FAIL and the host closes. The back button does
 * not close anything: it asks the dialog activity to show the fragment keyed "paythirdone".
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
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

public class PayThirdAllPayFragment extends BaseFragment {
    private static String TAG = "PayChoosePaymentFragment";
    private Activity mActivity;
    private View view;
    private ImageButton backBtn;

    /**
     * Holds the same object as EGSDKMgr.paylist, not a copy, so removals made to that shared list
     * elsewhere show up here, and the click handler's index into paylist matches the row index.
     */
    ArrayList<ThirdPayTypeName> list;

    private ListView eg_lv_list_all_third_pay;


    /**
     * Resolves a view id from its resource name through RUtils and looks it up in the inflated
     * layout; view and mActivity must already be set by onCreateView.
     */
    private View getView(String id) {
        return view.findViewById(RUtils.getViewId(mActivity, id));
    }

    private void initListeners() {
        eg_lv_list_all_third_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                EGUtil.log(TAG,"onItemClick-------------------------");
                // The row position indexes EGSDKMgr.paylist directly, which is the list the
                // adapter draws rows from; the host is closed right after the payment is started.
                PayPalPay.getInstance().payforPaypal(""+ EGSDKMgr.getInstance().paylist.get(position).getPaytype_id());
                context.finish();

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入选择支付方式的
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
            }
        });

    }

    private void initViews() {

        list = EGSDKMgr.getInstance().paylist;

        // Fails fast in four cases: no "payliststr" entry, the value "not", a null list, or an
        // empty one; the return keeps the adapter from being set on a list with nothing to show.
        if (EGSDKMgr.getInstance().mPayInfo.get("payliststr") == null || EGSDKMgr.getInstance().mPayInfo.get("payliststr").equals("not") || list == null ||list.size() == 0){
            EGUtil.log("Egsdk","not thirdpay list");
            EGSDKMgr.getInstance().mPayCallback.onPayResult(EGSDKMgr.CODE_PAY_FAIL);
            context.finish();
           return;
        }

        eg_lv_list_all_third_pay.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so the image
                // callback below always writes into the row built in this call.
                View view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_item_pay_type"), null);
                ImageView eg_new_imgbtn_paytype = (ImageView) view.findViewById(RUtils.getViewId(context, "eg_new_imgbtn_paytype"));
                ImageView eg_new_imgbtn_paytype_sale = (ImageView) view.findViewById(RUtils.getViewId(context, "eg_new_imgbtn_paytype_sale"));
                TextView eg_new_btn_one_pay = (TextView) view.findViewById(RUtils.getViewId(context, "eg_new_btn_one_pay"));
                TextView eg_new_sale = (TextView) view.findViewById(RUtils.getViewId(context, "eg_new_sale"));
                ThirdPayTypeName typeItem = list.get(position);
                // A sale value of exactly 1 hides the discount label and badge; any other value
                // shows both.
                if (typeItem.getSale() == 1){
                    eg_new_sale.setVisibility(View.INVISIBLE);
                    eg_new_imgbtn_paytype_sale.setVisibility(View.INVISIBLE);

                }else {
                    eg_new_sale.setVisibility(View.VISIBLE);
                    eg_new_imgbtn_paytype_sale.setVisibility(View.VISIBLE);
                    // The sale value is the fraction paid: for 0.75, (int)(0.75 * 100) is 75, so
                    // the label reads "25% OFF"; the int cast truncates rather than rounds.
                    int percentOff = 100 - (int)(typeItem.getSale() * 100);
                    eg_new_sale.setText(percentOff+"% OFF");
                }

                // The icon is fetched by URL asynchronously; setting the background is posted to
                // the UI thread because the callback may arrive on another thread and views may
                // only be changed on the UI thread.
                NetWorkMgr.getInstance().dogetImageforUrl(typeItem.icon, new NetWorkMgr.EGImageCallBack() {
                    @Override
                    public void onResult(final Bitmap bitmap) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(res, bitmap));
                            }
                        });
                    }
                });

                eg_new_btn_one_pay.setText(typeItem.getName());

                return view;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before initViews, which may close the host early; both use the
        // views found in onCreateView.
        initListeners();
        initViews();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_all_third_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");

        eg_lv_list_all_third_pay= (ListView)getView("eg_lv_list_all_third_pay");

        return view;
    }
}
