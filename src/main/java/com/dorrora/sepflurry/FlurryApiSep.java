/*
 * Wraps Flurry analytics in static calls. flurryInit reads the API key from the app's manifest
 * meta-data and builds the agent. The session calls forward to FlurryAgent only after that build
 * succeeds. Each event call builds a string map and passes it to FlurryBiz, using the context
 * saved by flurryInit, which stays null until flurryInit runs. Events are off by default, so
 * flurrySwitch(true) must be called before any are sent.
 */
package com.dorrora.sepflurry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.dorrora.sepflurry.biz.FlurryBiz;

import java.util.HashMap;
import java.util.Map;

public class FlurryApiSep {

    private static Context mContext = null;
    /**
     * False by default, so no event is sent until flurrySwitch(true). Event methods check only
     * this switch, not isInitFlurry.
     */
    private static Boolean isSendFlurry = false;
    /**
     * Set only after the agent builds without error; it gates onStartSession and onEndSession.
     */
    public static boolean isInitFlurry = false;
    /** 
     * <p>描述:设置flurry开关</p>
     * @param isSend true表示启用Flurry,false表示禁用Flurry统计
     */
    public static void flurrySwitch(boolean isSend) {
        isSendFlurry = isSend;
    }
	/**
	 * Activity OnStart方法通知
	 * @param context
	 */
	public static void onStartSession(Context context) {
		if(isInitFlurry){
			// Skipped silently before a successful flurryInit.
			FlurryAgent.onStartSession(context);
		}
    }

    /**
     * Activity OnStop方法通知
     * @param context
     */
    public static void onEndSession(Context context) {
    	if(isInitFlurry){
			FlurryAgent.onEndSession(context);
		}
    }

    /**
     *Flurry统计,请在游戏入口的Activity的oncreaing中调用
     * <p>描述:初始化Flurry</p>
     * @param context 主页面上下文
     */
	public static void flurryInit(Context context){
		try{
			mContext = context;
            PackageManager packageManager=context.getPackageManager();
            // The GET_META_DATA flag is what makes info.metaData get filled in.
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            // Reads the meta-data entry named flurryApiKey from the manifest's application
            // element.
            String  flurryApiKey = info.metaData.getString("flurryApiKey");
            Log.i("FlurryHelper", "flurryApiKey:" + flurryApiKey);
			// Log output is enabled, and the listener only writes a log line when a session
			// starts.
			new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
			    @Override
			    public void onSessionStarted() {
					Log.i("FlurryHelper", "onSessionStarted");
			    }
			}).build(context, flurryApiKey);
			// Reached only if the build call returned, so a NameNotFoundException leaves
			// isInitFlurry false and sessions are not forwarded.
			isInitFlurry = true;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>描述:充值点击事件</p>
	 * @param chargePoint 充值点位置
	 * @param price 充值金额
	 * @param position 位置
	 */
	public static void doCharge(int chargePoint, String price, String position) {
		// Numbers are put into the map as decimal strings; string arguments are put in as given.
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("charge_point", String.valueOf(chargePoint));
			map.put("charge_price", price);
			map.put("position", position);
			FlurryBiz.getInstance().sendEvent(mContext, "do_charge",map);
		}
	}

	/**
	 * <p>描述:充值成功事件</p>
	 * @param chargePoint 充值点位置
	 * @param price 充值金额
	 * @param position 位置
	 */
	public static void chargeSuccess(int chargePoint, String price, String position){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("charge_point", String.valueOf(chargePoint));
			map.put("charge_price", price);
			map.put("position", position);
			// Same keys as doCharge; only the event name differs.
			FlurryBiz.getInstance().sendEvent(mContext, "charge_success",map);
		}
	}

	/**
	 * 玩家开始游戏区域或关卡时通知
	 * <p>描述:开始游戏级别区域</p>
	 * @param gameType 游戏类型
	 * @param gameLevel 游戏等级
	 */
	public static void startGameLevels(int gameType, int gameLevel){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("game_type", String.valueOf(gameType));
			map.put("game_level", String.valueOf(gameLevel));
			FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels",map);
		}
	}
	
	/**
	 * 玩家中途选择放弃或跳过一个区域的时候触发
	 * <p>描述:放弃游戏级别区域</p>
	 * @param gameType 游戏类型
	 * @param gameLevel 游戏等级
	 */
	public static void quitGameLevels(int gameType, int gameLevel){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("game_type", String.valueOf(gameType));
			map.put("game_level", String.valueOf(gameLevel));
			// Same keys as startGameLevels and endGameLevels; only the event name tells the three
			// apart.
			FlurryBiz.getInstance().sendEvent(mContext, "quit_game_levels",map);
		}
	}
	
	/**
	 * 玩家完成一个区域的游戏之后触发本次统计
	 * <p>描述:完成游戏级别区域</p>
	 * @param gameType 游戏类型
	 * @param gameLevel 游戏等级
	 */
	public static void endGameLevels(int gameType, int gameLevel){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("game_type", String.valueOf(gameType));
			map.put("game_level", String.valueOf(gameLevel));
			FlurryBiz.getInstance().sendEvent(mContext, "end_game_levels",map);
		}
	}
	
	/**
	 * <p>描述:消费商店商品时</p>
	 * @param goodsName 物品名称
	 * @param amount 物品数量
	 * @param position 位置
	 */
	public static void consumeGoods(String goodsName, int amount, String position){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("goods_name", goodsName);
			map.put("amount", String.valueOf(amount));
			map.put("position", position);
			// amount is sent as a string, for example 5 becomes "5". buyGoods sends the same keys
			// as buy_goods.
			FlurryBiz.getInstance().sendEvent(mContext, "consume_goods",map);
		}
	}
	
	/**
	 * <p>描述:购买商店商品时</p>
	 * @param goodsName 物品名称
	 * @param amount 物品数量
	 * @param position 位置
	 */
	public static void buyGoods(String goodsName, int amount, String position){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("goods_name", goodsName);
			map.put("amount", String.valueOf(amount));
			map.put("position", position);
			FlurryBiz.getInstance().sendEvent(mContext, "buy_goods",map);
		}
	}
	
	/**
	 * <p>描述:用于发送广告展示事件</p>
	 * @param position 广告位置
	 * @param adType     广告类型
	 * @param adName     广告名称
	 */
	public static void showAd(String position, String adType, String adName){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("position", position);
			map.put("ad_type", adType);
			map.put("ad_name", adName);
			// showAd, clickAd and videoSuccess share the position, ad_type and ad_name keys and
			// differ only in event name.
			FlurryBiz.getInstance().sendEvent(mContext, "show_ad",map);
		}
	}

	/**
	 * <p>描述:用于发送广告点击事件</p>
	 * @param position   点击位置
	 * @param adType     广告类型
	 * @param adName     广告名称
	 */
	public static void clickAd(String position, String adType, String adName){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("position", position);
			map.put("ad_type", adType);
			map.put("ad_name", adName);
			FlurryBiz.getInstance().sendEvent(mContext, "click_ad",map);
		}
	}

	/**
	 * <p>描述:用于发送给广告加载失败</p>
	 * @param adType     广告类型
	 * @param adName     广告名称
	 */
	public static void errorAd(String adType, String adName){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("ad_type", adType);
			map.put("ad_name", adName);
			// Unlike the other ad events, this one has no position key.
			FlurryBiz.getInstance().sendEvent(mContext, "error_ad",map);
		}
	}
	
	/**
	 * <p>描述:游戏开始</p>
	 */
	public static void gameStart(){
		if(isSendFlurry){
			// Uses the FlurryBiz overload that takes only an event name, with no context or map.
			FlurryBiz.getInstance().sendEvent("game_start");
		}
	}
	
	/**
	 * <p>描述:打开首页面</p>
	 */
	public static void homePage(){
		if(isSendFlurry){
			FlurryBiz.getInstance().sendEvent("home_page");
		}
	}
	
	/**
	 * <p>描述:广告加载时间</p>
	 * @param adType     广告类型
	 * @param adName     广告名称
	 * @param adStatus   广告加载状态
	 * @param loadingTime 广告加载时间
	 */
	public static void adLoadingTime(String adType, String adName, int adStatus, long loadingTime){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("ad_type", adType);
			map.put("ad_name", adName);
			// adStatus and loadingTime are sent as decimal strings, unchanged, so loadingTime
			// keeps whatever unit the caller used.
			map.put("ad_status", String.valueOf(adStatus));
			map.put("ad_loading_time", String.valueOf(loadingTime));
			FlurryBiz.getInstance().sendEvent(mContext, "ad_loading_time",map);
		}
	}
	
	/**
	 * <p>描述:新进游戏事件</p>
	 */
	public static void gameFirstStart(){
		// The switch is checked first, so isFirstGameStart is not called while sending is off.
		if(isSendFlurry && FlurryBiz.getInstance().isFirstGameStart(mContext)){
			FlurryBiz.getInstance().sendEvent("game_first_start");
		}
	}

	/**
	 * <p>描述:发送视频完成事件</p>
	 */
	public static void videoSuccess(String position, String adType, String adName){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("position", position);
			map.put("ad_type", adType);
			map.put("ad_name", adName);
			FlurryBiz.getInstance().sendEvent(mContext, "video_success",map);
		}
	}
	
	/**
	 * <p>描述:复活成功</p>
	 */
	public static void gameRelive(){
		if(isSendFlurry){
			HashMap<String, String> map = new HashMap<String, String>();
			// An empty map is sent, so the event carries no parameters.
			FlurryBiz.getInstance().sendEvent(mContext, "game_relive",map);
		}
	}
	
	/**
	 * <p>描述:游戏内角色改变</p>
	 */
	public static void roleChange(){
		if(isSendFlurry){
			HashMap<String, String> map = new HashMap<String, String>();
			FlurryBiz.getInstance().sendEvent(mContext, "role_change",map);
		}
	}


	/**
	 * 玩家开始游戏区域或关卡时通知
	 * <p>描述:开始游戏级别区域</p>
	 * @param gameType 游戏类型
	 * @param gameLevel 游戏等级
	 * @param userName 用户名称
	 */
	public static void startGameLevels(int gameType, int gameLevel, String userName){
		// Uses the same event name as the two-argument overload, with user_name added.
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("game_type", String.valueOf(gameType));
			map.put("game_level", String.valueOf(gameLevel));
			map.put("user_name", userName);
			FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels",map);
		}
	}
	
	/**
	 * <p>描述:关卡挑战时间</p>
	 * @param gameType 游戏类型
	 * @param gameLevel 游戏等级
	 * @param challengeTime 挑战时间
	 */
	public static void playLevelTime(int gameType, int gameLevel, int challengeTime){
		if(isSendFlurry){
			Map<String,String> map = new HashMap<String,String>();
			map.put("game_type", String.valueOf(gameType));
			map.put("game_level", String.valueOf(gameLevel));
			map.put("challenge_time", String.valueOf(challengeTime));
			// challengeTime is sent as a decimal string under challenge_time.
			FlurryBiz.getInstance().sendEvent(mContext, "play_level_time",map);
		}
	}
}
