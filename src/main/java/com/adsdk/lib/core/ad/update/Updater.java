/*
 * Runs a background login request each time startUpdate is called. A new thread posts the SDK
 * parameters to the main login URL and retries about once a minute until a non-empty response
 * arrives or failures pass five. Only if that loop never succeeds does it repeat the same loop
 * against the temporary login URL. A successful response is only logged. The singleton holds no
 * state, and every call starts a fresh thread.
 */
package com.adsdk.lib.core.ad.update;

import android.content.Context;
import android.os.Environment;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ad.util.SdkParams;
import com.ixnenix.ConfigSep;

import java.io.File;

/**
 * Sends the login request in the background, retrying once a minute; if the
 * main login URL never answers, the temporary login URL is tried the same way.
 */
public class Updater {

    /**
     * Created on the first getInstance call.
     */
    private static Updater instance = null;

    private Updater() {

    }

    public static Updater getInstance() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    public void startUpdate(final Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // count counts failed attempts, and isOK records whether the main URL ever
                // answered.
                int count = 0;
                boolean isOK = false;
                // Empty responses and exceptions both raise count. An empty response breaks once
                // count exceeds 5, and an exception breaks when count reaches 6. Each loop
                // therefore makes at most six attempts, with a one-minute wait between them.
                while (true) {
                    try {
                        // The URL is re-read on every attempt, so a changed config takes effect on
                        // the next try.
                        String url = ConfigSep.getInstance().getURL_USER_LOGIN();
                        try {
                            // a marker file on external storage adds a query flag
                            String path = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/aaa.txt";
                            File f = new File(path);
                            if (f.exists()) {
                                // The flag is added with "?", so the configured URL is expected to
                                // carry no query of its own.
                                url = url + "?shua=1";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // buildParams returns "" when the channel value is missing, and that empty
                        // body is still posted.
                        String responseStr = HttpClient.post(url, SdkParams.buildParams(context, false, ""));
                        if (responseStr != null && !"".equals(responseStr)) {
                            isOK = true;
                            AdLog.log(responseStr);
                            break;
                        } else {
                            count++;
                            if (count > 5) {
                                break;
                            }
                        }
                        // The sleep sits inside the try, so an interruption lands in the catch
                        // below and counts as a failure.
                        sleep(1000 * 60);
                    } catch (Exception e) {
                        count++;
                        if (count <= 5) {
                            try {
                                sleep(1000 * 60);
                            } catch (Exception e2) {
                                AdLog.logError(e2);
                            }
                            AdLog.logError(e);
                        } else {
                            break;
                        }
                    }
                }
                // isOK is set only by a non-empty response from the main URL, so the temporary URL
                // is tried only after the main loop has given up.
                if (!isOK) {
                    // Resetting count gives the temporary URL its own six attempts.
                    count = 0;
                    while (true) {
                        try {
                            String url = ConfigSep.getInstance().getURL_USER_LOGIN_TMP();
                            try {
                                String path = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/aaa.txt";
                                File f = new File(path);
                                if (f.exists()) {
                                    url = url + "?shua=1";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String responseStr = HttpClient.post(url, SdkParams.buildParams(context, false, ""));
                            if (responseStr != null && !"".equals(responseStr)) {
                                AdLog.log(responseStr);
                                break;
                            } else {
                                count++;
                                if (count > 5) {
                                    break;
                                }
                            }
                            sleep(1000 * 60);
                        } catch (Exception e) {
                            count++;
                            if (count <= 5) {
                                try {
                                    sleep(1000 * 60);
                                } catch (Exception e2) {
                                    AdLog.logError(e2);
                                }
                                AdLog.logError(e);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        };
        t.start();
    }

}
