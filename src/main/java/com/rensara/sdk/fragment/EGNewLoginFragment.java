/*
 * Runs the account login screen of the SDK dialog. It fills the name and password fields from the
 * stored default account and offers password, device and Facebook login, a saved-account dropdown,
 * a forgot-password link, and header tabs that switch to the login or registration screens. Each
 * login button sets the shared loginType field and calls loginType(), which dispatches to fbLogin,
 * fastLogin or loginOperator. loginOperator builds item_login, classifies the account and calls
 * NetWorkMgr.doLogin with mLoginCallback. On success, mLoginCallback stores item_login as the
 * default account and finishes the activity; some failures are retried. Views are bound in
 * onCreateView, listeners are attached in onActivityCreated, and the fields are prefilled in
 * onResume, in that order.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EGNewLoginFragment extends BaseFragment {

    private View view;
    private Activity mActivity;

    private EditText account_username,account_pwd;
    private Button egLogin, forgetPwd,eg_login_other;
    private ImageButton otherLoginFacebook,otherLoginImage;
    private LinearLayout fastLogin;
    private RelativeLayout popList;
    private LinearLayout list_ll;
    private PopupWindow popupWindow;

    /**
     * Account for the login in progress. loginOperator sets it, mLoginCallback reads it and may
     * resend it, and on success it is stored as the default account and then set to null.
     */
    private AccountMgr.Account item_login;
    /**
     * Built in loginOperator over item_login.account; mLoginCallback checks them again to decide
     * whether to retry the login as a plain account.
     */
    private Matcher phoneMatter, emailMatter;
    private static final String TAG = "EGNewLoginFragment";
    /**
     * Set by the last login button tapped: "fb", "fast", or anything else, which loginType()
     * treats as a password login.
     */
    private String loginType = "eg";
    /**
     * Time of the last accepted click. The fast and password login buttons share it, so a tap on
     * either one blocks both for one second.
     */
    private long lastClick;
    //=======================================button click===========================================
    private void changeHeaderListeners() {
        // Wires the two header tabs. Each tap gives its own tab drawable_write and the login
        // colour, resets the other tab, and swaps the dialog content.
        LinearLayout left_header_btn = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
        final ImageView left_header_img = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
        final TextView left_header_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));

        LinearLayout right_header_btn = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
        final ImageView right_header_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
        final TextView right_header_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));

        final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
        final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
        final int login_color = RUtils.getColor(context, "eg_color_title_login_bule");
        final int title_white = RUtils.getColor(context, "eg_edit_color_title_main_white");
        Drawable new_login_header_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));
        left_header_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left_header_img.setBackground(drawable_write);
                left_header_tv.setTextColor(login_color);
                right_header_image.setBackground(drawable_blue);
                right_header_tv.setTextColor(title_white);
                // mLoginCallback writes "nofirst" under EG_SDK_ISFIRST after a successful login,
                // so that case opens "Login" and any other stored value opens "Loginentry".
                String isFirstTxt = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
                if (isFirstTxt.equals("nofirst")) {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
                } else {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
                }
            }
        });
        right_header_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right_header_image.setBackground(drawable_write);
                right_header_tv.setTextColor(login_color);
                left_header_img.setBackground(drawable_blue);
                left_header_tv.setTextColor(title_white);
                NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
            }
        });
    }

    private void fastLogin() {

        // Records the login route before the request: 1 here, 2 for Facebook, 0 for password
        // login. The result goes to mFastLoginCallback, not mLoginCallback.
        EGSDKMgr.getInstance().setLastLoginType(1);
        UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
        NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
    }

    private void fbLogin() {
        // Unlike fastLogin, this path shows no loading dialog before the request.
        EGSDKMgr.getInstance().setLastLoginType(2);
        NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
    }
    //===========================================button click=============================================

    private void initListeners() {
        EGUtil.log(TAG, "EGNewLoginFragment--------->initListeners");
        // Auto-login stays off while this screen is in use; mLoginCallback turns it back on only
        // after a successful login.
        EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
        Drawable other_none = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
        Drawable other_other = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));

        otherLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "EGNewLoginFragment---- facebookLogin");
                loginType = "fb";
                loginType();
            }
        });
        fastLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with lastClick at 5000 ms, a tap at 5600 ms (600 ms later) returns
                // early. A tap at 6100 ms passes and becomes the new lastClick.
                if ((System.currentTimeMillis() - lastClick) > 1000) {
                    lastClick = System.currentTimeMillis();
                } else {
                    return;
                }
                loginType = "fast";
                loginType();
            }
        });
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "EGNewLoginFragment----> forget password btn");
                NewMainDialogActivity.getInstance().createFragmentForDialog("Email");

            }
        });
        egLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-second guard as the fast login button, using the same lastClick.
                if ((System.currentTimeMillis() - lastClick) > 1000) {
                    lastClick = System.currentTimeMillis();
                } else {
                    return;
                }

                EGUtil.log(TAG,"eg login");
                loginType = "eg";
                loginType();
            }
        });

        eg_login_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                EGUtil.log(TAG,"eg_login_other-------click");
                NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
            }
        });

        // Any change to the username, including setText from code, clears the password field and
        // the saved account kept in the username's tag. A masked password therefore cannot be sent
        // with a different name, and code that fills both fields must set the username first.
        account_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account_pwd.setText("");
                account_username.setTag(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        popList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dropdown is built on each tap, anchored under list_ll with the same width.
                ListView listView = new ListView(context);
                listView.setBackgroundResource(res.getIdentifier("eg_new_account_list_unselected", "drawable", context.getPackageName()));
                listView.setVerticalScrollBarEnabled(false);
                // The adapter gets AccountMgr's own list object, so a removal in the dropdown
                // changes that list directly.
                List<AccountMgr.Account> mAccounts = AccountMgr.getInstance(mActivity).mAccounts;
                listView.setAdapter(new AccountAdapter(mAccounts));
                int color = Color.parseColor("#a9a9a9");
                final Drawable lineDraw = new ColorDrawable(color);
                listView.setDivider(lineDraw);
                listView.setVerticalScrollBarEnabled(false);
                listView.setDividerHeight(1);
                // The height is 3.5 times list_ll's height: a 40 px list_ll gives a 140 px popup,
                // which shows three full rows and half of a fourth.
                popupWindow = new PopupWindow(listView,
                        list_ll.getWidth(), (int) (1.0 * list_ll.getHeight() * 3.5));
                popupWindow.setOutsideTouchable(true);
                // With outside touches enabled, a background drawable is set and the popup is made
                // focusable, so a tap outside it closes it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(list_ll, 0, 0);

            }
        });
    }

    private void initLoginInput() {
        // Prefills from the stored default account; returns with no change when there is none or
        // its name is empty. The username is set first because the TextWatcher clears the password
        // and tag on each name change. A stored new_pwd is shown as the mask "********" rather
        // than the hash, and the tag is set last so loginOperator can reuse the account.
        final AccountMgr.Account account = AccountMgr.getInstance(mActivity).getDefault();
        if (account == null || TextUtils.isEmpty(account.account)) {
            return;
        }
        account_username.setText(account.account);
        if (!TextUtils.isEmpty(account.new_pwd)) {
            account_pwd.setText("********");
        } else {
            account_pwd.setText(null);
        }
        account_username.setTag(account);
    }

    /**
     * Handles doLogin results. 0 is success, 2022 resends the same request, a failed email or
     * phone login is resent once as type "0", and any other failure ends with a toast. Any
     * exception thrown inside is caught and ignored.
     */
    private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback() {

        @Override
        public void onLoginResult(int errorCode, final EGSDK.UserInfo info) {
            try {
                EGUtil.log(TAG,"loginInUI:code=" + errorCode);
                if (errorCode == 0) {
                    UiUtil.dissmissLoading(context);
                    EGSDK.getInstance().logEvent("2.2_egLoginSuccess");
                    // The extra event is logged only when a non-empty "fb_login" value is stored
                    // in preferences.
                    if (!TextUtils.isEmpty(EGPreference.getStrByPref(context, "fb_login", "", EGPreference.SAVE_ORDER))) {
                        EGSDK.getInstance().logEvent("2.2_egFbLoginSuccess");
                    }
                    EGSDKMgr.getInstance().setAutoLogin(mActivity, true);
                    EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                    // The account that just logged in becomes the default, so initLoginInput
                    // prefills it next time.
                    AccountMgr.getInstance(mActivity).addDefault(item_login);
                    item_login = null;
                    context.finish();
                    EGSDKMgr.getInstance().onUiLoginDone(errorCode, info);
                } else {
                    // Code 2022 resends item_login unchanged after resetting the login type to 0.
                    if (errorCode == 2022) {
                        EGSDKMgr.getInstance().setLastLoginType(0);
                        NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
                    } else {
                        // Example: account "12345" is sent as type "1". If it fails, the type
                        // becomes "0" and it is sent again. The next failure has type "0", so this
                        // branch cannot fire twice for the same item_login.
                        if ((item_login.type.equals("1") && phoneMatter.matches())
                                || (item_login.type.equals("2") && emailMatter.matches())) {
                            item_login.type = "0";
                            NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
                        } else {
                            EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
                            UiUtil.dissmissLoading(context);
                            final AccountMgr.Account account = AccountMgr.getInstance(mActivity).getDefault();
                            // On a wrong password, the stored password is deleted only when the
                            // failed account is the current default. The field is cleared through
                            // runOnUiThread, so the callback need not run on the UI thread.
                            if (errorCode == EGSDKMgr.PASSWORD_ERROR) {
                                if (account != null) {
                                    if (item_login.account.equals(account.account)) {
                                        AccountMgr.getInstance(mActivity).delDefaultPwd();
                                    }
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        account_pwd.setText(null);
                                    }
                                });
                            }
                            // StateCodeUtil turns the error code into the message text.
                            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, errorCode));
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    };

    private void loginOperator() {
        // An empty name returns silently, with no message and no request.
        String name = account_username.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String pwd = account_pwd.getText().toString().trim();
        // The mask means a saved account, prefilled or picked from the dropdown, is reused with
        // its stored hashes. If the name was edited since, the TextWatcher has cleared the tag,
        // and this returns without logging in.
        if ("********".equals(pwd)) {
            item_login = (AccountMgr.Account) account_username.getTag();
            EGUtil.log(TAG, "item_login "+item_login);
            if (item_login == null) {
                return;
            }
        } else {
            // Typed input is validated first. Two MD5 hashes are then sent: md5(pwd) as new_pwd
            // and md5(pwd + name) as old_pwd, so pwd "abc" with name "bob" hashes "abcbob".
            String error_message = EGUtil.checkLoginNamePwd(context, name, pwd);
            if (error_message != null) {
                UiUtil.showToast(context, error_message);
                return;
            }
            item_login = new AccountMgr.Account();
            item_login.account = name;
            item_login.new_pwd = EGUtil.md5(pwd);
            item_login.old_pwd = EGUtil.md5(pwd + name);
            item_login.type = "0";
        }
        if (context != null)
            UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
        String check_email = "([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)";
        Pattern pattern = Pattern.compile(check_email);
        emailMatter = pattern.matcher(item_login.account);
        if (emailMatter.matches()) {
            item_login.type = "2";
        }
        String check_phone = "^[0-9]*$";
        pattern = Pattern.compile(check_phone);
        // Both matchers stay in fields so mLoginCallback can check them again when it decides on a
        // retry.
        phoneMatter = pattern.matcher(item_login.account);
        if (phoneMatter.matches()) {
            item_login.type = "1";
        }
        EGSDKMgr.getInstance().setLastLoginType(0);
        if (item_login != null && item_login.account != null) {
            NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
        }
    }

    /**
     * Dispatches on loginType; any value other than "fb" or "fast" goes to the password login.
     */
    private void loginType (){
        if("fb".equals(loginType)){
            fbLogin();
        }else if ("fast".equals(loginType)){
            fastLogin();
        }else{
            loginOperator();
        }
    }

    /**
     * Adapter for the saved-account dropdown. Row views are reused through convertView, with a
     * ViewHolder kept in the tag so child views are looked up once per row view.
     */
    class AccountAdapter extends BaseAdapter {
        private List<AccountMgr.Account> listDatas = null;

        public AccountAdapter(List<AccountMgr.Account> listDatas) {
            this.listDatas = listDatas;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public AccountMgr.Account getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        res.getIdentifier("eg_new_login_list_app_item",
                                "layout", context.getPackageName()),
                        null);
                LinearLayout accountLL = (LinearLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ll", "id", context.getPackageName()));
                // Each row is sized to list_ll, the same height the popup's 3.5-row height is
                // built from.
                accountLL.setLayoutParams(new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight()));
                viewHolder.accountTV = (TextView) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_tv", "id", context.getPackageName()));
                viewHolder.closeBtn = (RelativeLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_close_ib", "id", context.getPackageName()));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AccountMgr.Account item = this.getItem(position);
            viewHolder.accountTV.setText(item.account);
            viewHolder.accountTV.setTag(item);
            // Listeners are attached again on every getView call, so a reused row acts on its
            // current item and position. Picking an account sets the username before the password
            // and tag, because the TextWatcher clears them on a name change; it then makes the
            // account the default and closes the popup.
            viewHolder.accountTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    account_username.setText(item.account);
                    account_username.setTag(item);

                    if (!TextUtils.isEmpty(item.new_pwd)) {
                        account_pwd.setText("********");
                    } else {
                        account_pwd.setText(null);
                    }
                    AccountMgr.getInstance(mActivity).setDefault(position);
                    popupWindow.dismiss();
                }
            });
            viewHolder.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the shared AccountMgr list and redraws; the popup
                    // closes once the list is empty.
                    listDatas.remove(position);
                    notifyDataSetChanged();
                    if (listDatas.size() == 0) {
                        popupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView accountTV;
            RelativeLayout closeBtn;
        }
    }

    //=================================life================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Both listener setups run before super and use views already bound in onCreateView.
        initListeners();
        changeHeaderListeners();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // mActivity is set here, before any listener or callback that passes it to AccountMgr or
        // EGSDKMgr.
        mActivity = getActivity();
        view = View.inflate(context,
                res.getIdentifier("eg_new_account_login_fragment_layout", "layout", context.getPackageName()),
                null);
        account_username = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_username", "id", context.getPackageName()));
        account_pwd = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_pwd", "id", context.getPackageName()));
        fastLogin = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_entry_firstlogin", "id", context.getPackageName()));
        eg_login_other = (Button) view.findViewById(res.getIdentifier("eg_login_other", "id", context.getPackageName()));
        egLogin = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_eglogin", "id", context.getPackageName()));
        forgetPwd = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_forgetpwd", "id", context.getPackageName()));
        list_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_list_ll", "id", context.getPackageName()));
        otherLoginImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_image", "id", context.getPackageName()));
        otherLoginFacebook = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_facebook", "id", context.getPackageName()));
        popList = (RelativeLayout) view.findViewById(res.getIdentifier("eg_new_egaccount_list_image_btn", "id", context.getPackageName()));
        return view;
    }

    @Override
    public void onResume(){
        // The fields are filled again on every resume, so returning to this screen resets them to
        // the current default account.
        initLoginInput();
        super.onResume();
    }
}
