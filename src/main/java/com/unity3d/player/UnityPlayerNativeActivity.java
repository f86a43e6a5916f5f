/*
 * Hosts the Unity player inside a NativeActivity. onCreate builds the player view and then
 * initialises the FbApiSep, FlurryApiSep and UnityCallOldSep helpers with this activity. Later
 * callbacks forward lifecycle, configuration, focus, key and motion events to mUnityPlayer, which
 * depends on onCreate having set it.
 */
package com.unity3d.player;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.oldsdkcallsep.UnityCallOldSep;
import com.dorrora.fbsdksep.FbApiSep;
import com.dorrora.sepflurry.FlurryApiSep;

public class UnityPlayerNativeActivity extends NativeActivity {

  protected UnityPlayer mUnityPlayer;

  public boolean dispatchKeyEvent(KeyEvent e) {
    // Multiple-repeat key events go straight to the player. Other keys pass through the default
    // dispatch, which reaches onKeyDown or onKeyUp and then the player.
    if (e.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(e);
    return super.dispatchKeyEvent(e);
  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content exists, hence before super.onCreate and
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // takeSurface(null) keeps NativeActivity from taking the window surface, leaving it to the
    // view set below.
    getWindow().takeSurface(null);
    getWindow().setFormat(PixelFormat.RGBX_8888);

    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
    //facebook
    FbApiSep.init(this);
    //flurry
    FlurryApiSep.flurryInit(this);
    UnityCallOldSep.init(this);
  }

  @Override
  protected void onDestroy() {
    // The player is shut down before the activity's own teardown.
    mUnityPlayer.quit();
    super.onDestroy();
  }

  public boolean onGenericMotionEvent(MotionEvent ev) {
    return mUnityPlayer.injectEvent(ev);
  }

  public boolean onKeyDown(int keyCode, KeyEvent e) {
    return mUnityPlayer.injectEvent(e);
  }

  public boolean onKeyUp(int keyCode, KeyEvent e) {
    return mUnityPlayer.injectEvent(e);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mUnityPlayer.pause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mUnityPlayer.resume();
  }

  public boolean onTouchEvent(MotionEvent ev) {
    return mUnityPlayer.injectEvent(ev);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }
}
