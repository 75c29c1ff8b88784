/*
 * Base for the SDK's dialog fragments: it keeps the host activity and its resources for
 * subclasses, which look up layouts, views, strings and drawables by name. Because onCreate runs
 * before onCreateView and onActivityCreated, subclasses can use context and res in both. It also
 * offers a back-button image swap by language and a shared fast-login callback.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class BaseFragment extends Fragment {

    private static String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set in onCreate together with res; it is null before then, so subclasses must not read it
     * earlier.
     */
    protected Activity context;
    protected Resources res;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        EGUtil.log( TAG, "--->onActivityCreated" );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        EGUtil.log( TAG, "--->onCreate" );
        context = getActivity();
        res = context.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EGUtil.log( TAG, "--->onCreateView" );
        return super.onCreateView( inflater, container, savedInstanceState );
    }

    public void setBackImage(ImageButton ibBack) {
        final Drawable backBg = res.getDrawable( res.getIdentifier( "eg_new_findpwd_back_bg_english", "drawable", context.getPackageName() ) );
        String language = EGUtil.getLanguage( context );
        // Only the language "zh-CN", ignoring case, keeps the layout's default image: "zh-cn"
        // keeps it, while "en-US" or "zh-TW" gets the English back image.
        final boolean isChina = language.equalsIgnoreCase( "zh-CN" );
        if (!isChina){
            ibBack.setBackground( backBg );
        }
    }

    /**
     * 快速登录接口回调，共用
     */
    public EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback() {
        @Override
        public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
            EGUtil.log(TAG,TAG + "loginInUI:code=" + code);
            UiUtil.dissmissLoading( context );
            // Code 0 is success: login type 2 logs one event and removes the "fb_login" entry,
            // type 1 logs another, and any other type logs nothing before the shared success
            // steps.
            if (code == 0) {
                if (EGSDKMgr.getInstance().getLastLoginType()==2){
                    EGSDK.getInstance().logEvent("2.2_fbLoginSuccess");
                    // 登录成功后，清除旧数据
                    EGPreference.removeKeyByPref(EGSDKImpl.getInstance().getContext(), EGPreference.SAVE_ORDER, "fb_login");

                }else if (EGSDKMgr.getInstance().getLastLoginType()==1){
                    EGSDK.getInstance().logEvent("2.2_deviceLoginSuccess");
                }
                EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                EGSDKMgr.getInstance().setAutoLogin( getActivity(), true);
                context.finish();
                EGSDKMgr.getInstance().onUiLoginDone( code,userInfo);
            } else {
                // On failure auto login is turned off and the login flow starts again; the error
                // toast is shown only while the fragment is still attached to an activity.
                EGSDKMgr.getInstance().setAutoLogin( getActivity(), false);
                EGSDKImpl.getInstance().login();
                if (getActivity() != null) {
                    UiUtil.showToast( context, StateCodeUtil.getStringByCode( getActivity(), code ) );
                }

            }
        }
    };

}
