// Stands in for the Play Store's in-app billing service (API 3) under Robolectric, bound for IabHelper's intent.
// Unpaid by default: a buy answers user-cancelled (RESPONSE_CODE 1), nothing is owned. A caller may give it a
// purchase to sell on the next buy (sell, then finishBuy closes the purchase screen);
// data is the purchase JSON, signature its base64 SHA1withRSA signature, both made by that caller.
package com.dorrora.host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "StandInBilling";
    private static final List<String[]> owned = new CopyOnWriteArrayList<String[]>(); // {type, data, signature, token}
    private static Application app;
    private static String[] forSale;
    private static Intent buyResult;

    public static void install(Application application) {
        app = application;
        owned.clear();
        forSale = null;
        buyResult = null;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), new StandInBillingService());
    }

    public static void sell(String data, String signature) {
        forSale = new String[] {data, signature};
    }

    // The purchase screen the activity opened closes: its result goes to the activity's onActivityResult.
    public static boolean finishBuy(Activity activity) {
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
        Intent result = buyResult;
        buyResult = null;
        if (request == null || result == null) return false;
        Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
        return true;
    }

    private static String token(String data) {
        try {
            return new JSONObject(data).optString("purchaseToken");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku + " " + type + (forSale == null ? ": user cancelled" : ": sold"));
        Bundle b = new Bundle();
        if (forSale == null) {
            b.putInt("RESPONSE_CODE", 1);
            return b;
        }
        owned.add(new String[] {type, forSale[0], forSale[1], token(forSale[0])});
        buyResult = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", forSale[0]).putExtra("INAPP_DATA_SIGNATURE", forSale[1]);
        forSale = null;
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : owned) {
            if (p[0].equals(type)) {
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Log.i(TAG, "getPurchases " + type + ": " + data.size() + " owned");
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String[] p : owned) {
            if (p[3].equals(purchaseToken) && owned.remove(p)) {
                Log.i(TAG, "consumePurchase " + purchaseToken + ": consumed");
                return 0;
            }
        }
        Log.i(TAG, "consumePurchase " + purchaseToken + ": not owned");
        return 8;
    }
}
