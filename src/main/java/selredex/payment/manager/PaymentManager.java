/*
 * Picks the payment channel named by the PayConfig Channel value and forwards initialization and
 * purchases to it. Only the value GP creates a channel, a GpPayChannel. Two static callbacks turn
 * a result into a comma-joined string: one forwards it to Unity and the other only logs it. pay
 * falls back to reporting failure through its own callback when no channel exists or the channel
 * throws.
 */
package selredex.payment.manager;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import selredex.payment.PayResultCallback;
import selredex.payment.base.PayChannel;
import selredex.payment.gp.GpPayChannel;
import selredex.config.PayConfig;
import selredex.util.ResourceHelper;
import selredex.paysepold.PayCallOldSep;

// 此管理类主要负责根据配置来调用不同渠道支付类
public class PaymentManager {

	private static PaymentManager instance = null;
	public static String gameObjectName;
	private PayChannel channel = null;
	@SuppressWarnings("unused")
	private PayChannel pendingChannel = null;
	/**
	 * Joins the code and each string with commas, so 1 with {"3","abc"} gives 1,3,abc. It sends
	 * the string to handleResult on both gameObjectName and JavaInterface, only when
	 * gameObjectName is non-empty.
	 */
	public static PayResultCallback unityResultCallback = new PayResultCallback() {
		public void onPayResult(int resultType, String[] resultString) {
			Log.e("PaymentGpPay", " unity payresult");
			String result = resultType + "";
			if (resultString != null && resultString.length > 0) {
				for (int i = 0; i < resultString.length; i++)
					result += "," + resultString[i];
			}
			Log.i("PaymentGpPay", "result is " + result);
			if (gameObjectName != null && !gameObjectName.equals("")) {
				UnityPlayer.UnitySendMessage(gameObjectName, "handleResult",
						result);
				UnityPlayer.UnitySendMessage("JavaInterface", "handleResult",
						result);
			}
		}
	};
	/**
	 * Builds and logs the same string but sends nothing to Unity.
	 */
	public static PayResultCallback silentResultCallback = new PayResultCallback() {
		public void onPayResult(int resultType, String[] resultString) {
			Log.e("PaymentGpPay", " unity payresult");
			String result = resultType + "";
			if (resultString != null && resultString.length > 0) {
				for (int i = 0; i < resultString.length; i++)
					result += "," + resultString[i];
			}
			Log.i("PaymentGpPay", "result is " + result);
			if (gameObjectName != null && !gameObjectName.equals("")) {
			}
		}
	};
	@SuppressWarnings("unused")
	private static PaymentManager spareInstance = null;

	private PaymentManager() {
	}

	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	/**
	 * @param activity 
	 * @Description 初始化配置渠道的支付平台
	 * @return void
	 */
	public void initPay(Activity activity) {
		Log.d("PaymentGpPay", "游戏界面初始化计费");
		try {
			String channel = PayConfig.getInstance(activity).getChannel();
			if (channel == null || "".equals(channel)) {
				ResourceHelper.getInstance().showAlert(activity,
						"请确认配置文件Channel值");
				return;
			}
			// Any value other than GP leaves the channel as it was, which is null on the first
			// call, so pay then reports failure. Each call with GP builds and initializes a new
			// GpPayChannel.
			if (channel.equals("GP")) {
				this.channel = new GpPayChannel();
			}
			if (this.channel != null) {
				this.channel.init(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 * @param callback
	 * @Description 支付
	 * @return void
	 */
	public void pay(Activity activity, PayResultCallback callback,
			int pointId, boolean subs) {
		try {
			if (channel != null) {
				// The callback argument is not passed on; the channel reports through
				// PayCallOldSep.getPaymentCb(). PayCallOldSep.PayStr is read at call time as the
				// payStr.
				channel.pay(activity, pointId, PayCallOldSep.PayStr, subs);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when there is no channel or the channel threw; reports result 2 with the point
		// id and current PayStr. A null callback throws here.
		callback.onPayResult(2,
				new String[] { String.valueOf(pointId),PayCallOldSep.PayStr });
	}
}
