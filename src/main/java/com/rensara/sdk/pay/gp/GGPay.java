/*
 * Runs Play Billing purchases and restores for one shared instance. onResume builds and connects
 * the client, and on disconnect it retries with growing delays. goPayOrCheck either queries owned
 * subscription or one-time purchases, or takes the buy path: it looks up SKU details for the
 * goodsId in EGSDKMgr's pay info and launches the billing flow. Each purchase found or bought goes
 * through handlePurchase, which picks a game order id and hands it to handlePaid for server
 * verification, then acknowledgement or consumption. mActivity, billingClient, goods_type,
 * purchaselist and mIsPay are shared by all paths, so onResume and goPayOrCheck must run before
 * the others.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One instance is shared by every caller through getInstance, and its listeners write results back
 * into its fields.
 */
public class GGPay {

	public static final int RC_REQUEST = 10086;
	/**
	 * handlePaid sets this true, and destroy keeps the connection open while it is true.
	 */
	private boolean mIsProcessing = false;
	private boolean mIsDestroyed = false;
	private boolean mIsSetup = false;
	Activity mActivity;
	BillingClient billingClient;

	/**
	 * Play order id last handled by purchasesUpdatedListener, starting as "". A repeated update
	 * for the same order is skipped when its id matches this.
	 */
	private String google_order_id = "";

	/**
	 * True when a game order id was saved or found for the purchase, and false when it is verified
	 * with "0".
	 */
	private boolean needRemovePerfence = false;


	private static final String TAG = "==GGPay==";
	private static GGPay mGGPay = null;

	private static String base64EncodedPublicKey;

	/**
	 * Written by handlePaid's background thread, and read by handlePaid when it returns.
	 */
	private boolean egServerHandled;

	/**
	 * Last purchase list from a query or a purchase update. The consume and acknowledge listeners
	 * walk it to remove saved order mappings.
	 */
	public List<Purchase> purchaselist ;


	/**
	 * Mode passed to goPayOrCheck: "subs", "inapp" or "pay". handlePurchase uses the live pay-info
	 * order id only in "pay" mode.
	 */
	private String mIsPay;
	/**
	 * Reconnect backoff: each retry waits nowindex × intervalTime, and each disconnect doubles
	 * nowindex. nowindex starts at 1, so the first disconnect sets intervalTime to 5000 and delays
	 * run 5 s, 10 s, 20 s, 40 s. A finished setup resets both indexes to 1.
	 */
	public int beforindex = 1;
	public int nowindex =1;
	public long intervalTime = 10000L;

	/**
	 * GET endpoint that receives eg_order_id, google_order_id and app_id after a purchased update.
	 */
	public final static String PUT_EGORDER_GOOGLE_ORDER = "https://gserver.example/api/order/get";

	private String goods_id;
	/**
	 * "subs" makes handlePaid acknowledge the purchase, and any other value makes it consume. The
	 * query loops and checkGoodsIdToGoogle overwrite it, so the last writer wins.
	 */
	private String goods_type;

	/**
	 * Set from querySkuDetailsAsync only when that call returned at least one entry.
	 */
	private List<SkuDetails> skuDetailsList ;

	/**
	 * Role data sent with each server verification. While it is null, handlePurchase defers
	 * purchases that have no saved order id.
	 */
	Map<String, String> mroleMessage;

	/**
	 * Creates the instance lazily on first use; mGGPay is the same object that listeners reach
	 * through this.
	 */
	public static GGPay getInstance() {
		if (mGGPay == null) {
			mGGPay = new GGPay();
		}
		return mGGPay;
	}

	/**
	 * Receives 2 when the subscription query gives a null result or a null list. It receives 0
	 * when a list arrives, even an empty one.
	 */
	private EGSDK.GoogleSubsCallback mGoogleSubsCallback;


	/**
	 * Returns silently when the client is not ready, and then no callback fires. Each owned
	 * subscription goes to handlePurchase with goods_type "subs".
	 */
	public void checkSubsPurchases() {
		if (!billingClient.isReady()) {
			return;
		}
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.SkuType.SUBS)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,

														 List<Purchase> purchaselist) {
						if (billingResult == null) {
							Log.i(TAG, "queryPurchases: null subs purchase result");
							if (mGoogleSubsCallback != null) {
								mGoogleSubsCallback.onGoogleSubsCallback(2);
							}
						} else if (purchaselist == null) {
							Log.i(TAG, "queryPurchases: null subs purchase list");
							if (mGoogleSubsCallback != null) {
								mGoogleSubsCallback.onGoogleSubsCallback(2);
							}
						} else {
							Log.d(TAG, "没被消耗的订阅的物品的长度：" + purchaselist.size() + "-------" + purchaselist.toString());
							if (mGoogleSubsCallback != null) {
								// The callback fires with 0 before any purchase is verified, so 0
								// means the query succeeded, not that delivery succeeded.
								mGoogleSubsCallback.onGoogleSubsCallback(0);
							}
							// Kept so the acknowledge listener can later remove the saved mappings
							// for these purchases.
							GGPay.this.purchaselist = purchaselist;
							for (Purchase purchase : purchaselist) {
								//订阅 goods_type是subs
								goods_type = "subs";
								handlePurchase(purchase);
							}
						}
					}
				});
	}


	/**
	 * Posts the query to the UI thread and reports nothing to the subscription callback. Every
	 * returned purchase is handled with goods_type "inapp".
	 */
	public void checkInappPurchases(){
		if (!billingClient.isReady()) {
			return;
		}
		EGUtil.log(TAG, "链接成功 开始拉取.");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				billingClient.queryPurchasesAsync(
						QueryPurchasesParams.newBuilder()
								.setProductType(BillingClient.SkuType.INAPP)
								.build(),
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult,
																 List<Purchase> purchaselist) {
								if (billingResult == null) {
									Log.i(TAG, "queryPurchases: null purchase result");
								} else if (purchaselist == null) {
									Log.i(TAG, "queryPurchases: null purchase list");
								} else {
									Log.d(TAG, "没被消耗的物品的长度：" + purchaselist.size() + "-------" + purchaselist.toString());
									GGPay.this.purchaselist = purchaselist;
									for (Purchase purchase : purchaselist) {
										//一次性 goods_type是inapp
										goods_type = "inapp";
										handlePurchase(purchase);
									}
								}

							}
						});


			}
		});
	}


	/**
	 * mActivity is replaced even when the client is not ready and the call returns early. An isPay
	 * value other than the three cases does nothing.
	 */
	public void goPayOrCheck(Activity activity ,String isPay){
		this.mActivity = activity;
		mIsPay = isPay;
		if (!billingClient.isReady()) {
			return;
		}

		EGUtil.log(TAG,"已经链接过了");
        switch (mIsPay) {
            case BillingClient.SkuType.SUBS://订阅查询
                checkSubsPurchases();
                break;
            case BillingClient.SkuType.INAPP:
				checkInappPurchases();
                break;
			case "pay":
				checkGoodsIdToGoogle();
				break;
        }
	}


	/**
	 * While mIsProcessing is true the connection is kept. Otherwise the client is ended and set to
	 * null, so the next onResume builds a new one.
	 */
	public void destroy() {
		mIsDestroyed = true;
		if (mIsProcessing) {
			Log.d(TAG, "skip destroy when processing pay result");
			return;
		}
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	/**
	 * pay：  步骤1.验证有没传商品id
	 *
	 */
	public void checkGoodsIdToGoogle(){
		// Needs goodsId, goods_type and order_id in EGSDKMgr's pay info. Only goods_type "subs"
		// queries subscriptions; any other value queries one-time items.
		List<String> skuList = new ArrayList<>();
		String goodsId = EGSDKMgr.getInstance().mPayInfo.get("goodsId");
		goods_type = EGSDKMgr.getInstance().mPayInfo.get("goods_type");
		skuList.add(goodsId);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		if (goods_type.equals("subs")){//订阅
			params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		}else {//一次性商品
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		}
		// The loading view stays up until the SKU callback dismisses it.
		UiUtil.showLoading(mActivity);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						UiUtil.dissmissLoading(mActivity);
						EGUtil.log(TAG,"获取商品返回码和数据:"+billingResult.getResponseCode()+"--------"+billingResult.getDebugMessage());
						// Process the result.
						if (billingResult.getResponseCode()==BillingResponseCode.OK && skuDetailsList.size()>0){
							EGUtil.log(TAG,"checkOwnedProducts请求数据长度:----"+skuDetailsList.size());
							EGUtil.log(TAG,"checkOwnedProducts请求数据:-----"+skuDetailsList.toString());
							// Written through the singleton so that pay, which reads the field on
							// this same object, sees the list.
							mGGPay.skuDetailsList = skuDetailsList;
							pay(EGSDKMgr.getInstance().mPayInfo.get("order_id"));

						}else {
							// An error code or an empty detail list shows a failure toast and
							// reports final result 2.
							UiUtil.showToast(mActivity,mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));

							//ui反馈
							EGSDKMgr.getInstance().notifyPayFinalResult(2);
						}
					}
				});
	}


	/**
	 * pay： 步骤2
	 */
	public void pay(String order_id) {
		// Returns before the backup timer is armed and reports no final result.
		if (!this.billingClient.isReady()) {
			//未安装google账号
			UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_string_gp_no_account_tip_message", "string", mActivity.getPackageName())));
			return;
		}
		try {

			SkuDetails details;
			//规避手机搜索到多个商品 我们只处理一个商品
			if (skuDetailsList == null || skuDetailsList.size() > 1) {
				return;
			}
			details = skuDetailsList.get(0);
			EGUtil.log(TAG,"支付类型:"+details.getType());
			// On a device without subscription support, the subscription flow ends with a toast
			// and result 2.
			if (details.getType().equals(BillingClient.SkuType.SUBS)) {//订阅
				if (billingClient
						.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) //查看版本是否支持
						.getResponseCode() != BillingResponseCode.OK) {
					UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_phone_not_support_subscriptions", "string", mActivity.getPackageName())));
					//ui反馈
					EGSDKMgr.getInstance().notifyPayFinalResult(2);
					return;
				}
			}

			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(details).build();
			EGUtil.log(TAG,"调起支付:");
			BillingResult billingResult = billingClient.launchBillingFlow(this.mActivity, flowParams);
			String msg = billingResult.getDebugMessage();
			int code = billingResult.getResponseCode();
			EGUtil.log(TAG,"调起支付的网络返回数据code--和msg:"+code+"---------"+msg);
			// Only a failed launch is reported here; the outcome of a launched flow arrives in
			// purchasesUpdatedListener.
			if (code != BillingResponseCode.OK) {
				//ui反馈
				EGSDKMgr.getInstance().notifyPayFinalResult(2);
			}
		}catch (Exception e){

		}
		//开始备份延迟
		handler.sendEmptyMessageDelayed(102,300000);//5分钟
        // Message 102 fires 300000 ms (5 min) after launch, and beginflag lets the handler keep
        // resending every 30 s. A purchased update clears beginflag, which stops the repeats even
        // though 102 still fires.
        beginflag=true;
	}



	/**
	 * Registered on the client in onResume and receives the outcome of every launched flow.
	 */
	public PurchasesUpdatedListener purchasesUpdatedListener  = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			UiUtil.dissmissLoading(mActivity);
			String msg = billingResult.getDebugMessage();
			int code = billingResult.getResponseCode();
			EGUtil.log(TAG,"支付回调返回数据code--和msg:"+code+"---------"+msg);
			if (billingResult.getResponseCode() == BillingResponseCode.OK){//表示支付成功
				if (purchases!=null && purchases.size()>0){
					//Handle <, =, or > 1 purchases. Each purchase has different orderId, which can be retrieved via purchase.getOrderId().
					EGUtil.log(TAG,"purchases的长度----"+purchases.size());
					GGPay.this.purchaselist = purchases;
					for(Purchase purchase: purchases){
						// Only PURCHASED items with a new order id are verified. The id is
						// recorded after handlePurchase, so a second update for the same order is
						// dropped.
						if (purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
							if (!purchase.getOrderId().equals(google_order_id)){//解决回调多发问题
								handlePurchase(purchase);
								//获取google的订单号，以备部分角色属性设置超时
								google_order_id = purchase.getOrderId();
								// Stops the handler's resend chain, because the purchase arrived
								// through the normal callback.
								beginflag=false;//关闭备份
                                //上传谷歌订单号
								EGTurAsyncTask.runAsyncParallel(new Runnable() {
									@Override
									public void run() {
								EGSDKImpl.getInstance().getContext();
								EGSDKImpl.getInstance().getUserInfo();
								Map mPayInfo = EGSDKMgr.getInstance().mPayInfo;

								Map map = new HashMap();
								map.put("eg_order_id", mPayInfo.get("order_id"));
								map.put("google_order_id", google_order_id);
								map.put("app_id", EGSDKImpl.getInstance().getAppId());

								String testGetGongKey = EGHttpUtil.pingGetUrl(PUT_EGORDER_GOOGLE_ORDER, map);
								EGUtil.log(TAG, "PUT_EGORDER_GOOGLE_ORDER--- " + PUT_EGORDER_GOOGLE_ORDER + "--- " + EGHttpUtil.get(testGetGongKey));
									}
								});
							}
						}else if (purchase.getPurchaseState()==Purchase.PurchaseState.PENDING){
							//如果初始支付请也先存储订单号，等待恢复购买时再处理，发放物品
							Map<String,String> mPayInfo= EGSDKMgr.getInstance().mPayInfo;
							// For a pending purchase, the Play order id is mapped to the game
							// order id in "save_order". This lets a later query resume
							// verification through the saved-mapping branch of handlePurchase.
							if (mPayInfo!=null){
								if (mPayInfo.containsKey("order_id")){
									String string = EGSDKMgr.getInstance().mPayInfo.get("order_id");
									EGPreference.saveByPref(mActivity,purchase.getOrderId(),string,"save_order");
								}
							}
						}
					}

				}
			}else if(billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {//重复持有
				// Here final result 2 means failure, 1 means the user cancelled, and the consume
				// or acknowledge listeners report 0 for success.
				UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed_own", "string", mActivity.getPackageName())));
				//ui反馈
				EGSDKMgr.getInstance().notifyPayFinalResult(2);
			}else if(billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {//用户取消了购买
				EGSDKMgr.getInstance().notifyPayFinalResult(1);
			}else {
				UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
				//ui反馈
				EGSDKMgr.getInstance().notifyPayFinalResult(2);
			}

		}
	};


	/**
	 * The game order id comes from one of three places. In "pay" mode with a non-empty order_id in
	 * the pay info, it saves that id under the Play order id and verifies with it. Otherwise it
	 * verifies with a saved id when one exists, returns early when there is none and no role data,
	 * and verifies with "0" when there is role data.
	 */
	public void handlePurchase(Purchase purchase) {

		EGUtil.log(TAG,"purchases----"+purchase.toString());
		EGUtil.log(TAG,"purchasesjson----"+purchase.getOriginalJson());
		EGUtil.log(TAG,"id------"+purchase.getOrderId());
		EGUtil.log(TAG,"sku------"+purchase.getSkus());
		EGUtil.log(TAG,"DeveloperPayload------"+purchase.getDeveloperPayload());
		EGUtil.log(TAG,"packagename------"+purchase.getPackageName());
		EGUtil.log(TAG,"token------"+purchase.getPurchaseToken());
		EGUtil.log(TAG,"Signature------"+purchase.getSignature());

		String eg_order_id;
		Map mPayInfo = EGSDKMgr.getInstance().mPayInfo;
		if (mPayInfo!=null){
			EGUtil.log(TAG,"支付结果处理：mPayInfo的数据:---"+mPayInfo.toString());
		}
		if (mPayInfo!= null && mPayInfo.containsKey("order_id")&&!TextUtils.isEmpty((String)mPayInfo.get("order_id"))&& mIsPay.equals("pay")){

			String string = EGSDKMgr.getInstance().mPayInfo.get("order_id");
			EGPreference.saveByPref(mActivity,purchase.getOrderId(),string,"save_order");
			needRemovePerfence = true;

			eg_order_id = EGSDKMgr.getInstance().mPayInfo.get("order_id");
			handlePaid(purchase,eg_order_id);
		} else {

			// The lookup returns "" when no mapping exists for this Play order id.
			String orderId = EGPreference.getStrByPref(mActivity, purchase.getOrderId(), "", "save_order");
			if (TextUtils.isEmpty(orderId)){
				// 本地没有保存过该订单的订单号
				if (mroleMessage == null){
					// 需要等待角色信息设置后再验单
					return;
				}else {
					needRemovePerfence = false;
					handlePaid(purchase,"0");
				}
			}else {
				needRemovePerfence = true;
				//这里就执行相关的验单啦
				handlePaid(purchase,orderId);
			}
		}
	}

	/**
	 * Always returns false; billing results come through purchasesUpdatedListener, not
	 * onActivityResult.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}


	/**
	 * The client is built once and reused, with pending purchases enabled. Connecting only when
	 * not ready avoids a second startConnection, and setup is reported to
	 * billingClientStateListener.
	 */
	public void onResume(Activity activity){
		this.mActivity = activity;
		if (this.billingClient == null) {
			this.billingClient = BillingClient.newBuilder(activity)
					.enablePendingPurchases() // Not used for subscriptions.
					.setListener(purchasesUpdatedListener)
					.build();
		}

		if (!billingClient.isReady()) {
			EGUtil.log(TAG,"建立链接");
			billingClient.startConnection(billingClientStateListener);
		}
	}


	/**
	 * A call within 1000 ms of the previous call is ignored, but beforeTime still moves. With taps
	 * at 0, 500 and 1200 ms, only the first runs, because each later gap is under 1000 ms. A run
	 * requests an order id with "1".
	 */
	public void payGoogleGetOrder(Activity activity) {
		long nowTime = System.currentTimeMillis();
		if ((nowTime-beforeTime)>=1000){
			this.mActivity = activity;
			UiUtil.showLoading(
					this.mActivity,
					this.mActivity
							.getResources()
							.getString(
									this.mActivity.getResources().getIdentifier("eg_string_user_login_loading", "string", this.mActivity.getPackageName())
							)
			);
			NetWorkMgr.getInstance().doGetPurchaseOrderId("1",callback);
		}
		beforeTime = nowTime;
	}

	long beforeTime = 0;
	//请求订单的回调
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
			EGUtil.log(TAG,"请求订单返回数据："+result.result);
			UiUtil.dissmissLoading(mActivity);
			if (stateCode == 0){
				Map payInfo = EGSDKMgr.getInstance().mPayInfo;
				payInfo.put("order_id", result.result);
				Log.d(TAG,"order_id的数据："+payInfo.get("order_id"));
				Log.d(TAG,"goods_id的数据："+payInfo.get("goodsId"));
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GGPay.getInstance().goPayOrCheck(mActivity,"pay");
					}
				});
			}else {
				UiUtil.showToast(mActivity,StateCodeUtil.getStringByCode(mActivity,stateCode));
			}
		}
	};


	//BillingClientStateListener 使用observer模式实现，链接情况err主动告诉我们
	public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			// Resets the backoff whatever the setup response code was.
			nowindex = 1;
			beforindex = 1;
			EGUtil.log(TAG,"链接成功Setup finished.");
		}

			@Override
		public void onBillingServiceDisconnected() {
			// With no activity there is no UI thread to schedule on, so no retry is made.
			if (mActivity == null){
				return;
			}
			EGUtil.log(TAG,"Problem setting up In-app Billing: ");
			// Caps the multiplier, so with a 5000 ms interval no retry waits more than 8640 × 5000
			// ms (12 hours).
			if (nowindex>8640){
				nowindex = 8640;
			}
			if(nowindex <= 5) {
				intervalTime = 5000;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Handler is created inside runOnUiThread so it binds to the main Looper.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Readiness is checked again when the delay ends, because another path
							// may have reconnected in the meantime.
							boolean success = billingClient.isReady();
							if(!success){
								EGUtil.log(TAG,"建立链接");
								billingClient.startConnection(billingClientStateListener);
							}
						}
					},nowindex*intervalTime);
				}
			});

			//重连间隔逐次翻倍
			beforindex = nowindex;
			// beforindex now holds the old value, so nowindex doubles: 1 becomes 2, then 4, then
			// 8.
			nowindex = beforindex + nowindex;

		}
	};



	/**
	 * Only stores the map; purchases deferred earlier are handled on a later query.
	 */
	public void setRoleMessage(Map<String,String> setMessage) {
		this.mroleMessage = setMessage;
	}


	/**
	 * Returns false for a null purchase. Otherwise server verification runs on a new thread,
	 * because that call does network work that must stay off the UI thread.
	 */
	private boolean handlePaid(final Purchase purchase, String eg_order_id) {
		if (purchase == null) return  false;
		mIsProcessing = true;

		Log.d(TAG,"开始消耗");
        Log.d(TAG,"Acknowledged的值："+"--"+purchase.isAcknowledged());
		new Thread(new Runnable() {
			@Override
			public void run() {
				//可以让服务器发放物品
				egServerHandled = NetWorkMgr.getInstance().handleGGPayByServer(purchase, GGPay.this.mroleMessage, eg_order_id, mActivity);
				// Success releases the purchase to Play; failure reports result 2 and leaves the
				// purchase unacknowledged or unconsumed.
				if (egServerHandled) {
					//订阅确认，普通商品消耗
					if (goods_type.equals("subs")) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, macknowledgePurchaseResponseListener);
					} else {
						ConsumeParams consumeParams =
								ConsumeParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						billingClient.consumeAsync(consumeParams, consumeResponseListener);
					}
				} else {
					EGUtil.log(TAG,"我们的验单告诉我们验单失败！");
					//ui反馈
					EGSDKMgr.getInstance().notifyPayFinalResult(2);
				}
				mIsProcessing = false;
				Log.d(TAG,"开始消耗--------同步后");
			}
		}).start();

		mIsProcessing = false;

		// The thread has only been started at this point, so the value can come from an earlier
		// verification. The callers shown ignore it.
		return egServerHandled;
	}




	/**
	 * Called by consumeAsync for one-time items. A failure is only logged, and no final result is
	 * reported for it.
	 */
	ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
			String msg = billingResult.getDebugMessage();
			int code = billingResult.getResponseCode();
			EGUtil.log(TAG,"onConsumeResponse返回数据code--和msg:"+code+"---------"+msg);
			if (billingResult.getResponseCode() == BillingResponseCode.OK){
				Log.d(TAG,"---->  Consumption success");

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This clears the saved mapping for every purchase in the last queried or bought
						// list, not only for the token just consumed. Removals are spaced i × 1000
						// ms apart: with three purchases they run at 0, 1000 and 2000 ms.
						if (purchaselist!=null){
							if (purchaselist.size()>0){
								for (int i = 0;i<purchaselist.size();i++){
									Purchase purchase = purchaselist.get(i);
									EGPreference.getStrByPref(mActivity, purchase.getOrderId(), "0", "save_order");
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											//删除本地保存的订单号
											EGPreference.removeKeyByPref(mActivity,"save_order",purchase.getOrderId());

										}
									},i*1000);
								}
								//通知支付成功
								EGSDKMgr.getInstance().notifyPayFinalResult(0);
							}
						}
					}
				});
			}
			else{
				Log.d(TAG,"Consumption fail");
			}
			Log.d(TAG,"End consumption flow.");
		}
	};


	/**
	 * Does the same job as consumeResponseListener, but for subscriptions acknowledged in
	 * handlePaid.
	 */
	AcknowledgePurchaseResponseListener macknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			String msg = billingResult.getDebugMessage();
			int code = billingResult.getResponseCode();
			EGUtil.log(TAG,"onAcknowledgePurchaseResponse返回数据code--和msg:"+code+"---------"+msg);
			if (billingResult.getResponseCode() == BillingResponseCode.OK){
				Log.d(TAG,"---->  AcknowledgePurchaseResponseListener success");

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty or null purchaselist skips both the cleanup and the success
						// notice.
						if (purchaselist!=null){
							if (purchaselist.size()>0){
								for (int i = 0;i<purchaselist.size();i++){
									Purchase purchase = purchaselist.get(i);
									EGPreference.getStrByPref(mActivity, purchase.getOrderId(), "0", "save_order");
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											//删除本地保存的订单号
											EGPreference.removeKeyByPref(mActivity,"save_order",purchase.getOrderId());

										}
									},i*1000);
								}
								//通知支付成功
								EGSDKMgr.getInstance().notifyPayFinalResult(0);
							}
						}
					}
				});
			}
			else{
				Log.d(TAG,"AcknowledgePurchaseResponseListener fail");
			}
			Log.d(TAG,"End AcknowledgePurchaseResponseListener flow.");
		}
	};

    /**
     * Used only by checkSubsPurchases.
     */
    public void setmGoogleSubsCallback(EGSDK.GoogleSubsCallback mGoogleSubsCallback) {
        this.mGoogleSubsCallback = mGoogleSubsCallback;
    }

    /**
     * Counts the 100 messages handled while beginflag is true; 102 resets it to 0.
     */
    private int flag = 0;
    private boolean beginflag = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The five-minute backup sends a fixed role map to EGSDK.setRoleMessage and starts the
            // 30 s chain.
            if (msg.what == 102){//支付回调备份
                flag = 0;
                //之后每30秒重发一次
                handler.sendEmptyMessageDelayed(100, 30*1000);
                TreeMap<String, String> roleMap = new TreeMap<>();
                //测试数据
                roleMap.put("role_id", "111111");
                roleMap.put("server_id", "0");
                roleMap.put("role_name", "damu");
                roleMap.put("role_level", "2");
                EGSDK.getInstance().setRoleMessage(roleMap);
            }
            if (msg.what == 100){
                // While beginflag stays true, flag values 0 to 4 each resend and reschedule. The
                // chain stops at flag 5, which gives six sends in all: at 5:00, 5:30, 6:00, 6:30,
                // 7:00 and 7:30. If beginflag is false when a 100 arrives, nothing is rescheduled
                // and the chain ends.
                if (beginflag){
                    //最多发送5次
                    if (flag<5){
                        //允许发送数据
                        TreeMap<String, String> roleMap = new TreeMap<>();
                        //测试数据
                        roleMap.put("role_id", "111111");
                        roleMap.put("server_id", "0");
                        roleMap.put("role_name", "damu");
                        roleMap.put("role_level", "2");
                        EGSDK.getInstance().setRoleMessage(roleMap);
                        handler.sendEmptyMessageDelayed(100, 30*1000);
                    }else {
                        handler.removeMessages(100);
                    }
                    flag++;
                }
            }
        }
    };


}
