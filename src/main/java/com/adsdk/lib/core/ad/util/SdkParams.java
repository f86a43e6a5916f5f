/*
 * Builds the JSON body sent with SDK requests. The channel value from ChannelUtil is split on "_"
 * into a channel and a game id. These are combined with the package name, the app id and three
 * fingerprints of the signing certificate: MD5 and SHA-1 as colon-separated hex, and SHA as
 * Base64. The result is serialized and stripped of whitespace. buildParams builds a new object
 * that also carries screen, package_list and key fields, while buildParamsInto adds the common
 * fields to the caller's object.
 */
package com.adsdk.lib.core.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.adsdk.lib.core.ads.AdController;
import com.ads.log.ChannelUtil;
import selredex.util.DesCrypto;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Build params of SDK
 * 
 */
public class SdkParams {

    /**
     * Builds the request parameters as a JSON string without whitespace;
     * returns "" if the channel value is missing or malformed.
     */
    public static String buildParams(Context context, boolean screen, String packageList) {
        JSONObject json = new JSONObject();
        String temp = "";
        try {
            String channelId = ChannelUtil.getCgId(context);

            // "12_345" gives channel_id "12" and gameId "345", and "12_345_6" also gives "345".
            // For "12_", split drops the trailing empty part, so index 1 throws, the exception is
            // caught, and "" is returned.
            if (channelId != null && !channelId.equals("") && channelId.contains("_")) {
                String channel = channelId.split("_")[0];
                json.put("gameId", channelId.split("_")[1]);
                json.put("channel_id", channel);
                json.put("adversion", AdController.appId);
                // A true screen value maps to "0" and false maps to "1".
                if (screen) {
                    json.put("screen", "0");
                } else {
                    json.put("screen", "1");
                }
                json.put("package_list", packageList);
                json.put("packageName", context.getPackageName());
                String md5 = getMd5Signature(context);
                String sha1 = getSha1Signature(context);
                String fb = getSignatureBase64(context);
                json.put("md5", md5);
                json.put("sha1", sha1);
                json.put("fbhash", fb);
                json.put("unknowkey", "call" + DesCrypto.KEY + "back");
                // Every whitespace run is removed from the whole string, including spaces inside
                // values such as package_list and the trailing newline that Base64 flag 0 adds to
                // fbhash.
                Pattern mPattern = Pattern.compile("\\s*|\t|\r|\n");
                Matcher matcher = mPattern.matcher(json.toString());
                temp = matcher.replaceAll("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Hashes with "SHA", which is SHA-1, and encodes the digest as Base64 with flag 0. A 20-byte
     * digest never encodes to an empty string, so the loop always stops at the first signature.
     */
    private static String getSignatureBase64(Context context) {
        String resultValue = "";
        try {
            String packagename = context.getApplicationContext().getPackageName();
            PackageInfo pis = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
            Signature[] sns = pis.signatures;
            for (Signature sign : sns) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(sign.toByteArray());
                String base64KeyStr = new String(Base64.encode(md.digest(), 0));
                if (base64KeyStr != null && !"".equals(base64KeyStr)) {
                    resultValue = base64KeyStr;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Returns the MD5 fingerprint of the app's first signature, or "".
     */
    public static String getMd5Signature(Context context) {
        String result = "";
        try {
            // Only the first signature is used. If the signature array is empty, the index throws
            // and "" is returned.
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sig.toByteArray());
            result = toHexString(digest.digest());
            if (result == null || "".equals(result)) {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the SHA-1 fingerprint of the app's first signature, or "".
     */
    public static String getSha1Signature(Context context) {
        String result = "";
        try {
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            try {
                // "SHA1" is accepted as a name for SHA-1 by the standard providers.
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(sig.toByteArray());
                result = toHexString(digest.digest());
                if (result == null || "".equals(result)) {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Formats bytes as colon-separated uppercase hex pairs.
     */
    public static String toHexString(byte[] bytes) {
        // Example: the bytes {0x0A, 0xFF} become "0A:FF", and an empty array gives "".
        StringBuffer fp = new StringBuffer();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            appendHexByte(bytes[i], fp);
            if (i < (len - 1)) {
                fp.append(":");
            }
        }
        return fp.toString();
    }

    /**
     * Appends one byte as two uppercase hex digits.
     */
    public static void appendHexByte(byte data, StringBuffer buf) {
        char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Masking before the shift handles sign extension: byte -1 widens to an int of all ones,
        // the mask leaves 0xF0, and the shift gives 15, which is 'F'.
        buf.append(hexChar[(data & 0xf0) >> 4]);
        buf.append(hexChar[data & 0x0f]);
    }

    /**
     * Adds the common parameters to the given JSON object and returns it as a
     * string without whitespace; returns "" if the channel value is missing or malformed.
     */
    public static String buildParamsInto(JSONObject data, Context context) {
        // data is changed in place, so if a later step throws, the caller's object keeps whatever
        // fields were already put.
        String result = "";
        try {
            String channelId = ChannelUtil.getCgId(context);

            if (channelId != null && !channelId.equals("") && channelId.contains("_")) {
                String channel = channelId.split("_")[0];
                data.put("gameId", channelId.split("_")[1]);
                data.put("channel_id", channel);
                data.put("packageName", context.getPackageName());
                data.put("adversion", AdController.appId);

                String md5 = getMd5Signature(context);
                String sha1 = getSha1Signature(context);
                String fb = getSignatureBase64(context);
                data.put("md5", md5);
                data.put("sha1", sha1);
                data.put("fbhash", fb);

                // Unlike buildParams, this adds no screen, package_list or key field.
                result = data.toString();
                Pattern mPattern = Pattern.compile("\\s*|\t|\r|\n");
                Matcher matcher = mPattern.matcher(result);
                result = matcher.replaceAll("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
