/*
 * Lets a user register a new account with a password and bind it, then logs in with those same
 * credentials. Views are found in onCreateView and their listeners are wired in onActivityCreated.
 * The bind button sends the register request, and its callback starts a login. The typed account
 * and password stay in fields so the callback can reuse them after the click handler has returned.
 * On a successful login the credentials become the default account and auto login is switched on.
 * The result then goes to the login listener or to the bind listener, depending on whether a guest
 * is binding.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

/**
 * 注册并绑定EG账号
 */
public class BandingEGAccountFragment extends BaseFragment {
    private static String TAG = "BandingEGAccountFragment";
    private Button bandingBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private EditText pwdEt;
    private EditText accountEt;
    /**
     * Filled on each bind click and read later by the register callback to log in and store the
     * account; another click before the reply arrives replaces them.
     */
    private String pwd;
    private String account;
    private View view;
    /**
     * Host activity, captured in onCreateView and finished by the close button before the login or
     * bind listener is notified.
     */
    private Activity mActivity;
    private ImageButton closeBtn;

    /**
     * 初始化各按钮的点击事件
     */
    private void initListeners() {
        EGUtil.log(TAG, "initListeners..." );
        bandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拿到用户输入的账号和密码
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                //验证格式
                String result = EGUtil.checkRegisterPwd(context, account, pwd);
                if (result != null) {
                    UiUtil.showToast(context, result);
                    return;
                } else {
                    //账号密码验证通过后，还须勾选服务条款
                    String selectState = (String) selectIb.getTag();
                    if ("no".equals(selectState)) {
                        UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
                        return;
                    }

                    UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    // Only the MD5 of the password is sent; the loading dialog stays up until the
                    // callback dismisses it, either on the failure branch or after the follow-up
                    // login.
                    NetWorkMgr.getInstance().doBindingRegister(account, EGUtil.md5(pwd), callback);
                }
            }
        });
        final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
        final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));
        selectIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anything but "yes" counts as unchecked, so the first tap on a view whose tag was
                // never set marks it checked.
                if ("yes".equals(selectIb.getTag())) {
                    selectIb.setTag("no");
                    selectIb.setBackground(unSelected);
                } else {
                    selectIb.setTag("yes");
                    selectIb.setBackground(selected);
                }
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                context.startActivity(intent);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("tag**","closeBtn  is click");

                // A guest who was binding is sent back to the login entry view with the stored
                // login callback; otherwise the bind flow ends with CODE_BIND_CANCEL and no user
                // info.
                if (EGLoginBindMgr.getInstance().isGuestBind) {
                    mActivity.finish();
                    EGSDKMgr.getInstance().showLoginEntryView(EGSDKMgr.getInstance().mLoginCallback);
                } else {
                    mActivity.finish();
                    EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL,null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        initListeners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity=getActivity();
        view = View.inflate( context, res.getIdentifier("eg_new_account_banding_eg_fragment_layout", "layout", context.getPackageName()), null );
        bandingBtn = (Button) view.findViewById( res.getIdentifier("eg_new_pay_reg_or_banding_btn", "id", context.getPackageName()) );
        serviceBtn = (Button) view.findViewById( res.getIdentifier("eg_new_pay_reg_banding_service_btn", "id", context.getPackageName()) );
        selectIb = (ImageView) view.findViewById( res.getIdentifier("eg_new_pay_reg_banding_select_ib", "id", context.getPackageName()) );
        pwdEt = (EditText) view.findViewById( res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et", "id", context.getPackageName()) );
        accountEt = (EditText) view.findViewById( res.getIdentifier("eg_new_pay_reg_banding_account_et", "id", context.getPackageName()) );
        closeBtn= (ImageButton) view.findViewById( res.getIdentifier("eg_new_bind_eg_close_btn", "id", context.getPackageName()) );
        return view;
    }

    /**
     * 注册或者绑定按钮后的回调
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {

            // State 0 means the account was created; the same account and password are then used
            // to log in, so the user is signed in without typing them again.
            if (state == 0) {
                // after create,do login
                NetWorkMgr.getInstance().doLogin( account, EGUtil.md5( pwd ), EGUtil.md5( pwd+account ), "0", new EGSDK.LoginCallback() {

                    @Override
                    public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                        // Loading is dismissed before the code is checked, so it closes on both
                        // outcomes.
                        UiUtil.dissmissLoading( context );
                        if (code != 0) {
                            UiUtil.showToast( context, StateCodeUtil.getStringByCode( context, code ));
                            return;
                        }

                        // 持久化帐号密码到配置文件
                        AccountMgr.Account defaultAccount = new AccountMgr.Account( account, EGUtil.md5( pwd+account ),EGUtil.md5( pwd ), "0");
                        AccountMgr.getInstance( mActivity ).addDefault( defaultAccount );

                        // Marks the SDK as no longer first-run, turns auto login on and records
                        // last login type 0 for this saved account.
                        EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                        EGSDKMgr.getInstance().setAutoLogin( mActivity, true);
                        EGSDKMgr.getInstance().setLastLoginType(0);

                        context.finish();
                        // A guest converting to an account reports the result as a login;
                        // otherwise it is reported as a bind result, both with code 0 and the new
                        // user info.
                        if (EGLoginBindMgr.getInstance().isGuestBind) {
                            EGSDKMgr.getInstance().notifyLoginDone(code,userInfo);
                        } else {
                            EGSDKMgr.getInstance().notifyBindFinalResult( code,userInfo);
                        }
                        UiUtil.showToast( context, context.getResources().getString( context.getResources().getIdentifier( "eg_new_pay_banding_header", "string", context.getPackageName() ) ) );
                        // Records a completed-registration app event with method "EGAccount" after
                        // the success toast.
                        AppEventsLogger logger = AppEventsLogger.newLogger( context );
                        Bundle paramters = new Bundle();
                        paramters.putString( AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "EGAccount" );//注册成功后的账号注册类型
                        logger.logEvent( AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, paramters );
                    }
                });

            } else {
                // Register failure: the state code is turned into a message and the fragment stays
                // open for another try.
                UiUtil.dissmissLoading( context );
                UiUtil.showToast( context, StateCodeUtil.getStringByCode( context, state ) );
            }
        }
    };
}
