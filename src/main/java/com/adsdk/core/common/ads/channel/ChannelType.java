/*
 * Enumerates the supported ad platforms, each carrying the lowercase name that ad policies and
 * AdScheduler compare against, and maps each constant to the singleton AdController that drives
 * it. ParesType turns a configuration string into a constant, with Null as the fallback.
 */
package com.adsdk.core.common.ads.channel;

import com.b.a.a.a.a.a.AdMobAdapter;
import com.renbezo.core.common.ads.channel.network.FacebookAdAdapter;
import com.b.a.a.a.a.c.MintegralAdapter;
import com.b.a.a.a.a.d.SprinkleAdapter;
import com.b.a.a.a.a.e.UnityAdProvider;
import com.ads.vungle.VungleManager;

import java.util.Locale;

/**
 * 平台
 *
 */
public enum ChannelType {
	Null(""), vungle("vungle"), unity("unity"), sprinkle("sprinkle"), facebook("facebook"), admob("admob"), adcolony("adcolony"), mintegral("mintegral"),mopub("mopub");
	
	private String _name = "";
	
	ChannelType(String name) {
		_name = name;
	}
	
	/**
	 * adcolony, mopub and Null have no dedicated adapter and get the do-nothing DefaultChannel.
	 */
	public AdController Manager() {
		AdController result = null;
		switch (this) {
		case facebook:
			result = FacebookAdAdapter.getInstance();
			break;
		case unity:
			result = UnityAdProvider.getInstance();
			break;
		case vungle:
			result = VungleManager.getInstance();
			break;
		case admob:
			result = AdMobAdapter.getInstance();
			break;
		case sprinkle:
			result = SprinkleAdapter.getInstance();
			break;
		case mintegral:
			result = MintegralAdapter.getInstance();
			break;
		default:
			result = DefaultChannel.getInstance();
			break;
		}
		return result;
	}
	
	public String GetName() {
		return _name;
	}
	
	/**
	 * Lowercases with Locale.ROOT so locale rules such as the Turkish dotted i cannot change the
	 * match; null or unknown strings yield Null after the stack trace is printed.
	 */
	public static ChannelType ParesType(String s) {
		ChannelType result = ChannelType.Null;
		try {
			result = ChannelType.valueOf(s.toLowerCase(Locale.ROOT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void OnlineChannelTypeSkip() {
		 int x=10;
		    if (x>10) {
		        System.out.println(x);
		    } else
		        x=20;
		    System.out.println(x);
	}
	
	public void OnlineChannelTypeTest() {
		int result=0;
		for(int i = 0; i < 20; i++) {
			result+=i;
		}
		System.out.println(result);
	}
	
	public void OnlineChannelTypeSuccess() {
		 
		    System.out.println("Hello world!");
		    return;
		 
	}
	
}
