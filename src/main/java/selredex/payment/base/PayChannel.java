package selredex.payment.base;

import android.app.Activity;

/**
 * One payment backend. PaymentManager picks the subclass by the configured channel name.
 */
public abstract class PayChannel {
	/**
	 * @param activity 
	 * @Description 初始化支付
	 * @return boolean
	 */
	public abstract boolean init(Activity activity);

	/**
	 * @param activity 
	 * @param params  pointid,payStr,subs
	 * @Description 支付
	 * @return void
	 */
	public abstract void pay(Activity activity, Object... params);
}
