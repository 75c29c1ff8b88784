// Stand-in for Play Billing's BillingClient (the Play Store's billing service): connects and is
// ready, answers product queries with the ids and type asked, and ends a billing flow without a
// purchase (USER_CANCELED) unless a test has set the next flow's purchase with
// setNextFlowPurchase. Purchases stay owned until consumed or acknowledged. Listeners hear on the
// main thread, as Play Billing calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static Purchase nextPurchase;

    /**
     * For tests: the next billing flow ends in this purchase (Play's original JSON with orderId,
     * purchaseToken, productId, purchaseState 0 purchased or 4 pending; and its signature).
     * Null JSON: the next flow ends without a purchase.
     */
    public static synchronized void setNextFlowPurchase(String originalJson, String signature) throws JSONException {
        nextPurchase = originalJson == null ? null : new Purchase(originalJson, signature);
    }

    private static synchronized Purchase takeNextPurchase() {
        Purchase p = nextPurchase;
        nextPurchase = null;
        return p;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku, params.type));
        post(() -> l.onSkuDetailsResponse(ok(), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = takeNextPurchase();
        if (p == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            p.type = params.skuDetails.getType();
            owned.add(p);
            post(() -> listener.onPurchasesUpdated(ok(), Collections.singletonList(p)));
        }
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) if (p.type.equals(params.productType)) list.add(p);
        }
        post(() -> l.onQueryPurchasesResponse(ok(), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        remove(params.purchaseToken);
        post(() -> l.onConsumeResponse(ok(), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        remove(params.purchaseToken);
        post(() -> l.onAcknowledgePurchaseResponse(ok()));
    }

    private static void remove(String token) {
        synchronized (owned) {
            owned.removeIf(p -> p.getPurchaseToken().equals(token));
        }
    }
}
