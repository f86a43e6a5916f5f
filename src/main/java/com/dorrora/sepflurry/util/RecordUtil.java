/*
 * Stores small key/value records twice: once in SharedPreferences named fileName and once in a
 * properties file of that name under external storage. Reads try the file first and fall back to
 * SharedPreferences. Each public write, remove and clear goes to both stores. The file copy is
 * touched only when external storage is mounted, because getRecordFile returns null otherwise.
 * Typed reads use -1 as the sign that the file had nothing usable and SharedPreferences must be
 * asked. Every file step catches and prints its exceptions instead of throwing.
 */
package com.dorrora.sepflurry.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
* Description:
* 存储和读取数据工具类，双保险，同时存于SharedPreferences和File文件
* 读取时先读File文件，如若读不出来，再读SharedPreferences
*/
public class RecordUtil {	
	
	/**
	 * Extension that getRecordFile appends after fileName.
	 */
	public static final String RECORD_SUFFIX = ".rd";
	
	/**
	 * Writes SharedPreferences first, then the file; the file write is skipped when no record file
	 * can be obtained.
	 */
	public static void writeRecord(Context context , String fileName , String key , String value){
		writeSharedPreferences(context , fileName , key , value);
		writeProperties(context , fileName , key , value);
	}
	
	public static void writeRecord(Context context , String fileName , String key , boolean value){
		writeSharedPreferences(context , fileName , key , value);
		writeProperties(context , fileName , key , value);
	}
	
	public static void writeRecord(Context context , String fileName , String key , long value){
		writeSharedPreferences(context , fileName , key , value);
		writeProperties(context , fileName , key , value);
	}
	
	public static void removeRecord(Context context , String fileName , String key){
		removeSharedPreferences(context , fileName , key);
		removeProperties(context , fileName , key);
	}
	
	public static void clearRecord(Context context , String fileName){
		clearSharedPreferences(context , fileName);
		clearProperties(context , fileName);
	}
	
	/**
	 * An empty string from the file counts as missing and falls back to the SharedPreferences
	 * copy; the result is null when neither store has the key.
	 */
	public static String readRecord(Context context , String fileName , String key){
		String result = readProperties(context , fileName , key);
		if(result == null || result.equals("")){
			result = readSharedPreferences(context , fileName , key);
		}
		return result;
	}
	
	/**
	 * The file reader yields -1 when the file or key is missing or the text is not a number. A
	 * stored -1 therefore also triggers the SharedPreferences lookup, which defaults to -1 as
	 * well.
	 */
	public static long readLong(Context context , String fileName , String key){
		long result = readPropertiesLong(context , fileName , key);
		
		if(result == -1){
			result = readSharedPreferencesLong(context , fileName , key);
		}
		return result;
	}
	
	public static boolean readBoolean(Context context , String fileName , String key){
		boolean b = false;
		
		// The file value maps to 1 for "true", 0 for any other text, and -1 when the file or key
		// is absent; only -1 consults SharedPreferences, which defaults to false.
		int result = readPropertiesBoolean(context , fileName , key);
		
		if(result != -1){
			b = 1 == result ? true : false;
		}else{
			b = readSharedPreferencesBoolean(context , fileName , key);
		}
		return b;
	}
	
	/*得到全部的数据，如果文件中获取不到去SharedPreferences中寻找*/
	public static HashMap<String,String> readAllRecord(Context context , String fileName){
		// A file with no entries, or one that could not be read, gives null here and switches to
		// the SharedPreferences map.
		HashMap<String,String> result = readAllProperties(context, fileName);
		
		if(result == null || result.size() <= 0){
			result = readAllSharedPreferences(context , fileName);
		}
		return result;
	}
	
	private static HashMap<String,String> readAllSharedPreferences(Context context , String fileName){
		HashMap<String,String> hash = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			hash = new HashMap<String,String>();
			// Values of any stored type become text through String.valueOf, so a long 5 becomes
			// "5" and a boolean becomes "true" or "false".
			for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
				hash.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	private static HashMap<String,String> readAllProperties(Context context , String fileName){
		HashMap<String,String> hash = null;
		try {
			File file = getRecordFile(context, fileName);
			Properties prop = getPropertiesFormFile(file);			
			Iterator<Map.Entry<Object, Object>> iterator = prop.entrySet().iterator();
			// The map is created only when the file holds at least one entry, so an empty file
			// gives null rather than an empty map.
			if(iterator.hasNext()){
				hash = new HashMap<String,String>();
				while(iterator.hasNext()){
					Map.Entry<Object, Object> entry = iterator.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					hash.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	private static void clearSharedPreferences(Context context , String fileName){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	private static void clearProperties(Context context , String fileName){
		try {
			File file = getRecordFile(context, fileName);
			// Removes the whole record file; the next getRecordFile call recreates it empty.
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String readSharedPreferences(Context context , String fileName , String key){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A key written through the long or boolean overloads makes getString throw, because
		// SharedPreferences keeps the stored type.
		return sp.getString(key, null);
	}
	
	private static  long readSharedPreferencesLong(Context context , String fileName , String key){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getLong(key, -1);
	}
	
	private static  boolean readSharedPreferencesBoolean(Context context , String fileName , String key){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	private static void removeSharedPreferences(Context context , String fileName , String key){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	private static void writeSharedPreferences(Context context , String fileName , String key , String value){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously; its success result is not checked.
		editor.commit();
	}
	
	private static void writeSharedPreferences(Context context , String fileName , String key , long value){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	private static void writeSharedPreferences(Context context , String fileName , String key , boolean value){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private static void writeProperties(Context context , String fileName , String key , String value){
		try {
			File file = getRecordFile(context, fileName);
			// Without mounted external storage the value lives only in SharedPreferences.
			if(file == null || !file.exists()){
				return;
			}
			// The whole file is loaded, one key is set and the whole file is rewritten, so other
			// keys are kept.
			Properties prop = getPropertiesFormFile(file);
			prop.setProperty(key, value);
			savePropertiesToFile(prop, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void writeProperties(Context context , String fileName , String key , long value){
		try {
			File file = getRecordFile(context, fileName);
			if(file == null || !file.exists()){
				return;
			}
			Properties prop = getPropertiesFormFile(file);
			prop.setProperty(key, String.valueOf(value));
			savePropertiesToFile(prop, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void writeProperties(Context context , String fileName , String key , boolean value){
		try {
			File file = getRecordFile(context, fileName);
			if(file == null || !file.exists()){
				return;
			}
			Properties prop = getPropertiesFormFile(file);
			// Booleans are stored as the texts "true" and "false", which readPropertiesBoolean
			// compares against.
			prop.setProperty(key, value ? "true" : "false");
			savePropertiesToFile(prop, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Properties getPropertiesFormFile(File file){
		FileInputStream in;
		Properties prop = null;
		try {
			// Returns null when the file is null or absent, which makes callers that use the
			// result throw into their own catch.
			if(file != null && file.exists()){
				in = new FileInputStream(file);
				prop = new Properties();
				prop.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}
	
	private static void savePropertiesToFile(Properties prop , File file){
		FileOutputStream out;
		try {
			// Opening the stream truncates the file, so the complete Properties set must be passed
			// in; store also writes a timestamp comment line.
			out = new FileOutputStream(file);
			prop.store(out, null);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String readProperties(Context context , String fileName , String key){
		String value = null;
		try {
			File file = getRecordFile(context, fileName);
			if(file != null && file.exists()){
				Properties prop = getPropertiesFormFile(file);
				value = prop.getProperty(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static long readPropertiesLong(Context context , String fileName , String key){
		long value = -1;
		try {
			File file = getRecordFile(context, fileName);
			if(file != null && file.exists()){
				Properties prop = getPropertiesFormFile(file);
				// Long.valueOf throws on a missing key (null) or non-numeric text, and the catch
				// keeps -1.
				value = Long.valueOf(prop.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private static int readPropertiesBoolean(Context context , String fileName , String key){
		int value = -1;
		try {
			File file = getRecordFile(context, fileName);
			if(file != null && file.exists()){
				Properties prop = getPropertiesFormFile(file);
				// A missing key makes getProperty return null and equals throw, which the catch
				// turns into -1.
				value = prop.getProperty(key).equals("true") ? 1 : 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private static void removeProperties(Context context , String fileName , String key){
		try {
			File file = getRecordFile(context, fileName);
			if(file != null && file.exists()){
				Properties prop = getPropertiesFormFile(file);
				prop.remove(key);
				savePropertiesToFile(prop, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static File getRecordFile(Context context , String fileName){
		File file = null;
		try {
			// Returns null without mounted external storage. Otherwise it creates the directory
			// and an empty file on first use, so callers get an existing file.
			if(hasSdCard()){
				String path = Environment.getExternalStorageDirectory()+"/.flurry/"+context.getPackageName()+"/records";		
				String strFile = path + fileName + RECORD_SUFFIX;
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				file = new File(strFile);
				if (!file.exists()) {
					file.createNewFile();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	//判断是否插入SD卡
    public static final boolean hasSdCard(){
        // Only the MEDIA_MOUNTED state counts; any other state, read-only mounts included, returns
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    public static int getVersionCode(Context context){
    	PackageManager pm = context.getPackageManager();
    	int versionCode = -1;
    	try {
			// If the lookup fails the method returns -1, which isFirstGameStart stores as the text
			// "-1".
			versionCode = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return versionCode;
    }
}
