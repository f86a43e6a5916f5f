// The start command (README): plays the host's part for the game's launcher activity on Robolectric,
// with the stand-in server and Play billing service, moving the main looper's clock as a device would.
package com.dorrora.host;

import android.content.pm.Signature;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import selredex.util.DesCrypto;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		StandInServer.start();
		// the remote ad config is the shipped one, sent as the config server sends it (Base64 of DES)
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("aug_assets")) {
			byte[] json = DesCrypto.decryptBytes(DesCrypto.hexToBytes(new String(in.readAllBytes())), DesCrypto.KEY.getBytes());
			StandInServer.serve("/api/Gp/index", DesCrypto.encrypt(new String(json)));
		}
		StandInServer.serve("/Log/check_install_package", "{\"status\":1,\"data\":[\"com.facebook.katana\"]}");
		StandInBillingService.install(RuntimeEnvironment.getApplication());
		// an installed app is signed: give the package a (made-up) signing certificate as a device would
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dorrora.game").signatures =
				new Signature[] { new Signature("3082") };
		System.out.println("launcher: server at " + System.getProperty("configsep.base") + ", starting UnityPlayerNativeActivity");
		ActivityController<UnityPlayerNativeActivity> activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		System.out.println("launcher: created and resumed");
		for (int s = 5; s <= 60; s += 5) {
			Thread.sleep(500); // FbApiSep's delay runs on a real thread
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			System.out.println("launcher: " + s + " s");
		}
		activity.pause();
		System.out.println("launcher: paused");
		activity.stop().destroy();
		System.out.println("launcher: destroyed");
		StandInServer.stop();
	}
}
