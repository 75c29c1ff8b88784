/*
 * Shows a welcome banner as a floating window at the top centre of the screen, with the user's
 * name, a welcome line and a switch-account button. showWelcome picks a window type and calls
 * welcomePermission, which waits 500 ms and then calls doShowWelcome, which attaches the view
 * through attach. After 3000 ms the banner plays its out-animation, and 500 ms later it is
 * detached. A single static instance marks the banner on screen. A new banner, the switch button
 * and exit() all detach it and set it back to null, so that late callbacks can tell their banner
 * is gone.
 */
package com.rensara.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

public class FloatViewWelcome {
    /**
     * The banner now attached, or null. Every path that detaches it also nulls this field, so a
     * banner is never removed twice.
     */
    private static FloatViewWelcome mFloatViewWelcome;
    private WindowManager wm;
    private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    public View mView;
    /**
     * The animations are kept so that detach can cancel them if the banner closes mid-animation.
     */
    private Animation mInAnim;
    private Animation mOutAnim;
    public static Activity mActivity;
    public static EGSDK.UserInfo mInfo;

    /**
     * info must be non-null, since its fields are read without a check. type is the window type
     * handed to attach. Resources are found by name in the host package at runtime. getIdentifier
     * returns 0 for a missing name, and getString(0) or inflating 0 then throws.
     */
    public static void doShowWelcome(final Context context, EGSDK.UserInfo info, int type) {
        // Any banner still showing is removed first, so at most one is attached at a time.
        if (null != mFloatViewWelcome) {
            mFloatViewWelcome.detach();
            mFloatViewWelcome = null;
        }

        mFloatViewWelcome = new FloatViewWelcome();
        mFloatViewWelcome.attach(context, type);

        // The name falls back from account to thirdNickName to the guest string. For example,
        // account null, thirdNickName "Kai" and isnew false give "Kai , " followed by the
        // welcome-back text.
        String welcomeUserName;
        if (null != info.account) {
            welcomeUserName = info.account;
        } else if (null != info.thirdNickName) {
            welcomeUserName = info.thirdNickName;
        } else {
            welcomeUserName = context.getString(context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName()));
        }
        String firstOrSwitchWelcome = "" + welcomeUserName + " , ";
        int welcomeNewId = context.getResources().getIdentifier("eg_string_welcome_new", "string", context.getPackageName());
        int welcomeBackId = context.getResources().getIdentifier("eg_string_welcome_back", "string", context.getPackageName());
        firstOrSwitchWelcome += context.getResources().getString(info.isnew ? welcomeNewId : welcomeBackId);

        TextView tv = (TextView) mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_text", "id",
                context.getPackageName()));
        tv.setText(firstOrSwitchWelcome);

        View root = mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
        int inAnimId = context.getResources().getIdentifier("eg_user_welcome_in", "anim", context.getPackageName());
        Animation inAnim = AnimationUtils.loadAnimation(context, inAnimId);
        root.startAnimation(inAnim);
        mFloatViewWelcome.mInAnim = inAnim;

        Button switchBtn = (Button) mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_switch_btn", "id", context.getPackageName()));
        // The banner is closed before the account switch starts, so it does not stay over the
        // switch flow.
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFloatViewWelcome) {
                    mFloatViewWelcome.detach();
                    mFloatViewWelcome = null;
                }
                EGSDKImpl.getInstance().switchAccount();
            }
        });

        // Posting to the main looper keeps the later view and window calls on the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        // The instance is captured so that the delayed callbacks can compare it against the
        // current static field.
        final FloatViewWelcome welcome = mFloatViewWelcome;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These callbacks act only while the banner they were posted for is still the
                // current one: not after a newer call replaced it, nor once the switch button or
                // exit() closed it.
                if (welcome != mFloatViewWelcome) {
                    return;
                }
                View root = mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
                int outAnimId = context.getResources().getIdentifier("eg_user_welcome_out", "anim", context.getPackageName());
                Animation outAnim = AnimationUtils.loadAnimation(context, outAnimId);
                root.startAnimation(outAnim);
                mFloatViewWelcome.mOutAnim = outAnim;

                // The 500 ms delay lets the out-animation play before the view leaves the window.
                // The banner is therefore visible for about 3.5 s in total.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (welcome == mFloatViewWelcome) {
                            mFloatViewWelcome.detach();
                            mFloatViewWelcome = null;
                        }
                    }
                }, 500);

            }
        }, 3000);
    }


    /**
     * Does nothing when no banner is attached.
     */
    public static void exit() {
        if (null != mFloatViewWelcome) {
            mFloatViewWelcome.detach();
            mFloatViewWelcome = null;
        }
    }

    /**
     * Keeps the activity and user info in static fields, then schedules the banner as a window of the
     * activity: later Android versions refuse a toast window type to apps.
     */
    public static void showWelcome(Activity activity, EGSDK.UserInfo info) {
        FloatViewWelcome.mActivity = activity;
        FloatViewWelcome.mInfo = info;
        // KITKAT_WATCH is API 20, so API 19 and below get TYPE_TOAST and every later level gets
        // TYPE_APPLICATION.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            welcomePermission(activity, info, WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            welcomePermission(activity, info, WindowManager.LayoutParams.TYPE_APPLICATION);
        }
    }

    /**
     * Delays the show by 500 ms on the activity's main looper. The banner therefore appears about
     * half a second after showWelcome.
     */
    public static void welcomePermission(final Activity activity, final EGSDK.UserInfo info,
                                         final int type) {
        final Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doShowWelcome(activity, info, type);
            }
        }, 500);
    }

    /**
     * wmParams is static, so every instance rewrites the same layout params. The window manager
     * is the activity's, which gives an application window the activity's token.
     */
    public void attach(final Context context, int type) {
        wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));

        wmParams.type = type;
        wmParams.token = null;
        wmParams.format = PixelFormat.RGBA_8888;
        // A window that is not focusable and not touch-modal lets touches outside the banner, and
        // key input, go to the windows below it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so only wmParams sets its size and position.
        mView = inflater.inflate(context.getResources().getIdentifier("eg_user_welcome", "layout", context.getPackageName()), null);
        wmParams.gravity = Gravity.TOP | Gravity.CENTER;
        wmParams.x = 0;
        wmParams.y = 0;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wm.addView(mView, wmParams);
    }

    /**
     * Precondition: attach ran on this instance, because wm and mView are set only there.
     */
    public void detach() {
        if (null != mInAnim) {
            mInAnim.cancel();
        }

        if (null != mOutAnim) {
            mOutAnim.cancel();
        }

        wm.removeView(mView);
    }

    /**
     * Searches only the inflated banner view, so it works only after attach.
     */
    public View findViewById(int id) {
        return mView.findViewById(id);
    }
}
