/*
 * Provides the DES helpers used by the payment code. Each one uses CBC mode with PKCS5 padding,
 * and the key bytes also serve as the IV. encrypt and decryptString pair with the fixed KEY and
 * Base64 text. decryptBytes works on raw bytes with a caller-supplied key, and hexToBytes turns
 * hex text into bytes for it.
 */
package selredex.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * des加密器
 */
public class DesCrypto {

	public static final String KEY = "asdfwef5";

	/**
	 * getBytes uses the platform default charset, so decryptString must run with the same charset
	 * to get the same text back.
	 */
	public static String encrypt(String strIn) throws Exception {
		String key = KEY;
		byte[] temp = strIn.getBytes();
		return encryptDes(key, temp);
	}

	public static String encryptDes(String encryptKey, byte[] encryptData) throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(encryptKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DESKeySpec reads the first eight key bytes, while the IV takes every key byte. The
			// key must therefore be exactly eight bytes, or init rejects the IV length.
			cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec(encryptKey.getBytes()));
			byte[] data = cipher.doFinal(encryptData);
			// Base64.DEFAULT inserts line breaks in long output, and the decode in decryptString
			// accepts them.
			return new String(Base64.encode(data, Base64.DEFAULT));

		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public static byte[] decryptDes(String encryptKey, byte[] bytesString) throws Exception {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(encryptKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(encryptKey.getBytes()));
			return cipher.doFinal(bytesString);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Reverses encrypt. It returns "" instead of throwing when the Base64 or the decryption fails.
	 */
	public static String decryptString(String strIn) {
		String result = "";
		try {
			String key = KEY;
			byte[] bytesString = Base64.decode(strIn.getBytes(), Base64.DEFAULT);
			byte[] retByte = decryptDes(key, bytesString);
			result = new String(retByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null on any failure, including a wrong key, bad padding or a key that is not eight
	 * bytes, so callers must handle null.
	 */
	public static byte[] decryptBytes(byte[] dataAnd, byte[] key) {
		byte[] iv = key;

		try {
			javax.crypto.SecretKeyFactory factory = SecretKeyFactory
					.getInstance("DES");
			javax.crypto.SecretKey deskey = factory.generateSecret(new DESKeySpec(
					key));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(iv));
			byte[] clear = cipher.doFinal(dataAnd);

			return clear;
		} catch (Exception e) {
			System.out.println("exception:" + e.toString());
			return null;
		}
	}

	/**
	 * 16进制字符串转换成字节数组
	 */
	public static byte[] hexToBytes(String hexString) {
		byte dataAnd[] = null;
		// An empty string gives null. An odd length drops the last character, because only length
		// / 2 pairs are read. For example, "1F0" gives one byte: 1*16 + 15 = 31.
		if (hexString.length() < 1)
			return null;
		else {
			dataAnd = new byte[hexString.length() / 2];
			for (int i = 0; i < hexString.length() / 2; i++) {
				// Integer.parseInt throws NumberFormatException on a non-hex character, and that
				// exception reaches the caller.
				int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
				int low = Integer.parseInt(hexString
						.substring(i * 2 + 1, i * 2 + 2), 16);
				dataAnd[i] = (byte) (high * 16 + low);
			}
			return dataAnd;
		}
	}

}
