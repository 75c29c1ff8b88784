/*
 * Wraps the Facebook SDK to give a host SDK login, link sharing, game requests and app-event
 * logging. Each of login, feed and request records a pendingAction and calls getToken, which
 * either reuses a cached token or starts an SDK login whose result comes back through the callback
 * registered in init. Both paths lead to getUserInfoByToken, which fetches /me and passes control
 * to handleUserInfoByPendingAction; that method branches on pendingAction to fetch
 * token_for_business, open the share dialog or open the game request dialog. Results go back
 * through LoginCallback, FeedCallback or InviteCallback. init must run first, because it creates
 * the callbackManager and both dialogs, and the host activity must forward onActivityResult so
 * that the SDK callbacks fire.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds all flow state, and each new call overwrites fields such as
 * pendingAction, mToken and the callbacks, so only one login, feed or request is tracked at a
 * time.
 */
public class Fb {

    public interface LoginCallback {
        /**
         * The code is 0 only after both the /me call and the token_for_business call succeed with
         * a user. It is -1 on any failure, and a null user always comes with -1.
         */
        void onLoginResult(FbUserInfo user, int code);
    }

    public interface FeedCallback {
        /**
         * Receives 0 when sharing succeeds, -2 when it is cancelled, and -1 on a share error or
         * when no token, user, feed info or usable share dialog is available.
         */
        void onFeedResult(int code);
    }

    public interface InviteCallback {
        /**
         * On success this receives the number of recipients, which can be 0. It receives -2 on
         * cancel and -1 on an error or a missing token or user.
         */
        void onInviteResut(int code);
    }

    private static final String TAG = "Fb";
    /**
     * Bundle key under which onSaveInstanceState stores the enum name of pendingAction, read back
     * by onCreate.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.rensara.sdk.third.fb.any:PendingAction";

    private static Fb mFb;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static Fb getInstance() {
        if (mFb == null) {
            mFb = new Fb();
        }
        return mFb;
    }


    private Activity mActivity;
    public Fb() {

    }


    private CallbackManager callbackManager;
    /**
     * When false, getUserInfoByToken shows a loading indicator during the /me request. Only login
     * sets this field, so feed and request keep whatever the last login chose.
     */
    private boolean mLoginSilent = true;
    private FeedCallback mFeedCallback;
    private InviteCallback mInviteCallback;
    private LoginCallback mLoginCallback;
    /**
     * Read from EGSDKMgr in init. It changes the handling of a cancelled login and of a /me
     * response that returns no user.
     */
    private boolean autoLogin = false;
    private ShareDialog shareDialog;
    GameRequestDialog requestDialog;

    private enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Name and Btoken are static, so every FbUserInfo shares them; an instance only marks that a
     * user was found, and callers read the values through the class.
     */
    public static class FbUserInfo {
        public static String Btoken;
        public static String Name;

        public static String getBtoken() {
            return Btoken;
        }

    }

    /**
     * init
     * @param activity
     */
    public void init(Activity activity) {
        mActivity = activity;
        autoLogin = EGSDKMgr.getInstance().isAutoLogin();
        // The SDK is initialized before CallbackManager and the dialogs are created, because those
        // objects depend on it.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplication());
        callbackManager = CallbackManager.Factory.create();
        // All three outcomes end in getUserInfoByToken, which decides what to report from mToken
        // and pendingAction. On cancel, mToken keeps the value that getToken last read.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                EGUtil.log(TAG, "onCancel");
                // With auto login on and a login pending, a cancel turns auto login off and
                // restarts the host SDK login instead of reporting a failure.
                if (autoLogin){
                    if (pendingAction == PendingAction.LOGIN) {
                        EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
                        EGSDK.getInstance().login();
                    } else {
                        getUserInfoByToken();
                    }
                } else {
                    getUserInfoByToken();
                }
            }

            @Override
            public void onError(FacebookException error) {
                EGUtil.log(TAG, "onError:" + error.getLocalizedMessage());
                mToken = null;
                getUserInfoByToken();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                mToken = loginResult.getAccessToken();
                EGUtil.log(TAG, "onSuccess token:" + mToken);
                getUserInfoByToken();
            }
        });
        //分享
        shareDialog = new ShareDialog(mActivity);

        // The share dialog and the request dialog register on the same callbackManager as login,
        // so one onActivityResult forward serves all three.
        shareDialog.registerCallback(callbackManager, shareCallback);

        //邀请
        requestDialog = new GameRequestDialog(mActivity);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        EGUtil.log(TAG, "req result ok ");
                        if (mInviteCallback != null)
                            mInviteCallback.onInviteResut(result.getRequestRecipients().size());
                    }

                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "req result cancel");
                        if(mInviteCallback != null)
                            mInviteCallback.onInviteResut(-2);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (e != null) {
                            Toast.makeText(mActivity, "Request error:" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        if(mInviteCallback != null)
                            mInviteCallback.onInviteResut(-1);
                        EGUtil.log(TAG, "req result failed " + e.toString());
                    }
                });
    }


    /**
     * Restores pendingAction after the activity is recreated, so a result that arrives later still
     * takes the right branch. valueOf throws for a name that is not a constant, and only
     * onSaveInstanceState writes this key, using name().
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if(name!=null)
            {
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }

    public void onDestroy() {

    }


    /**
     * Pairs with onCreate so that pendingAction survives recreation of the activity.
     */
    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(TAG, "onSaveInstanceState");
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult");
        // Before init runs there is no callbackManager, and activity results are ignored.
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Fb login
     * @param loginSilent
     * @param loginCallback
     */
    public void login(boolean loginSilent, LoginCallback loginCallback) {
        EGUtil.log(TAG, "login");
        // These fields are stored before getToken because the asynchronous callbacks read them
        // later, after login has returned.
        mLoginSilent = loginSilent;
        mLoginCallback = loginCallback;

        pendingAction = PendingAction.LOGIN;

        getToken();
    }

    /**
     * Fb logout
     */
    public void logout() {
        EGUtil.log(TAG, "logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Invite
     * @param appLinkUrl 邀请链接
     * @param previewImageUrl 邀请内容
     */
    @Deprecated
    public void invite(String appLinkUrl, String previewImageUrl) {
    }

    /**
     * feed
     * Facebook action
     * @param feedInfo 分享信息
     * @param feedCallback 回调
     */
    private Map<String, String> mFeedInfo;
    /**
     * The callback is set at once, but the feed info and pendingAction are set on the UI thread
     * just before getToken. Only the "Url" entry reaches the share content.
     */
    public void feed(final Map<String, String> feedInfo, FeedCallback feedCallback){
        mFeedCallback = feedCallback;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fb.this.mFeedInfo = feedInfo;

                pendingAction = PendingAction.FEED;

                getToken();
            }
        });
    }

    /**
     * 邀请好友
     * @param message
     * @param inviteCallback
     */
    private Map<String, String> mRequestInfo;
    /**
     * The map built here holds only "Message", so the "ToIds", "ActionType" and "ObjectId" lookups
     * in handleUserInfoByPendingAction come back null. The dialog therefore gets the TURN action
     * type and no preset recipients.
     */
    public void request(final String message, final InviteCallback inviteCallback){
        EGUtil.log(TAG, "message=" + message);
        mInviteCallback = inviteCallback;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);

                pendingAction = PendingAction.REQUEST;

                getToken();
            }
        });
    }


    /**
     * Set by getToken and by the login callback in init, and read by getUserInfoByToken to decide
     * whether a user can be fetched.
     */
    AccessToken mToken;
    public FbUserInfo mLastUser;

    /**
     * Reports share results to whichever FeedCallback the most recent feed call stored.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EGUtil.log("HelloFacebook", "Canceled");
            if(mFeedCallback != null)
                mFeedCallback.onFeedResult(-2);
        }

        @Override
        public void onError(FacebookException error) {
            if(mFeedCallback != null)
                mFeedCallback.onFeedResult(-1);
            EGUtil.log("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EGUtil.log("HelloFacebook", "Success!");
            if (mFeedCallback != null)
                mFeedCallback.onFeedResult(0);
        }
    };



    /**
     * A cached token is reused when it exists, has not expired, and either a login is pending or
     * hasPublishPermission holds. For example, a pending LOGIN with an unexpired token skips the
     * dialog. Otherwise a read-permission login for public_profile and email starts on the UI
     * thread, and its result returns through the LoginManager callback.
     */
    private void getToken() {
        EGUtil.log(TAG, "1. getToken");
        mToken = AccessToken.getCurrentAccessToken();

        // Reuse a valid cached access token when possible
        if (mToken != null && !mToken.isExpired() && (pendingAction == PendingAction.LOGIN || hasPublishPermission())) {
            EGUtil.log(TAG, "1. getToken cached");
            getUserInfoByToken();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                }
            });
        }
    }

    /**
     * Entered either from getToken with a cached token or from one of the three LoginManager
     * callback outcomes.
     */
    private void getUserInfoByToken() {
        EGUtil.log(TAG, "2. getUserInfoByToken");
        // With no token, a pending feed reports -1 to the feed callback and a pending request to
        // the invite callback. Every other action goes through notifyResult with a null user.
        if (mToken == null) {
            mLastUser = null;
            if (pendingAction == PendingAction.FEED){
                if (mFeedCallback != null){
                    mFeedCallback.onFeedResult(-1);
                }
            } else if (pendingAction == PendingAction.REQUEST){
                if (mInviteCallback != null){
                    mInviteCallback.onInviteResut(-1);
                }
            } else {
                notifyResult(null, -1);
            }
            EGUtil.log(TAG, "2. getUserInfoByToken null");
            return;
        }

        // Request user name in facebook
        if (!mLoginSilent) {
            if (mActivity != null) {
                UiUtil.showLoading(mActivity, "Loading");
            }
        }

        EGUtil.log(TAG, "2. getUserInfoByToken token_for_business");

        // Asynchronous /me request. The loading indicator is dismissed on every completion,
        // whether or not a user came back. Without one, the pending action reports its failure,
        // except an auto login, which signs in again.
        GraphRequest.newMeRequest(mToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                EGUtil.log(TAG, "2. getUserInfoByToken requestme ok");

                if (mActivity != null) {
                    UiUtil.dissmissLoading(mActivity);
                }

                // mLastUser is cleared before each response is examined, so a stale user from an
                // earlier call cannot satisfy the checks in the feed or request branch.
                mLastUser = null;
                if (object != null) {
                    EGUtil.log(TAG, "got user info:" + object.toString());
                    mLastUser = new FbUserInfo();
                    // Only the name is stored from /me; the token_for_business value is fetched
                    // separately in the login branch.
                    FbUserInfo.Name = object.optString("name");

                    handleUserInfoByPendingAction();

                } else if(autoLogin && pendingAction==PendingAction.LOGIN){
                    // Retries with the publish_actions permission. That login also reports through
                    // the callback in init, so control comes back into getUserInfoByToken.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                            LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
                        }
                    });
                } else {
                    // mLastUser is null here, so the feed and request branches report -1. The
                    // login branch still makes its second call, and notifyResult then reports -1
                    // because the user is null.
                    handleUserInfoByPendingAction();
                }
            }
        }).executeAsync();
    }

    private void handleUserInfoByPendingAction() {
        EGUtil.log(TAG, "3. handleUserInfoByPendingAction");


        // A second Graph call fetches token_for_business with the current access token. The login
        // callback gets 0 only after both calls succeed with a user, and -1 if this call returns an
        // error or no token_for_business.
        if (pendingAction == PendingAction.LOGIN) {
            Bundle params = new Bundle();
            params.putString("fields", "token_for_business");
            // This call reads the SDK's current token through AccessToken rather than the mToken
            // field.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            EGUtil.log(TAG,"response = " + response.toString());
                            if (response.getError() == null){
                                try {
                                    // Btoken is stored before notifyResult, so the login callback
                                    // can read it through FbUserInfo.
                                    FbUserInfo.Btoken = response.getJSONObject().getString("token_for_business");
                                    notifyResult(mLastUser, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyResult(mLastUser, -1);
                                }
                            } else {
                                notifyResult(mLastUser, -1);
                            }
                        }
                    }
            ).executeAsync();
        } else if (pendingAction == PendingAction.FEED) {

            boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
            // Missing user, missing feed info or an unusable share dialog each end the flow with
            // -1 before any content is built.
            if (mLastUser == null || mFeedInfo == null || !canShow) {

                if (mFeedCallback != null) mFeedCallback.onFeedResult(-1);

                EGUtil.log(TAG, "feed failed. " + mLastUser + "/" + mFeedInfo + "/" + canShow);
                return;
            }

            canShow = ShareDialog.canShow(ShareLinkContent.class);

            if (canShow) {
                EGUtil.log(TAG, "feed can show now");

                // Only the URL goes into the share content; Title, Desc and ImageUrl are logged
                // and nothing more.
                final ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(mFeedInfo.get("Url")));

                EGUtil.log(TAG, " Title=" + mFeedInfo.get("Title"));
                EGUtil.log(TAG, " Desc=" + mFeedInfo.get("Desc"));
                EGUtil.log(TAG, " Url=" + mFeedInfo.get("Url"));
                EGUtil.log(TAG, " ImageUrl=" + mFeedInfo.get("ImageUrl"));

                // The dialog is shown through runOnUiThread because this code runs inside a Graph
                // request callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareDialog.show(contentBuilder.build());
                    }
                });
            }
        } else if (pendingAction == PendingAction.REQUEST){
            // Fails with -1 when /me returned no user or no request info was prepared.
            if (mLastUser == null || mRequestInfo == null) {
                EGUtil.log(TAG, "request failed");
                if (mInviteCallback != null) mInviteCallback.onInviteResut(-1);
                return;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "request dialog now");

                    String to = mRequestInfo.get("ToIds");
                    String actionType = mRequestInfo.get("ActionType");
                    String objectId = mRequestInfo.get("ObjectId");
                    GameRequestContent.Builder builder = new GameRequestContent.Builder();
                    if (to != null) {
                        builder.setTo(to);
                    }
                    if (actionType != null) {
                        // "askfor" maps to ASKFOR and "send" maps to SEND. Any other non-null
                        // value leaves the action type unset, and a null value selects TURN.
                        if (actionType.contentEquals("askfor")) {
                            builder.setActionType(GameRequestContent.ActionType.ASKFOR);
                        } else if (actionType.contentEquals("send")) {
                            builder.setActionType(GameRequestContent.ActionType.SEND);
                        }
                    } else {
                        builder.setActionType(GameRequestContent.ActionType.TURN);
                    }
                    if (objectId != null) {
                        builder.setObjectId(objectId);
                    }
                    // The message comes from the map that request built, and the dialog result
                    // goes to the callback registered in init.
                    builder.setMessage(mRequestInfo.get("Message"));

                    requestDialog.show(builder.build());
                }
            });
        }
    }


    /**
     * Returns true only when a current token exists and its permission set contains
     * "public_profile". A token from the read login in getToken, which asks for public_profile and
     * email, can satisfy this check.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("public_profile");
    }

    /**
     * Stores the user as mLastUser. With a null user, the login callback receives -1 whatever the
     * code.
     */
    private void notifyResult(FbUserInfo user, int code) {
        EGUtil.log(TAG, "notifyResult:" + code + " user:" + user);
        // mLastUser is overwritten even with null, so a failed login clears any earlier user.
        mLastUser = user;
        // The code passed in is ignored here, and a null user always reaches the callback as -1.
        if (user == null) {
            if (mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, -1);
            }
            return;
        }

        EGUtil.log(TAG, "Goet user.code:" + code);
        EGUtil.log(TAG, "Goet user.name:" + FbUserInfo.Name);
        EGUtil.log(TAG, "Goet user.token:" + FbUserInfo.Btoken);

        // Without a registered login callback the result is only logged; feed and request results
        // never come through here.
        if (mLoginCallback != null) {
            EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
            mLoginCallback.onLoginResult(user, code);
        }
    }

    /**
     * Uses mActivity as the logger context, so init or setActivity must have run first.
     */
    public void logEvent(String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(eventName);
    }

    /**
     * log Event
     * @param eventName
     * @param data
     */
    public void logEvent(String eventName, Bundle data){
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(eventName, data);
    }

    public void loggerTutorial() {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent("fb_mobile_tutorial_completion");

    }

    public void loggerLevel(int level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // The level is logged as the event's numeric value to sum, with no parameter bundle.
        logger.logEvent("fb_mobile_level_achieved", level);
    }

    public void logPurchase(double value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

        // BigDecimal.valueOf uses the double's canonical string form, so 0.99 becomes exactly 0.99
        // rather than the long binary expansion that new BigDecimal(0.99) would give.
        BigDecimal decimal = BigDecimal.valueOf(value);

        // The currency is always USD, whatever the value passed in.
        logger.logPurchase(decimal, Currency.getInstance("USD"));
    }
}
