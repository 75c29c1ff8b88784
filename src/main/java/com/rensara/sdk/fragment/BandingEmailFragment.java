/*
 * Binds an email address to the signed-in account. The address field, back button and commit
 * button are found in onCreateView and wired in onActivityCreated. Commit validates the address
 * locally and only then sends the bind request. The request's callback closes the host and reports
 * success through EGSDKMgr. Back cancels the bind flow.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号email绑定
 */
public class BandingEmailFragment extends BaseFragment {

    private static String TAG = "BandingEmailFragment";
    private ImageButton backBtn;
    private Button commitBtn;
    private EditText emailAddr;
    private Activity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = View.inflate( context, res.getIdentifier("eg_new_account_bind_email_fragment_layout", "layout", context.getPackageName()), null );
        //邮箱绑定的邮箱地址
        emailAddr = (EditText) view.findViewById( res.getIdentifier("eg_new_account_bind_et_email_add", "id", context.getPackageName()) );
        backBtn = (ImageButton) view.findViewById( res.getIdentifier("eg_new_account_bind_email_back_btn", "id", context.getPackageName()) );
        commitBtn = (Button) view.findViewById( res.getIdentifier("eg_new_account_bind_email_btn", "id", context.getPackageName()) );
        return view;
    }

    private void initListeners() {
        EGUtil.log( TAG, "initListeners..." );

        backBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
                // Finishing the host and then reporting CODE_BIND_CANCEL with null user info tells
                // the bind listener that the user left.
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL,null);
            }
        } );

        commitBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddrTxt = emailAddr.getText().toString().trim();
                Pattern pattern = Pattern.compile("([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)");
                Matcher matcher = pattern.matcher(emailAddrTxt);
                // An empty string would also fail the pattern; both failures show the same format
                // hint.
                if( !TextUtils.isEmpty(emailAddrTxt)&&matcher.matches()){  //邮箱格式验证
                    UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    // The trimmed address is sent, so spaces the user typed around it never reach
                    // the request.
                    NetWorkMgr.getInstance().doBindingEmail(emailAddrTxt,BindEmailCallback);
                }else{
                    UiUtil.showToast( context,res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip2", "string", context.getPackageName())) );
                }
            }
        } );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        initListeners();
        // Runs here, after onCreateView, because it changes the background of the back button
        // found there.
        setBackImage(backBtn);
    }

    private NetWorkMgr.EGNetCallBack BindEmailCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            // Dismissed first so the loading dialog closes on every result.
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_account_binding_email_success", "string", context.getPackageName())));
                mActivity.finish();
                // Sets emailBound on the user info object returned by EGSDKImpl and passes that
                // same object to the bind listener.
                EGSDK.UserInfo user = EGSDKImpl.getInstance().getUserInfo();
                user.emailBound = true;
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, user);
            }else if (state == EGSDKMgr.ALREADY_BINDED){
                UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_already_bind", "string", context.getPackageName())));
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };
}
