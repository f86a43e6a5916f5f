/*
 * Callback that receives a payment result code and its string details.
 */
package selredex.payment;

public interface PayResultCallback {
	public void onPayResult(int resultType, String[] resultString);
}
