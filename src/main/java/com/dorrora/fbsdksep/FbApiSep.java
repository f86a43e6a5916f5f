/*
 * Records app events through the Facebook SDK's AppEventsLogger and tracks install and return days
 * in SharedPreferences. init stores the context, waits five seconds on a background thread, then
 * posts message 10001 to a main-thread Handler. That handler initializes the SDK and runs the
 * three day checks activeUser, loginTimes and isloginThreeTimes once. Every event method checks
 * the isSendFacebook switch and uses one lazily created logger built from mContext, so init must
 * have run first. Day counts come from differentDays, which compares calendar days rather than
 * elapsed hours.
 */
package com.dorrora.fbsdksep;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Calendar;
import java.util.Date;

public class FbApiSep {

    /**
     * Set by init and used for every logger and SharedPreferences lookup; init requires it to be
     * an Activity.
     */
    private static Context mContext = null;
    /**
     * Enabled by default and changed by flurrySwitch; each event and day-check method does nothing
     * while it is false.
     */
    private static Boolean isSendFacebook = true;

    /**
     * Created by whichever event method runs first and then reused by all of them.
     */
    private static AppEventsLogger logger = null;
    /**
     * Holds the last read of the three-consecutive-days flag; only isloginThreeTimes reads or
     * writes it.
     */
    private static boolean isSendDay = false;



    /**
     * Bound to the main looper, so SDK setup and the day checks run on the UI thread even though
     * the delay thread posts the message.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    // The SDK is initialized and the app activated before the day checks below,
                    // which log through AppEventsLogger.
                    FacebookSdk.sdkInitialize(mContext.getApplicationContext());
                    AppEventsLogger.activateApp(mContext.getApplicationContext());
                    // Each of these checks uses its own preference file, so their order does not
                    // change what they record.
                    activeUser();
                    loginTimes();
                    isloginThreeTimes();
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * <p>描述:设置facebook开关</p>
     * @param isSend true表示启用Facebook,false表示禁用 Facebook
     */
    public static void flurrySwitch(boolean isSend) {
        // Read on each event call. The delayed SDK setup in the handler runs regardless of it, but
        // the three day checks it triggers still honor it.
        isSendFacebook = isSend;
    }

    public static void init(Context context){
        mContext = context;
        // The cast throws ClassCastException unless the caller passes an Activity.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 延迟5秒后在主线程初始化Facebook SDK
                new Thread(){
                    public void run() {
                        try {
                            // The sleep runs off the UI thread; if it is interrupted, the stack
                            // trace is printed and the message is sent at once.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Hands control back to the main-thread handler, which matches on 10001.
                        handler.sendEmptyMessage(10001);

                    }

                }.start();
            }
        });

    }

    /**
     * Logs click_log with position and type click_video_button. clickVideoAd and clickFullAd use
     * the same event name and differ only in the type parameter.
     */
    public static void clickVideoButton(String position) {
        if (isSendFacebook) {
            String type = "click_video_button";
            Log.e("Logger", type + " --> position=" + position);
            // Every event method repeats this null check, so any of them may be called first, as
            // long as init has set mContext.
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("position", position);
            bundle.putString("type", type);
            logger.logEvent("click_log",bundle);
        }
    }

    /**
     * Logs gp_user with no parameters.
     */
    public static void gpUser() {
        if (isSendFacebook) {
            String type = "gpUser";
            Log.e("Logger", type);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            logger.logEvent("gp_user");
        }
    }

    /**
     * Adds ad_type and ad_name to the click_log parameters.
     */
    public static void clickVideoAd(String position, String adType, String adName) {
        if (isSendFacebook) {
            String type = "click_video_ad";
            Log.e("Logger", type + " --> position=" + position + ",adType=" +
                    adType + ",adName=" + adName);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ad_type", adType);
            bundle.putString("ad_name", adName);
            bundle.putString("position", position);
            bundle.putString("type", type);
            logger.logEvent("click_log",bundle);
        }
    }

    public static void clickFullAd(String position, String adType, String adName) {
        if (isSendFacebook) {
            String type = "click_full_ad";
            Log.e("Logger", type + " --> position=" + position + ",adType=" +
                    adType + ",adName=" + adName);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ad_type", adType);
            bundle.putString("ad_name", adName);
            bundle.putString("position", position);
            bundle.putString("type", type);
            logger.logEvent("click_log",bundle);
        }
    }

    /**
     * Logs charge_log with chargePoint as a decimal string, for example 3 becomes "3".
     * chargeSuccess sends the same keys with type charge_success.
     */
    public static void doCharge(int chargePoint, String price, String position) {
        if (isSendFacebook) {
            String type = "do_charge";
            Log.e("Logger", type + " --> doChargechargePoint=" + chargePoint + ",price=" +
                    price + ",position=" + position);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("charge_point", String.valueOf(chargePoint));
            bundle.putString("charge_price", price);
            bundle.putString("position", position);
            bundle.putString("type", type);
            logger.logEvent("charge_log",bundle);
        }
    }

    public static void chargeSuccess(int chargePoint, String price, String position) {
        if (isSendFacebook) {
            String type = "charge_success";
            Log.e("Logger", type + " --> chargePoint=" + chargePoint + ",price=" +
                    price + ",position=" + position);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("charge_point", String.valueOf(chargePoint));
            bundle.putString("charge_price", price);
            bundle.putString("position", position);
            bundle.putString("type", type);
            logger.logEvent("charge_log",bundle);
        }
    }
    /**
     * Counts distinct launch days in the first week after the first recorded launch and logs
     * login_Nday once for each N. The first call only stores the first and last launch times. For
     * example, a first launch on day 0 and launches on days 1 and 3 give login_1day and then
     * login_2day, because N counts launch days, not days since install.
     */
    public static void loginTimes() {
        if (isSendFacebook) {
            String type = "loginTimes";
            Log.e("Logger", type);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sp = mContext.getSharedPreferences("user_login_files", 0);
            long first_login_time = sp.getLong("user_first_login_time", 0);
            long nowTime = System.currentTimeMillis();

            // Zero means no launch is stored yet. Both timestamps start at now, so a second launch
            // on the same day counts nothing.
            if (first_login_time == 0) {
                sp.edit().putLong("user_first_login_time", nowTime).commit();
                sp.edit().putLong("user_last_login_time", nowTime).commit();
            } else {
                // 判断安装第几天
                long user_first_login_time = sp.getLong("user_first_login_time", 0);

                int daysSinceFirstLogin = differentDays(new Date(user_first_login_time), new Date());
                // Outside days 1 to 6 nothing is updated, so the counter stops growing after the
                // sixth day.
                if (daysSinceFirstLogin > 0 && daysSinceFirstLogin <= 6) {
                    long user_last_login_time = sp.getLong("user_last_login_time", 0);
                    int daysSinceLastLogin = differentDays(new Date(user_last_login_time), new Date());
                    // 判断今天是否登陆过
                    if (daysSinceLastLogin > 0) {
                        int login_day_key_value = sp.getInt("login_day_key", 0);
                        sp.edit().putLong("user_last_login_time", System.currentTimeMillis()).commit();
                        // Pre-increment: the stored value and the event name both use the new
                        // count.
                        sp.edit().putInt("login_day_key", ++login_day_key_value).commit();

                        String number = "login_" + login_day_key_value + "day";
                        // The per-key flag makes each login_Nday event go out at most once.
                        boolean value = sp.getBoolean(number, false);
                        if (!value) {
                            Bundle myparas = new Bundle();
                            myparas.putString("type", number);
                            logger.logEvent("login_log",myparas);
                            sp.edit().putBoolean(number, true).commit();
                        }

                    }
                }
            }
        }
    }

    /**
     * Detects launches on three consecutive calendar days and logs logincontinue_3day once. A
     * launch exactly one day after the stored time advances logincontinue_day_key, and a same-day
     * launch changes nothing. Any other gap resets the counter and restarts from today, until the
     * event has been sent. For example, day 0 stores the time, day 1 makes the counter 1, and day
     * 2 makes it 2 and sends. Day 0 followed by day 2 resets the counter to 0 with day 2 as the
     * new start.
     */
    public static void isloginThreeTimes(){
        if (isSendFacebook) {
            String type = "loginThreeTimes";
            Log.e("Logger", type);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            SharedPreferences sp = mContext.getSharedPreferences("user_logincontinue_files", 0);
            long not_login_time = sp.getLong("user_last_logincontinue_time", 0);
            long nowTime = System.currentTimeMillis();

            if (not_login_time == 0){
                Log.i( "Logger","1天");
                sp.edit().putLong("user_last_logincontinue_time", nowTime).commit();
            }else {
                long user_login_time = sp.getLong("user_last_logincontinue_time", 0);
                int daysSinceLastLogin = differentDays(new Date(user_login_time), new Date());
                // Exactly one calendar day since the stored time continues the streak.
                if (daysSinceLastLogin == 1){
                    int logincontinue_day_key_value = sp.getInt("logincontinue_day_key", 0);
                    sp.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                    sp.edit().putInt("logincontinue_day_key", ++logincontinue_day_key_value).commit();
                    // Logs the streak length as counter plus one, because the starting day is not
                    // counted.
                    Log.i( "Logger",( logincontinue_day_key_value + 1) + "天");
                    // Only the value 2, the third day in a row, sends. Later days push the counter
                    // past 2 and send nothing.
                    if (logincontinue_day_key_value == 2){

                        int daysNumber = logincontinue_day_key_value + 1;
                        String number = "logincontinue_" + daysNumber + "day";
                        isSendDay = sp.getBoolean(number, false);
                        if (!isSendDay) {
                            Bundle myparas = new Bundle();
                            myparas.putString("type", number);
                            logger.logEvent("logincontinue_log",myparas);
                            sp.edit().putBoolean(number, true).commit();
                            // sendsuc disables the reset branch below, so once the event is sent
                            // the counter is never zeroed again.
                            sp.edit().putBoolean("sendsuc", true).commit();
                        }
                    }
                }else if(daysSinceLastLogin != 0){
                    boolean sendsuc = sp.getBoolean("sendsuc", false);
                    if (!sendsuc) {
                        Log.i( "Logger","1天");
                        sp.edit().putInt("logincontinue_day_key", 0).commit();
                        sp.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                    }
                }
            }

        }
    }

    /**
     * Logs active_user once each for day2 through day7, and once for day7+, counting calendar days
     * from the first stored launch. For example, a launch 3 calendar days after the first sends
     * type day4. Any launch 7 or more days after it sends day7+ once.
     */
    public static void activeUser() {
        if (isSendFacebook) {
            String type = "activeUser";
            Log.e("Logger", type);
            if(logger == null){
                logger = AppEventsLogger.newLogger(mContext);
            }
            SharedPreferences sp = mContext.getSharedPreferences("facebook_file", 0);
            long first_loing_time = sp.getLong("facebook_login_time", 0);
            long nowTime = System.currentTimeMillis();
            // The first launch only records the time and logs nothing.
            if (first_loing_time == 0) {
                sp.edit().putLong("facebook_login_time", nowTime).commit();
            } else {
                Bundle myparas = new Bundle();
                int differentDays = differentDays(new Date(first_loing_time), new Date());


                if (differentDays > 0 && differentDays <= 6) {
                    // Adding one makes the install day day1, so differences 1 to 6 map to day2
                    // through day7.
                    int nowDay = differentDays + 1;
                    String number = "day" + nowDay;
                    boolean value = sp.getBoolean(number, false);
                    if (!value) {
                        myparas.putString("type", number);
                        logger.logEvent("active_user", myparas);
                        sp.edit().putBoolean(number, true).commit();
                    }
                } else if (differentDays > 6) {
                    // One flag covers every launch from the seventh day on, so day7+ is logged
                    // once in total.
                    boolean value1 = sp.getBoolean("day7+", false);
                    if (!value1) {
                        myparas.putString("type", "day7+");
                        logger.logEvent("active_user",myparas);
                        sp.edit().putBoolean("day7+", true).commit();
                    }
                }
            }

        }

    }
    /**
     * 获取两个时间之间间隔天数
     */
    public static int differentDays(Date date1, Date date2) {
        // Returns date2's day of year minus date1's, ignoring the time of day, so two times an
        // hour apart across midnight give 1. Calendar.getInstance uses the default time zone.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);


        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        if (year1 != year2) // 不同年
        {
            int timeDistance = 0;
            // Adds the length of each whole year from year1 up to, but not including, year2, using
            // the Gregorian leap rule. For example, from the last day of a 365-day year to the
            // first day of the next, the loop adds 365 and day2 - day1 is 1 - 365, which gives 1.
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
                    timeDistance += 366;
                } else // 不是闰年
                {
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2 - day1);
        } else // 同年
        {
            // Within one year the result is negative when date2 is earlier.
            return day2 - day1;
        }
    }



}
