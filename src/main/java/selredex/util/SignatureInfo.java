/*
 * Adds MD5 and SHA-1 digests of the app's first signing certificate to a caller's JSON object.
 * Each digest is computed in its own try, so a failure in one still lets the other be stored. The
 * bytes become uppercase hex pairs joined by colons through toColonHex, which calls appendHexByte
 * for each byte.
 */
package selredex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Signature工作类，获取应用的签名信息
 */
public class SignatureInfo {

    private static SignatureInfo instance = null;
    private SignatureInfo() {}
    /**
     * Lazily created singleton with no state, so sharing it across calls is harmless.
     */
    public static SignatureInfo getInstance() {
        if (instance == null) {
        	instance = new SignatureInfo();
        }
        return instance;
    }
    
	public void putSignatureDigests(final Context ctx,JSONObject allJson) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			
			// Only the first certificate is hashed. An app signed with several certificates still
			// reports one digest pair.
			Signature sig = packageInfo.signatures[0];

			// 获取md5值
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(sig.toByteArray());
				byte[] digest = md5.digest();
				String toHexString = toColonHex(digest);
				// An empty hex string can come only from an empty digest. In that case the key is
				// still written, with "" as its value.
				if (toHexString != null && !"".equals(toHexString)) {
					allJson.put("md5", toHexString);
				} else {
					allJson.put("md5", "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 获取sha1值
			try {
				// The SHA-1 hash is taken over the same certificate bytes as MD5, so the two
				// values always describe one certificate.
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");
				sha1.update(sig.toByteArray());
				byte[] digest = sha1.digest();
				String toHexString = toColonHex(digest);
				if (toHexString != null && !"".equals(toHexString)) {
					allJson.put("sha1", toHexString);
				} else {
					allJson.put("sha1", "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void appendHexByte(byte b, StringBuffer buffer) {
		char[] dig = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Masking before the shift keeps the index between 0 and 15 even for negative bytes. For
		// example, byte -1 (0xFF) appends "FF", and 0x0A appends "0A".
		buffer.append(dig[(b & 0xF0) >> 4]);
		buffer.append(dig[(b & 0x0F)]);
	}

	/**
	 * Puts a colon before every byte except the first. For example, {0x0A, 0xFF, 0x10} gives
	 * "0A:FF:10", and an empty array gives "".
	 */
	public String toColonHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		boolean seen = false;
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			byte b = bytes[i];
			if (seen) {
				buf.append(":");
			} else {
				seen = true;
			}
			appendHexByte(b, buf);

		}
		return buf.toString();
	}
}
