/*
 * Lets a user who lost a password ask for recovery by account name and email address. onCreateView
 * inflates the layout by resource name and binds the views, and onActivityCreated then wires the
 * click listeners, so it relies on those views already being set. Pressing the find button checks
 * the input locally, shows a loading dialog and sends the request. The callback closes the dialog
 * and either returns to the Login screen or shows the message for the returned state code.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 根据邮箱找回密码
 */
public class FindEmailNewFragment extends BaseFragment{

    private static String TAG = FindEmailNewFragment.class.getSimpleName();

    //声明控件
    private ImageButton backBtn;
    private Button findPwdBtn;
    private EditText egAccount, emailAddr;
    private TextView versionTv;

    /**
     * 网络请求回调
     */
    private NetWorkMgr.EGNetCallBack findPwdByEmail = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult nr) {
            // The loading dialog opened by the find button is closed here whatever the outcome; a
            // state of 0 counts as success, and any other value is turned into a user message by
            // StateCodeUtil.
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login", true);
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    /**
     * 初始化监听
     */
    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        //点击返回
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });

        findPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = egAccount.getText().toString().trim();
                String email = emailAddr.getText().toString().trim();
                String regex = "([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(email);
                // Checks run in a fixed order and stop at the first failure: empty fields, then
                // account length, then email format, so each click shows at most one message.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
                    UiUtil.showToast(context,
                            res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip1", "string", context.getPackageName())));
                } else if (account.length() < 3 || account.length() > 30) {
                    // Account lengths 3 to 30 are accepted inclusive; a 2-character account lands
                    // here, a 30-character one passes.
                    UiUtil.showToast(context,
                            res.getString(res.getIdentifier("eg_new_string_phone_chgpwd_account_tip", "string", context.getPackageName())));
                } else if (!matcher.matches()) {
                    UiUtil.showToast(context,
                            res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip2", "string", context.getPackageName())));
                } else {
                    UiUtil.showLoading(context,
                            res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    // findPwdByEmail is the callback, and it is what dismisses the loading dialog
                    // shown just above.
                    NetWorkMgr.getInstance().doChgPwdByEmail(account, email, findPwdByEmail);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has bound the views; calling
        // initListeners before that would reach unset fields.
        initListeners();
        setBackImage(backBtn);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        View v = View.inflate(context, res.getIdentifier(
                        "eg_new_email_findpwd_fragment_layout", "layout", context.getPackageName())
                , null);
        //查找控件
        egAccount = (EditText) v.findViewById(res.getIdentifier("eg_new_email_change_pwd_et_account", "id",
                context.getPackageName()));
        emailAddr = (EditText) v.findViewById(res.getIdentifier("eg_new_email_change_pwd_et_email_add",
                "id", context.getPackageName()));
        backBtn = (ImageButton) v.findViewById(res.getIdentifier("eg_new_change_pwd_email_back_btn", "id", context.getPackageName()));
        findPwdBtn = (Button) v.findViewById(res.getIdentifier("eg_new_email_findpwd_btn", "id", context.getPackageName()));
        versionTv = (TextView) v.findViewById(res.getIdentifier("eg_new_version",
                "id", context.getPackageName()));
        // Shows the SDK version string from EGUtil in the footer text view.
        versionTv.setText(EGUtil.getSdkVersion(context));
        return v;
    }
}
