/*
 * Runs Google Play purchases through IabHelper and reports each outcome to the callback held by
 * PayCallOldSep. init reads the key and goods list from PayConfig, then sets up billing on the UI
 * thread, registers a purchases-updated receiver and queries the inventory. Every owned purchase a
 * query returns is consumed, and each finished consume is reported as result 1 or 2 with its point
 * id and stored payStr. pay maps a point id to a product, blocks repeat taps, saves the payStr in
 * the pay_file preferences and launches GpPayActOldSep. It also starts a 20-second poll that keeps
 * re-querying the inventory. init has to run before pay.
 */
package selredex.payment.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrora.fbsdksep.FbApiSep;

import java.util.ArrayList;
import java.util.List;

import selredex.payment.base.PayChannel;
import selredex.config.PayConfig;
import selredex.config.PayConfig.GoodsItem;
import selredex.report.PayLogger;
import selredex.util.ResourceHelper;
import selredex.paysepold.GpPayActOldSep;
import selredex.paysepold.PayCallOldSep;
import selredex.paysepold.util.IabBroadcastReceiver;
import selredex.paysepold.util.IabHelper;
import selredex.paysepold.util.IabResult;
import selredex.paysepold.util.Inventory;
import selredex.paysepold.util.Purchase;

public class GpPayChannel extends PayChannel implements IabBroadcastReceiver.IabBroadcastListener {

	private Activity activity = null;
	/**
	 * 0 until setup reports, 1 after a failed setup, 2 once billing is ready; pay only launches a
	 * purchase at 2.
	 */
	private int setupState = 0;
	// Google Play public key read from the config
	private String publicKey;

	/**
	 * Filled by init; pay and the consume listener search it to map between point id and product
	 * id, so pay before init fails inside its try and reports result 2.
	 */
	private ArrayList<GoodsItem> productItems = null;

	private IabHelper billingHelper;
	/**
	 * Runs after each inventory query, whether from setup, polling or the purchases-updated
	 * broadcast. Every owned purchase is handed to consumePurchase from a new thread, which posts
	 * each consume back to the UI thread.
	 */
	IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null) return;

			if (result.isFailure()) {
				Log.i("PaymentGpPay", "Failed to query inventory: " + result);
				return;
			}
			
			Log.i("PaymentGpPay", "Query inventory was successful.");
			
			final List<Purchase> purchases = inventory.getAllPurchases();
			Log.d("PaymentGpPay", "mpurchases: " + purchases.toString());
	        if (purchases!=null && !purchases.isEmpty()) {
				 new Thread(new Runnable(){
	                    @Override
	                    public void run() {
	                    	try{
	                    		for (final Purchase purchase : purchases) {
			                        consumePurchase(purchase);
			                    }
	                    	}catch(Exception e){
	                    		e.printStackTrace();
	                    	}
	                    }
			 	}).start();
	        }
		}
	};
	
	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		// The sku is looked up in productItems for its point id and price, which stay 0 and empty
		// when no item matches. The payStr that pay stored under that sku in pay_file is read
		// back, or empty if none was stored.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (billingHelper == null) return;
			try{
				int point = 0;
				String price = "";
				String pId = purchase.getSku();
				String payStr="";
				SharedPreferences spf = activity.getSharedPreferences("pay_file",0);
				payStr=spf.getString(pId, "");
				for(int i=0;i<productItems.size();i++){
					if(pId.equals(productItems.get(i).productId)){
						point = Integer.parseInt(productItems.get(i).pointId);
						price = productItems.get(i).price;
						break;
					}
				}
				// A successful consume sends pay log type 2 and the charge event, then result 1; a
				// failed consume gives result 2. Either way the array is the point id and the
				// stored payStr, for example {"5","abc"}, or an empty second element.
				if (result.isSuccess()) {
					try {
						PayLogger.getInstance(activity).sendPayLog(2,point,price,1);
						FbApiSep.chargeSuccess(point,price,"0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(PayCallOldSep.getPaymentCb() !=null){
						if(!"".equals(payStr)){
							PayCallOldSep.getPaymentCb().onPayResult(1,new String[] {String.valueOf(point),payStr});
						}else{
							PayCallOldSep.getPaymentCb().onPayResult(1,new String[] {String.valueOf(point),""});
						}
					}
				}else{		
					if(PayCallOldSep.getPaymentCb() !=null){
						if(!"".equals(payStr)){
							PayCallOldSep.getPaymentCb().onPayResult(2,new String[] {String.valueOf(point),payStr});
						}else{
							PayCallOldSep.getPaymentCb().onPayResult(2,new String[] {String.valueOf(point),""});
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private boolean purchaseInProgress = false;

	@Override
	public boolean init(Activity activity) {
		// Initialize the SDK
		Log.i("PaymentGpPay", "initPay");

		// The key and goods are read synchronously, but helper setup is posted to the UI thread,
		// so init returns true before billing is ready and even when the key is missing.
		this.activity = activity;		
		publicKey = PayConfig.getInstance(activity).getGpKey();
		productItems = PayConfig.getInstance(activity).getGoodsItems();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (publicKey == null || "".equals(publicKey)) {
					ResourceHelper.getInstance().showAlert(activity,"请检查配置文件的gpKey值");
					return;
				}
				billingHelper = new IabHelper(GpPayChannel.this.activity, publicKey);
				billingHelper.enableDebugLogging(true, "PaymentGpPay");
				billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							Log.i("PaymentGpPay", "initPay failed");
							setupState = 1;
							return;
						}else {
							if (billingHelper == null) return;
							Log.i("PaymentGpPay", "initPay success");
							setupState = 2;	
							// Only after a successful setup is a receiver registered, so that
							// purchase-update broadcasts reach receivedBroadcast, and an initial
							// query is run to consume any purchase still owned.
							IabBroadcastReceiver mBroadcastReceiver = new IabBroadcastReceiver(GpPayChannel.this);
					        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					        GpPayChannel.this.activity.registerReceiver(mBroadcastReceiver, broadcastFilter);	
					        try{
					        	billingHelper.queryInventoryAsync(queryInventoryListener);
					        }catch(Exception e){
					        	e.printStackTrace();
					        }
						}
					}
				});
			}
		});

		return true;
	}
	
	private void consumePurchase(final Purchase purchase) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    billingHelper.consumeAsync(purchase, consumeListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	public void pay(Activity activity, Object... params) {
		String pId = "";
		String payStr="";
		String price="";
		if (params != null) {
			// params[0] is parsed outside the try, so a non-numeric point id throws out of pay
			// instead of reporting result 2.
			int point = Integer.parseInt(String.valueOf(params[0]));
			try{			
				// If no item has this point id, pId and price stay empty and the empty id is used
				// as the preferences key below.
				for(int i=0;i<productItems.size();i++){
					if(point==Integer.parseInt(productItems.get(i).pointId)){
						pId=productItems.get(i).productId;
						price = productItems.get(i).price;
						break;
					}
				}
				payStr=String.valueOf(params[1]);
				// subs must be a Boolean in the last slot; PaymentManager passes point id, payStr
				// and subs in that order.
				boolean subs = (Boolean) params[params.length - 1]; // last parameter is subs
				// A second pay within about two seconds of the last accepted one gets result 2 at
				// once. The flag is cleared by the sleeping thread below, not by the purchase
				// finishing.
				if (purchaseInProgress) {				
					if(PayCallOldSep.getPaymentCb() !=null){
						PayCallOldSep.getPaymentCb().onPayResult(2,new String[] {String.valueOf(point),payStr});
					}
					return;
				}
				//保护过程，防止玩家短时间内多次点购买
				purchaseInProgress = true;
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
							purchaseInProgress = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				// The start log and charge event go out before the setup check, so they are sent
				// even when the attempt then fails.
				PayLogger.getInstance(activity).sendPayLog(1,point,price,0);
				FbApiSep.doCharge(point,price,"0");
				Log.d("PaymentGpPay", "初始化" + pId+" "+payStr+" "+ subs);
				final Intent intent = new Intent(activity,GpPayActOldSep.class);
				//存储商品对应的payStr
				SharedPreferences spf = activity.getSharedPreferences("pay_file",0);
				// Both branches store the new payStr only when it is non-empty and differs from
				// the stored one. The latest non-empty payStr per product id is therefore kept,
				// and an empty one never erases it.
				String payStringFir=spf.getString(pId, "");
				if("".equals(payStringFir)){
					if(!payStr.equals(payStringFir)&&!"".equals(payStr)){
						SharedPreferences.Editor editor=spf.edit();
						editor.putString(pId, payStr);
						editor.commit();
					}
					
				}else{
					if(!payStr.equals(payStringFir)&&!"".equals(payStr)){
						SharedPreferences.Editor editor=spf.edit();
						editor.putString(pId, payStr);
						editor.commit();
					}
				}
				// Setup must have succeeded; a missing helper or a state of 0 or 1 reports result
				// 2.
				if (billingHelper == null || setupState != 2) {
					if(PayCallOldSep.getPaymentCb() !=null){
						PayCallOldSep.getPaymentCb().onPayResult(2, new String[] {String.valueOf(point),payStr});
					}
				 return;
				}

				// The helper and current callback are handed to GpPayActOldSep before it starts,
				// and polling begins with the first purchase that gets this far.
				GpPayActOldSep.setPayHelpers(billingHelper,PayCallOldSep.getPaymentCb());
				startPolling();
				if (subs) {
					intent.putExtra("ItemType", "subs");
				}else {
					intent.putExtra("ItemType", "inapp");
				}
				intent.putExtra("point", point);		
				intent.putExtra("productId", pId);
				intent.putExtra("payStr", payStr);
				intent.putExtra("price", price);
				activity.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				if(PayCallOldSep.getPaymentCb() !=null){
					PayCallOldSep.getPaymentCb().onPayResult(2,new String[] {String.valueOf(point),payStr});
				}
			}
		}
	}

	/**
	 * Static and never reset, so at most one polling thread runs per process even when several
	 * channels are created.
	 */
	public static boolean pollingStarted = false;
	// Periodically re-queries the inventory so unconsumed purchases get consumed
	synchronized private void startPolling() {
		if (!pollingStarted) {
			pollingStarted = true;
			new Thread() {
				public void run() {
					while(true){
						try {
							// Every 20 seconds a message 1 is posted; the query itself runs on the
							// handler's thread, not on this one.
							Thread.sleep(20000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pollHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this channel, so
	 * that thread must have a looper and runs each polled query.
	 */
	Handler pollHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				try{
					if (billingHelper != null)
						billingHelper.queryInventoryAsync(queryInventoryListener);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	

	@Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // The null check covers a broadcast arriving before setup or after a missing key. An
            // IabAsyncInProgressException is printed and this query is dropped, and the next poll
            // or broadcast queries again.
            if (billingHelper != null) {
                billingHelper.queryInventoryAsync(queryInventoryListener);
            }
        }catch (IabHelper.IabAsyncInProgressException e) {
        	e.printStackTrace();
        }
    }

}
