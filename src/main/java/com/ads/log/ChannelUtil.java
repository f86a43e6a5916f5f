/*
 * Keeps queued ad log entries as one JSON array string in private SharedPreferences and uploads
 * them from a background thread. addLog appends an entry and, on its first call, starts a
 * LogFlushTimer whose flush callback calls uploadLogs. uploadLogs posts the stored array with
 * channel, package and device details, and on status 1 drops only the entries it sent. Both
 * methods lock the singleton, and the uploading flag stops a second upload thread from starting
 * while one runs.
 */
package com.ads.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ads.AdController;
import com.ixnenix.ConfigSep;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelUtil {
	/**
	 * Created lazily by getInstance, which keeps the context passed on the first call.
	 */
	public static ChannelUtil instance = null;
	private SharedPreferences prefs = null;
	private Context appContext = null;
	private LogFlushTimer flushTimer = null;
	/**
	 * Set by uploadLogs and cleared by the upload thread, so it is read and written across
	 * threads.
	 */
	private volatile boolean uploading = false;
	
	private ChannelUtil(Context context) {
		prefs = context.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		appContext = context;
	}
	
	public static ChannelUtil getInstance(Context context) {
		if(instance == null) {
			instance = new ChannelUtil(context);
		}
		return instance;
	}
	public synchronized void addLog(AdLogEntry entry){
		try{
			// An empty string marks an empty queue, and a fully successful upload writes it back.
			String logs = prefs.getString("log_key", "");
			JSONArray jarr = null;
			if("".equals(logs)){
				jarr = new JSONArray();
			}else{
				jarr = new JSONArray(logs);
			}
			jarr.put(entry.toJson());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("log_key", jarr.toString());
			editor.commit();
			
			// Only one timer is created per instance; later entries rely on it to trigger further
			// uploads.
			if(flushTimer==null){
				flushTimer = new LogFlushTimer(appContext);
				flushTimer.setListener(new LogFlushTimer.FlushListener(){
					@Override
					public void onEmpty() {
						
					}
					@Override
					public void onFlush() {
						ChannelUtil.this.uploadLogs();
					}
				});
				flushTimer.start();
			}
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	public synchronized void uploadLogs(){
		if(uploading)return;
		uploading = true;
		// This snapshot is what gets sent; entries added after it stay queued for a later upload.
		final String logs = prefs.getString("log_key", "");
		if("".equals(logs)){
			// The flag is cleared on this early return so that later calls are not blocked.
			uploading = false;
			return;
		}
		new Thread(){
			public void run(){
				try{
					JSONArray jarr = new JSONArray(logs);
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("data", jarr.toString());
					// "cgId" meta-data has the form channelId_gameId
					String channelId = getCgId(appContext);
					if(channelId!=null && !channelId.equals("") && channelId.contains("_")){
						// Example: cgId "12_34" gives channelId 12 and gameId 34; any text after a
						// second underscore is dropped.
						String cid = channelId.split("_")[0];
						String gid = channelId.split("_")[1];
						jsonParam.put("gameId", gid);
						jsonParam.put("channelId", cid);
					}
					jsonParam.put("packageName", appContext.getPackageName());
					TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
					String imsi = telephonyManager.getSimOperator();
					if(imsi==null || "".equals(imsi)){
						imsi = "";
					}

					String android_id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			
					jsonParam.put("androidVersion", Build.VERSION.RELEASE);
					jsonParam.put("androidId", android_id);
					
					jsonParam.put("imsi", imsi);
					jsonParam.put("adversion", AdController.appId);
					AdLog.info(jsonParam.toString());
					String result = HttpClient.post(ConfigSep.getInstance().getURL_SEND_ADLOG() ,
							jsonParam.toString());
					// A reply that is not JSON throws here and leaves the queue unchanged, so the
					// same entries are sent again next time.
					JSONObject json = new JSONObject(result);
					if (json.has("status") && json.getInt("status") == 1) {
						// only the entries sent are dropped: those added meanwhile wait for the next upload
						synchronized (ChannelUtil.this) {
							JSONArray now = new JSONArray(prefs.getString("log_key", ""));
							JSONArray rest = new JSONArray();
							// addLog only appends, so the first jarr.length() items of the stored
							// array are the ones sent; e.g. 3 sent and 5 now stored keeps items 3
							// and 4.
							for (int i = jarr.length(); i < now.length(); i++) rest.put(now.get(i));
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("log_key", rest.length() == 0 ? "" : rest.toString());
							editor.commit();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success and after any caught exception, so a failed upload does
				// not block later ones.
				uploading = false;
			}
		}.start();
	}
	public static String getCgId(Context appcontext){
		String cgId = "";
		try{
			ApplicationInfo appInfo = appcontext.getPackageManager()  
			        .getApplicationInfo(appcontext.getPackageName(),  PackageManager.GET_META_DATA); 
			// A missing cgId key yields null, and a failure such as an absent meta-data bundle
			// yields an empty string; uploadLogs checks for both.
			cgId = appInfo.metaData.getString("cgId");
		}catch(Exception e){
			e.printStackTrace();
			cgId = "";
		}
		return cgId;
	}
}
