/*
 * Shows the user's current point balance in a recharge prompt and offers two exits: a button that
 * opens H5PayActivity and closes the host, and a back button that hands the host activity to
 * EGSDKMgr.showPayviewByBack. Layout, string and view ids are resolved by name through
 * res.getIdentifier with the context's package name.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

/**
 * recharge tip fragment
 */

public class RechargeAndBuyNewFragment extends BaseFragment {

    private View view;
    private Button rechargeBtn;
    private ImageButton backBtn;
    private TextView egpointTv;


    private void initDatas() {
        // The string resource holds "+++" as a placeholder that is replaced by NetWorkMgr.egpoint;
        // egpoint must be non-null here, since String.replace throws NullPointerException for a
        // null replacement.
        String eg_dian = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian", "string", context.getPackageName()));

        NetWorkMgr.getInstance();
        String egpoint = NetWorkMgr.egpoint;

        egpointTv.setText(eg_dian.replace("+++",egpoint));

    }

    private void initListeners() {

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge activity is started before finish, so the recharge flow continues
                // after this host closes.
                Intent intent = new Intent(context, H5PayActivity.class);

                context.startActivity(intent);
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initDatas needs egpointTv, which onCreateView has already found.
        initDatas();
        initListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, res.getIdentifier("eg_new_pay_gamepay_notenough_fragment_layout", "layout", context.getPackageName()),null);
        egpointTv = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_eg_dian_tv", "id", context.getPackageName()));
        rechargeBtn = (Button)view.findViewById(res.getIdentifier("eg_new_pay_recharge2h5_btn", "id", context.getPackageName()));
        backBtn = (ImageButton)view.findViewById(res.getIdentifier("eg_new_gamepay_close_img", "id", context.getPackageName()));


        return view;
    }
}
