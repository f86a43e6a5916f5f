/*
 * Runs one Google Play in-app purchase or subscription in its own activity and reports the outcome
 * through a shared callback. onCreate reads the tier, product id, custom string, price and item
 * type from the launching intent and starts the purchase flow through the static IabHelper. The
 * flow's result comes back in onActivityResult, which hands it to the helper, and the helper then
 * calls purchaseListener. A successful purchase is consumed first, and consumeListener reports the
 * result. setPayHelpers must supply the helper and callback before the activity starts, because
 * every instance reads the same two static fields.
 */
package selredex.paysepold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrora.fbsdksep.FbApiSep;

import selredex.payment.PayResultCallback;
import selredex.report.PayLogger;
import selredex.paysepold.util.IabHelper;
import selredex.paysepold.util.IabResult;
import selredex.paysepold.util.Purchase;

public class GpPayActOldSep extends Activity {
    /**
     * Static, so it is shared by every instance and outlives this activity; purchaseListener and
     * onActivityResult both check it for null.
     */
    private static IabHelper iabHelper = null;

    /**
     * Becomes -1 when the intent has no "point" extra, and is sent back as the first string of
     * every callback array.
     */
    private int chargePoint = 0;//充值的点数
    private String productId = "";//产品ID
    private String payStr = "";//自定义
    private String price ="";//价格
    private String ItemType="";

    private static PayResultCallback resultCallback=null;
    public static void setPayHelpers(IabHelper p_iabHelper,PayResultCallback p_resultCallback){
        GpPayActOldSep.iabHelper=p_iabHelper;
        GpPayActOldSep.resultCallback=p_resultCallback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PaymentGpPay", "onCreate");
        //获取数据
        Intent it = getIntent();
        if (it != null ){

            // Each string extra is null when absent, so payStr null is handled below by sending ""
            // instead.
            chargePoint = it.getIntExtra("point", -1);
            productId = it.getStringExtra("productId");
            payStr = it.getStringExtra("payStr");
            price = it.getStringExtra("price");
            // Only the exact value "subs" selects the subscription flow; a null ItemType makes the
            // equals call below throw, which the catch reports as a failure.
            ItemType = it.getStringExtra("ItemType");

            Log.i("PaymentGpPay", "payment ---->" +chargePoint+"<>"+productId+"<>"+payStr+"<>"+price+"<>"+ItemType);
        }

        // Both flows use request code 10001 and an empty payload; any exception here, including
        // one from a null helper, is reported with code 2 and closes the activity.
        try{
            if (ItemType.equals("subs")){
              iabHelper.launchSubscriptionPurchaseFlow(GpPayActOldSep.this,productId,10001,this.purchaseListener,"");
            }else
              iabHelper.launchPurchaseFlow(GpPayActOldSep.this,productId,10001,this.purchaseListener,"");
        }catch(Exception ex){
            ex.printStackTrace();
            if(resultCallback!=null){
                resultCallback.onPayResult(2,new String[]{String.valueOf(this.chargePoint),payStr});

            }
            this.finish();
        }
    }
    /**
     * 购买回调处理
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener =new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
            Log.i("PaymentGpPay", "result="+result.getResponse()+"|"+ result.getMessage());

            // If the helper was cleared after the flow started, the activity closes without
            // calling the callback.
            if(GpPayActOldSep.iabHelper==null){
                GpPayActOldSep.this.finish();
                return;
            }

            // The failure path logs with a final flag of 0 and reports code 2, using "" when
            // payStr is null or empty.
            if(result.isFailure()){//purchase failed
                Log.i("PaymentGpPay", " onCreate pay fail ");
                PayLogger.getInstance(GpPayActOldSep.this).sendPayLog(2, chargePoint, price, 0);
                if(resultCallback!=null){
                    if (payStr!=null && !("".equals(payStr))){
                        resultCallback.onPayResult(2,new String[]{String.valueOf(chargePoint),payStr});
                    }else{
                        resultCallback.onPayResult(2,new String[]{String.valueOf(chargePoint),""});
                    }
                }
                GpPayActOldSep.this.finish();
            }else if(result.isSuccess()){//purchase success
                //购买成功，消费
                try{
                    // No success is reported yet; the game hears of it only once consumeListener
                    // sees the consume succeed.
                    consumePurchase(info);
                }catch(Exception ex){
                    ex.printStackTrace();
                    // If consuming throws here, the activity closes and the callback is never
                    // called.
                    GpPayActOldSep.this.finish();
                }
            }
        }
    };
    /**
     * 消费回调
     */
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase,  IabResult result) {
            //消费成功，回调给游戏
            if(result.isSuccess()){
                try{
                    Log.i("PaymentGpPay", " onCreate pay success ");
                    PayLogger.getInstance(GpPayActOldSep.this).sendPayLog(2, chargePoint, price, 1);
                    FbApiSep.chargeSuccess(GpPayActOldSep.this.chargePoint, price, "0");
                    if (resultCallback!=null){
                        if(payStr!=null && !("".equals(payStr))){
                            resultCallback.onPayResult(1,new String[]{String.valueOf(chargePoint),payStr});
                        }else{
                            resultCallback.onPayResult(1,new String[]{String.valueOf(chargePoint),""});
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    GpPayActOldSep.this.finish();
                }
            }else if(resultCallback!=null){//消费失败，回调给游戏
                resultCallback.onPayResult(2,new String[]{String.valueOf(chargePoint),payStr!=null?payStr:""});
            }
            // Reached in both branches, so the activity always closes after a consume result.
            GpPayActOldSep.this.finish();
        }
    };
    private void consumePurchase(final Purchase purchase){
        // consumeAsync is posted to the UI thread; its result arrives later in consumeListener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    GpPayActOldSep.this.finish();
                }
                Log.d("PaymentGpPay", "Purchase:" + purchase.toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PaymentGpPay", " onActivityResult");
        if(iabHelper!=null){
            // handleActivityResult returns true when the result belongs to the helper's purchase
            // flow; only other results go to super. When iabHelper is null, the result is dropped
            // and super is not called.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.i("PaymentGpPay", " onActivityResult helper!=null");
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.i("GpPayActOldSepivity", "onActivityResult handled by IABUtil.");
            }
        }
    }

}
