/*
 * Shows the SDK's dialog screens inside one activity. An action string from the launching intent
 * is mapped to a numeric screen id, FragmentFactory builds that fragment, and it replaces whatever
 * fragment currently fills the frame. A stack records the screens that goBack can return to, and
 * switchDialog's flag decides what gets pushed onto it. A static reference lets other code reach
 * the live activity, and Fb is pointed at this activity while it exists and handed back to the SDK
 * context when it is destroyed. Layouts, ids and drawables are all looked up by name at runtime.
 */
package com.rensara.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGUtil;

import java.util.Stack;

public class NewMainDialogActivity extends FragmentActivity {

    /**
     * Set in onCreate, so it points at the most recently created instance; cleared when that
     * instance is destroyed.
     */
    private static NewMainDialogActivity mInstance;
    protected static final String TAG = "NewMainLoginActivity";

    private FragmentManager fragmentManager;

    // fragment堆栈
    private Stack<BaseFragment> stack = null;

    /**
     * Fragment currently shown. updateAllFragment removes it before showing the next one, and
     * switchDialog pushes it onto the stack when the flag is 2.
     */
    private BaseFragment mLastFrag;

    /**
     * 修改透明弹框的宽高
     */
    private void changeDialogSize() {
        // The id is resolved by name in the host package, so the layout must define this name. If
        // it is missing, getIdentifier gives 0, findViewById returns null and the next line fails.
        LinearLayout ll = (LinearLayout) findViewById(this.getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
        EGUtil.log(TAG, "NewMainLoginActivity--------->changeDialogSize");
        // The cast holds only while this LinearLayout's parent in the layout is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll
                .getLayoutParams();
        // Converts 320 dp to pixels, rounded to the nearest pixel. At density 2.0 this is
        // 320*2+0.5 = 640.5, truncated to 640, used for both width and height.
        int size = (int)(320 * getDensity() + 0.5f);
        params.width = params.height = size;
        ll.setLayoutParams(params);
    }

    private void changePaymentDialogHeader() {
        getResources().getDrawable(getResources().getIdentifier("eg_new_pay_bg", "drawable", getPackageName()));

        LinearLayout headLayout = (LinearLayout) findViewById(this.getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
        headLayout.setBackgroundResource(getResources().getIdentifier("eg_new_pay_bg", "drawable", getPackageName()));
    }

    /**
     * Returns the display's dp-to-pixel scale factor, read from the default display's metrics.
     */
    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();


        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.density;
    }

    public static NewMainDialogActivity getInstance() {
        return mInstance;
    }


    /**
     * A missing "Action" extra arrives as null, which createFragmentForDialog treats as "Login".
     */
    private void parseIntent(Intent intent) {
        createFragmentForDialog(intent.getStringExtra("Action"));
    }


    private void updateAllFragment(BaseFragment f) {
        // Removes the shown fragment and then replaces the frame's content with f. A null f only
        // removes. commitAllowingStateLoss lets this run even after the activity state has been
        // saved.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mLastFrag != null) {
            ft.remove(mLastFrag);
        }
        mLastFrag = f;
        if (f != null) {
            ft.replace(getResources().getIdentifier("eg_new_account_login_frame", "id", getPackageName()), f);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * Maps an action name to a screen id and a stack flag. The flag is 0 to show without touching
     * the stack, 1 to push the new screen, and 2 to push the current screen and then the new one.
     * An unknown name does nothing.
     */
    public void createFragmentForDialog(String dialogType) {
        EGUtil.log(TAG, "NewMainLoginActivity--------->" + dialogType);
        if (dialogType == null) {
            // A null action falls back to the login screen.
            createFragmentForDialog("Login");
        } else if (dialogType.contentEquals("Loginentry")) {
            switchDialog(101, 0);
        } else if (dialogType.contentEquals("Login")) {
            switchDialog(102, 0);
        } else if (dialogType.contentEquals("Reg")) {
            switchDialog(103, 0);
        } else if (dialogType.equals("ForgetPwd")) {
            switchDialog(1101, 2);
        } else if (dialogType.equals("Phone")) {
            switchDialog(1102, 1);
        } else if (dialogType.equals("Email")) {
            switchDialog(1103, 2);
        } else if (dialogType.equals("PhoneChangePwd")) {
            switchDialog(1104, 1);
        } else if (dialogType.equals("GooglePay")) {
            switchDialog(2101, 0);
        } else if (dialogType.equals("EGPointEnoughPay")) {
            switchDialog(2102, 0);
        } else if (dialogType.equals("BandingSuccess")) {
            switchDialog(2103, 0);
        } else if (dialogType.equals("Recharge")) {
            switchDialog(2104, 0);
        } else if (dialogType.equals("Banding")) {
            switchDialog(2105, 0);
        } else if (dialogType.equals("BindAccount")) {
            switchDialog(2106, 0);
        } else if (dialogType.equals("BindEmail")) {
            switchDialog(2107, 0);
        } else if (dialogType.equals("paythirdone")) {
            switchDialog(2108, 2);
        } else if (dialogType.equals("paythirdAll")) {
            switchDialog(2109, 2);
        } else if (dialogType.equals("BindTips")) {
            switchDialog(2110, 0);
        }
    }

    public void createFragmentForDialog(String dialogType, boolean clearStack) {
        if (clearStack) {
            // Drops all history, so goBack cannot return to any screen shown before this one.
            stack.clear();
        }
        createFragmentForDialog(dialogType);
    }

    public void goBack() {
        // At least two entries are needed so one remains to show after the pop. For example,
        // [Login, ForgetPwd] pops ForgetPwd and shows Login, leaving [Login].
        if (stack.size() >= 2) {
            stack.pop();
            updateAllFragment(stack.peek());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so Facebook login flows started from this activity can complete.
        Fb.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, reporting a user cancel to the SDK.
        EGSDKImpl.getInstance().setUserCancelCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(getResources().getIdentifier("eg_new_account_fragment_layout", "layout", getPackageName()));
        mInstance = this;

        stack = new Stack<BaseFragment>();
        fragmentManager = getSupportFragmentManager();
        changeDialogSize();
        Fb.getInstance().setActivity(this);
        // Runs only on a fresh start; on recreation the fragment manager restores the fragments
        // itself.
        if (savedInstanceState == null) {
            parseIntent(getIntent());
        }
    }


    @Override
    public void onDestroy() {
        if (stack != null) {
            stack = null;
        }
        // Clears the reference only if it still points at this instance, so a newer instance is
        // not dropped.
        if (mInstance == this) {
            mInstance = null;
        }
        // Hands Fb back to the SDK's context once this activity is gone.
        Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The back key is always consumed and super is not called. Only the payment-choice screen
        // reacts: it reports a pay cancel if a callback is set, then closes the dialog. Every
        // other screen ignores back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mLastFrag instanceof ChooseWhichPaymentFragment) {

                if (EGSDKMgr.getInstance().mPayCallback != null){
                    EGSDKMgr.getInstance()
                            .mPayCallback
                            .onPayResult(EGSDKMgr.CODE_PAY_CANCEL);
                }
                mInstance.finish();
                consumed = true;

            } else {
                consumed = true;
            }

        }
        return consumed;
    }



    /**
     * With flag 2, if Login is shown and ForgetPwd is requested, the stack gains Login then
     * ForgetPwd. A later goBack then pops ForgetPwd and shows Login again.
     */
    public void switchDialog(int fragmentId, int bundleFlag) {
        BaseFragment fragment = FragmentFactory.createNewFragment(fragmentId);
        if (bundleFlag > 1) {
            stack.add(mLastFrag);
        }
        if (bundleFlag > 0) {
            stack.add(fragment);
        }
        updateAllFragment(fragment);
    }

}
