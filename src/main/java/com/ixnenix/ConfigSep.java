/*
 * Holds the HTTP endpoint strings the program calls, one getter per endpoint, behind a single
 * lazily created shared instance. The constructor can replace the scheme-and-host prefix of every
 * String field with the value of the configsep.base system property. That property must therefore
 * be set before the first getInstance call, because setting it later does not touch the cached
 * instance.
 */
package com.ixnenix;

public class ConfigSep 
{	
	private static ConfigSep instance=null;

	private String URL_REQ_ADCONFIG="http://config.example/api/Gp/index";

	private String URL_REQ_SPRINKLE="http://config.example/api/Advert/gmgADIssue2";

	//适配临时链接
	private String URL_USER_LOGIN_TMP="http://login.example";

	// 广告切换统计
	private String URL_SEND_ADLOG="http://stats.example/Log/adSwitchStat";
	// 统计用户
	private String URL_USER_LOGIN="http://stats.example/log/gpStat";
	// 测试日志
	private String URL_TEST_LOG="http://stats.example/Log/GameTestLog";
	// google支付日志
	private String URL_PAY_LOG="http://stats.example/Log/GpPayStatNew";
	// 获取icon
	private String URL_REQ_ICON="http://stats.example/log/geticon";
	// 发送icon曝光率号
	private String URL_SEND_ICONLOG="http://stats.example/Log/on";
	// 获取安装的包名
	private String URL_REQ_PACKAGE_NAME="http://stats.example/Log/check_install_package";
	// 上传安装的包名
	private String URL_SEND_PACKAGE_NAME="http://stats.example/Log/stat_install_package";
	// 上报广告请求错误数据
	private String URL_SEND_AD_ERRORCODE="http://stats.example/log/stat_ad_errorcode";

	// 初始化时间统计
	private String URL_SEND_TIME_LOG="http://stats.example/Log/statInitTime";
	// 检测签名
	private String URL_CHECK_SIGN="http://stats.example/Log/check_sign";
	// 统计渠道相关信息
	private String URL_STAT_REFERRER="http://stats.example/Log/stat_referrer";
	// 游戏评价
	private String URL_GAME_GRADE="http://stats.example/Log/game_grade";
	// facebook分享日志数据
	private String URL_FB_SHARE_LOG="http://stats.example/Log/fb_share_log";
	// 显示广告错误日志
	private String URL_SHOW_AD_LOG="http://stats.example/log/stat_adload_error";
	/**
	 * The first call builds the instance and applies any base override once. Every later call
	 * returns that same object with its already rewritten URLs.
	 */
	public static ConfigSep getInstance()
	{
		if(instance==null) {
			instance=new ConfigSep();
		}
		return instance;
	}
	private ConfigSep()
    {
		// -Dconfigsep.base=http://host:port points the three hosts at another server
		String base = System.getProperty("configsep.base");
		// When the property is absent, every URL keeps its declared value.
		if (base != null) {
			// Only fields whose declared type is exactly String are rewritten, which covers all
			// the URL fields and skips the static instance field.
			for (java.lang.reflect.Field f : ConfigSep.class.getDeclaredFields()) {
				if (f.getType() == String.class) try {
					f.set(this, ((String) f.get(this)).replaceFirst("^http://[^/]+", base));
				} catch (IllegalAccessException e) {
				}
			}
		}
    }

	public String getURL_REQ_SPRINKLE() {
		return URL_REQ_SPRINKLE;
	}

	public String getURL_SEND_ADLOG() {
		return URL_SEND_ADLOG;
	}

	public String getURL_PAY_LOG() {
		return URL_PAY_LOG;
	}

	public String getURL_USER_LOGIN() {
		return URL_USER_LOGIN;
	}

	public String getURL_TEST_LOG() {
		return URL_TEST_LOG;
	}


	public String getURL_REQ_ICON() {
		return URL_REQ_ICON;
	}

	public String getURL_SEND_ICONLOG() {
		return URL_SEND_ICONLOG;
	}

	public String getURL_REQ_PACKAGE_NAME() {
		return URL_REQ_PACKAGE_NAME;
	}

	public String getURL_SEND_PACKAGE_NAME() {
		return URL_SEND_PACKAGE_NAME;
	}

	public String getURL_SEND_AD_ERRORCODE() {
		return URL_SEND_AD_ERRORCODE;
	}

	public String getURL_SEND_TIME_LOG() {
		return URL_SEND_TIME_LOG;
	}

	public String getURL_CHECK_SIGN() {
		return URL_CHECK_SIGN;
	}

	public String getURL_STAT_REFERRER() {
		return URL_STAT_REFERRER;
	}

	public String getURL_GAME_GRADE() {
		return URL_GAME_GRADE;
	}

	public String getURL_FB_SHARE_LOG() {
		return URL_FB_SHARE_LOG;
	}
	public String getURL_SHOW_AD_LOG() {
		return URL_SHOW_AD_LOG;
	}
	public String getURL_USER_LOGIN_TMP() {
		return URL_USER_LOGIN_TMP;
	}
	public String getURL_REQ_ADCONFIG() {
		return URL_REQ_ADCONFIG;
	}
}
