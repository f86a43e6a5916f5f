/*
 * A process-wide helper that reads the packed pay-config asset as one string, checks for an active
 * network, and shows a warning dialog on the UI thread. Reading and alerting work together: a
 * missing asset triggers an alert and returns null, which the config parsing then passes on as a
 * failure.
 */
package selredex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceHelper {

	private ResourceHelper() {
	}

	private static ResourceHelper instance = null;

	/**
	 * Lazily created without synchronization. The helper holds no per-call state except the last
	 * dialog.
	 */
	public static ResourceHelper getInstance() {
		if (instance == null) {
			instance = new ResourceHelper();
		}
		return instance;
	}

	/**
	 * 读Config配置的内容
	 */
	public String readConfigFile(Context mContext) {
		String configStr = null;
		String filePathName = "226_04_pay_config";
		// try-with-resources closes the asset stream even if reading fails.
		try (InputStream is = mContext.getAssets().open(filePathName)) {
			configStr = readStream(is);
		} catch (Exception e) {
			// showAlert casts this context to Activity, so this path requires an Activity context.
			showAlert(mContext, "请检查" + filePathName + "文件是否存在");
			configStr = null;
		}
		return configStr;
	}

	private String readStream(InputStream is) throws Exception {
		String line = "";
		String total = "";
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		StringBuffer buffer = new StringBuffer("");
		// readLine strips line breaks and the lines are joined with nothing between them. For
		// example, "AB\nCD" is returned as "ABCD", which keeps multi-line hex content parseable as
		// one run.
		while ((line = br.readLine()) != null) {
			buffer.append(line);
		}
		total = buffer.toString();
		return total;
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when any
	 * exception occurs, such as a missing connectivity service.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	private AlertDialog dialog;

	/**
	 * 显示提示
	 */
	public void showAlert(final Context context, final String message) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread through the Activity cast above. A non-Activity context
				// throws ClassCastException in the caller before anything is queued.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("警告");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Each call replaces the stored dialog. Earlier dialogs stay on screen but are no
				// longer referenced.
				dialog = builder.create();
				dialog.show();
			}
		});
	}
}
