package selredex.paysepold.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store billing service (API 3): setup, owned purchases, buy flow, consume.
 * Every purchase must carry a valid SHA1withRSA signature for the app's public key, or it is refused.
 */
public class IabHelper {
    static final int OK = 0, BILLING_UNAVAILABLE = 3;
    static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005, UNKNOWN = -1008;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;
    private String tag = "IabHelper";
    private IInAppBillingService service;
    private String asyncOp;
    private int requestCode;
    private String purchaseType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        this.tag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) { service = null; }

            public void onServiceConnected(ComponentName name, IBinder binder) {
                IabResult result;
                try {
                    service = IInAppBillingService.Stub.asInterface(binder);
                    int code = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    result = new IabResult(code, code == OK ? "Setup successful." : "In-app billing v3 not supported.");
                } catch (Exception e) {
                    result = new IabResult(REMOTE_EXCEPTION, "Billing service not usable: " + e);
                }
                log("setup: " + result);
                listener.onIabSetupFinished(result);
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                endAsync(new Runnable() { public void run() { listener.onQueryInventoryFinished(result, inv); } });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) {
        String continuation = null;
        try {
            do {
                Bundle b = service.getPurchases(3, context.getPackageName(), "inapp", continuation);
                int code = responseCode(b);
                if (code != OK) return new IabResult(code, "Error querying owned items.");
                ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < data.size(); i++) {
                    if (!verify(data.get(i), signatures.get(i)))
                        return new IabResult(VERIFICATION_FAILED, "Signature verification failed for owned item " + data.get(i));
                    inv.add(new Purchase("inapp", data.get(i)));
                }
                continuation = b.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null && continuation.length() > 0);
        } catch (Exception e) {
            return new IabResult(REMOTE_EXCEPTION, "Error querying owned items: " + e);
        }
        return new IabResult(OK, "Inventory query successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult r;
                try {
                    int code = service.consumePurchase(3, context.getPackageName(), purchase.token);
                    r = new IabResult(code, (code == OK ? "Consumed " : "Error consuming ") + purchase.sku);
                } catch (Exception e) {
                    r = new IabResult(REMOTE_EXCEPTION, "Error consuming " + purchase.sku + ": " + e);
                }
                final IabResult result = r;
                endAsync(new Runnable() { public void run() { listener.onConsumeFinished(purchase, result); } });
            }
        }).start();
    }

    private synchronized void startAsync(String op) throws IabAsyncInProgressException {
        if (asyncOp != null) throw new IabAsyncInProgressException("Can't start " + op + ": " + asyncOp + " is in progress.");
        asyncOp = op;
    }

    private void endAsync(Runnable delivery) {
        synchronized (this) { asyncOp = null; }
        mainHandler.post(delivery);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, sku, "subs", requestCode, listener, extraData);
    }

    private void launchFlow(Activity act, String sku, String type, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        try {
            Bundle b = service.getBuyIntent(3, context.getPackageName(), sku, type, extraData);
            int code = responseCode(b);
            if (code == OK) {
                this.requestCode = requestCode;
                purchaseType = type;
                purchaseListener = listener;
                PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(code, "Unable to buy " + sku);
        } catch (Exception e) {
            result = new IabResult(REMOTE_EXCEPTION, "Failed to start the purchase flow for " + sku + ": " + e);
        }
        log("purchase flow: " + result);
        listener.onIabPurchaseFinished(result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int code = responseCode(data == null ? null : data.getExtras());
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && code == OK) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                result = new IabResult(VERIFICATION_FAILED, "Signature verification failed for purchase " + json);
            } else try {
                purchase = new Purchase(purchaseType, json);
                result = new IabResult(OK, "Purchase successful.");
            } catch (Exception e) {
                result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data: " + e);
            }
        } else {
            int failure = resultCode == Activity.RESULT_OK ? code : resultCode == Activity.RESULT_CANCELED ? USER_CANCELLED : UNKNOWN;
            result = new IabResult(failure, "Purchase not completed (activity result " + resultCode + ", response " + code + ").");
        }
        log("purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("signature not verified: " + e);
            return false;
        }
    }

    private static int responseCode(Bundle b) {
        if (b == null) return BAD_RESPONSE;
        Object code = b.get("RESPONSE_CODE");
        return code == null ? OK : ((Number) code).intValue();
    }

    private void log(String msg) {
        if (debug) Log.d(tag, msg);
    }
}
