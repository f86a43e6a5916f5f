/*
 * Reports a payment event to a remote endpoint. sendPayLog builds a JSON object on a new
 * background thread. It holds the event type, charge point, price and result, plus channel and
 * game ids from the cgId manifest metadata, the package name, the pay version and the
 * signing-certificate digests. The JSON text is DES-encrypted through DesCrypto and POSTed by
 * postRequest to the URL from ConfigSep. The response is only logged, and every error is
 * swallowed.
 */
package selredex.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixnenix.ConfigSep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import selredex.paysepold.PayCallOldSep;
import selredex.util.DesCrypto;
import selredex.util.SignatureInfo;

public class PayLogger {
	private Context appContext = null;

	private PayLogger(Context mContext) {
		appContext = mContext;
	}

	/**
	 * The lock covers only creating and starting the thread. Each call spawns its own thread, so
	 * sends from different calls can overlap and finish in any order.
	 */
	public synchronized void sendPayLog(final int type, final int chargePoint,final String price,final int result) {
		new Thread() {
			public void run() {
				try {
					JSONObject allJson = new JSONObject();
					allJson.put("type", type);
					allJson.put("chargePoint", chargePoint);
					allJson.put("result", result);
					allJson.put("price", price);
					String cgId = getCgId(appContext);
					// For example, a cgId of "12_34" gives channelId "12" and gameId "34". With
					// "12_34_56", the third part is dropped. Without an underscore, neither field
					// is added.
					if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
						String channelId = cgId.split("_")[0];
						allJson.put("gameId", cgId.split("_")[1]);
						allJson.put("channelId", channelId);
					}

					allJson.put("packageName", appContext.getPackageName());
					allJson.put("payVersion",PayCallOldSep.cur_pay_version);
					// Adds "md5" and "sha1" keys to allJson in place before it is encrypted.
					SignatureInfo.getInstance().putSignatureDigests(appContext,allJson);

					// Encrypts with the fixed DesCrypto.KEY and sends the Base64 text as the raw
					// POST body.
					String encryStr = DesCrypto.encrypt(allJson.toString());
					String response = postRequest(
							ConfigSep.getInstance().getURL_PAY_LOG(), encryStr);
					Log.i("PaymentGpPay", response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns null when the metadata bundle has no cgId key, and "" when lookup throws, for
	 * example if metaData itself is null.
	 */
	public static String getCgId(Context ctx) {

		ApplicationInfo appInfo = null;
		String cgid = "";
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			cgid = metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cgid;
	}

	public static String postRequest(String requestPath,
			String requestMessage) {
		StringBuffer sb = new StringBuffer();
		try {
			// Appends the extra query parameter whether or not the path already has a query. For
			// example, ".../log" becomes ".../log?&adversion=225", and ".../log?a=1" becomes
			// ".../log?a=1&adversion=225".
			if (!requestPath.contains("?")) {
				requestPath += "?";
			}
			requestPath += "&adversion=225";
			URL url = new URL(requestPath);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			// The body is written only for a non-empty message. With no body, the request is still
			// sent as a POST with the output stream unused.
			if (requestMessage != null && !"".equals(requestMessage)) {

				OutputStream os = connection.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os);
				BufferedWriter writetext = new BufferedWriter(osw);
				writetext.write(requestMessage);
				writetext.flush();
				writetext.close();
				osw.close();
				os.close();
			}

			int code = -1;
			code = connection.getResponseCode();

			// Any status other than 200 leaves the buffer empty, so the caller gets "".
			if (code == 200) {
				InputStream is = connection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader buffer = new BufferedReader(isr);

				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line).append(System.getProperty("line.separator"));
				}
				buffer.close();
				isr.close();
				is.close();
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Lines are rejoined with the platform separator and the result is trimmed, so a trailing
		// newline never reaches the caller. On an exception, whatever was read so far is returned.
		return sb.toString().trim();
	}

	public static PayLogger instance = null;

	/**
	 * Like the other singletons here, the first context passed in is kept for every later call.
	 */
	public static PayLogger getInstance(Context mContext) {
		if (instance == null) {
			instance = new PayLogger(mContext);
		}
		return instance;
	}
}
