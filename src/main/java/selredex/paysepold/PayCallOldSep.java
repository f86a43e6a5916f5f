/*
 * Static entry points that a game calls to start payments. onCreate stores the game activity and,
 * on its first run, copies the payment manager's callback and starts the payment service. doCharge
 * and offerCharge then check the network on the UI thread. They either report failure at once or
 * pass the tier to PaymentManager.pay, with the last argument false or true. doChargeForString
 * turns a product id into a tier index. All calls share mGameActivity, mResultCb and PayStr, so
 * onCreate must run first.
 */
package selredex.paysepold;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import selredex.payment.PayResultCallback;
import selredex.util.ResourceHelper;

/**
 * 支付调用类（用户调用接口）
 */

public class PayCallOldSep
{
    //数据回调
    private static PayResultCallback mResultCb;
    /**
     * Set inside the runnable that onCreate posts, so a caller off the UI thread may still see
     * null right after onCreate returns.
     */
    private static Activity mGameActivity = null;
    public static String cur_pay_version = "2.0.6";
    /**
     * Holds the last custom string passed to doCharge or offerCharge; overloads that don't set it
     * report whatever an earlier call left.
     */
    public static String PayStr="";
    public static String Paystr = null;
    public static Activity act = null;

    public static void onCreate(Activity context) {
        Log.d("PaymentGpPay", "初始化init");
        final Activity activity = context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mGameActivity = activity;
                // Only the first onCreate copies the callback and starts the payment service;
                // later calls just replace the stored activity.
                if (mResultCb == null) {

                    selredex.payment.manager.PaymentManager.getInstance();
                    // Copies the static field's value at this moment; if it is null here, the
                    // network-failure paths below will throw when they call it.
                    mResultCb = selredex.payment.manager.PaymentManager.unityResultCallback;
                    //初始化支付服务
                    selredex.payment.manager.PaymentManager.getInstance().initPay(activity);
                }

            }
        });
    }

    /**
     *@param point   支付的档位
     */
    public static void doCharge(int point) {
        Log.d("PaymentGpPay", "费用"+point);
        final int pt=point;

        // Without a prior onCreate this returns quietly and no callback is made.
        if (mGameActivity != null) {
            mGameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // With no network, the game gets code 2 with the tier and the stored PayStr,
                    // and nothing is charged.
                    if(!ResourceHelper.isNetworkAvailable(mGameActivity)){
                        Toast.makeText(mGameActivity,"请检查网络后重试！",Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay", "doCharge:"+ResourceHelper.isNetworkAvailable(mGameActivity));
                        mResultCb.onPayResult(2,new String[]{String.valueOf(pt),PayStr});
                    }else{
                        // The last argument is false here and true in offerCharge, which is
                        // documented as the subscription path.
                        selredex.payment.manager.PaymentManager.getInstance().pay(mGameActivity, mResultCb,pt,false);
                    }
                }
            });
        }
    }
    /**
     *
     *@param point   支付的档位
     *@param payStr  自定义信息
     */
    public static void doCharge(int point,String payStr) {
        Log.d("PaymentGpPay", "费用"+point+payStr);
        // Stored statically before delegating, so the network-failure report in doCharge(int) can
        // send it back.
        PayStr=payStr;

        doCharge(point);
    }

    /**
     *
     *@param productId    商品ID，找到对应的档位后按档位支付
     */
    public static void doChargeForString(String productId) {
        Log.d("PaymentGpPay", "费用"+productId);

        // Scans the goods list in order and uses the first matching index as the tier. For
        // example, with goods "a","b","c", "b" calls doCharge(1). When nothing matches, nothing is
        // charged and no callback is made.
        for (int i=0;i<selredex.config.PayConfig.getInstance(mGameActivity).getGoodsItems().size();i++){
            if (productId.equals(selredex.config.PayConfig.getInstance(mGameActivity).getGoodsItems().get(i).productId)){
                doCharge(i);
                break;
            }
        }

    }

    /**
     *
     *@param point   订阅的档数
     *@param payStr  自定义信息
     */
    public static void offerCharge(final int point,String payStr) {
        PayStr=payStr;
        final int pt=point;

        // Unlike doCharge, there is no null check, so calling this before onCreate throws.
        mGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(!ResourceHelper.isNetworkAvailable(mGameActivity)){
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay", "doCharge:"+ResourceHelper.isNetworkAvailable(mGameActivity));
                    mResultCb.onPayResult(2,new String[]{String.valueOf(pt),PayStr});
                }else{
                    selredex.payment.manager.PaymentManager.getInstance().pay(mGameActivity, mResultCb,pt,true);
                }
            }
        });
    }

    /* 返回支付结果回调 */
    public static PayResultCallback getPaymentCb(){
        return mResultCb;
    }
    public static void setHandleName(String handleName) {
        // A null or empty name is rejected with a NullPointerException before the manager's static
        // game-object name is changed.
        if(handleName==null || handleName.equals("")){
            throw new NullPointerException("handle name is null");
        }
        selredex.payment.manager.PaymentManager.gameObjectName = handleName;
    }

    /**
     * Only static members are used, so instances are not created from outside.
     */
    private PayCallOldSep() {

    }

    /**
     * extra is ignored; this behaves exactly like the one-argument onCreate.
     */
    public static void onCreate(Activity context, String extra) {
        Log.d("PaymentGpPay", "初始化init");
        final Activity activity = context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mGameActivity = activity;
                if (mResultCb == null) {

                    selredex.payment.manager.PaymentManager.getInstance();
                    mResultCb = selredex.payment.manager.PaymentManager.unityResultCallback;
                    //初始化支付服务
                    selredex.payment.manager.PaymentManager.getInstance().initPay(activity);
                }
            }
        });
    }

    /**
     *@param point 支付的档位
     */
    public static void doCharge(int point,String payStr,int GameCode) {
        // payStr and GameCode are ignored and PayStr is not updated, so a network failure reports
        // the custom string from an earlier call.
        Log.d("PaymentGpPay", "费用"+point);
        final int pt=point;

        if (mGameActivity != null) {
            mGameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if(!ResourceHelper.isNetworkAvailable(mGameActivity)){
                        Toast.makeText(mGameActivity,"请检查网络后重试！",Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay", "doCharge:"+ResourceHelper.isNetworkAvailable(mGameActivity));
                        mResultCb.onPayResult(2,new String[]{String.valueOf(pt),PayStr});
                    }else{
                        selredex.payment.manager.PaymentManager.getInstance().pay(mGameActivity, mResultCb,pt,false);
                    }
                }
            });
        }
    }
    /**
     *@param point 订阅的档数
     *@param payStr  自定义信息
     */
    public static void offerCharge(final int point,String payStr,int GameCode) {
        // GameCode is ignored; apart from that, this is the same as the two-argument offerCharge.
        PayStr=payStr;
        final int pt=point;

        mGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(!ResourceHelper.isNetworkAvailable(mGameActivity)){
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay", "doCharge:"+ResourceHelper.isNetworkAvailable(mGameActivity));
                    mResultCb.onPayResult(2,new String[]{String.valueOf(pt),PayStr});
                }else{
                    selredex.payment.manager.PaymentManager.getInstance().pay(mGameActivity, mResultCb,pt,true);
                }
            }
        });
    }
    /**
     * extra is ignored; the name is checked and stored just as in setHandleName(String).
     */
    public static void setHandleName(String handleName,String extra) {
        if(handleName==null || handleName.equals("")){
            throw new NullPointerException("handle name is null");
        }
        selredex.payment.manager.PaymentManager.gameObjectName = handleName;
    }

    private PayCallOldSep(Context mContext) {
    }

    public void PayCallOldSepBiz()
    {
        System.out.println("Bonjour tout le monde");

        for(int i=0;i<20;i++)
        {
            System.out.print("aaaa");
        }

        System.out.println();
    }

}
