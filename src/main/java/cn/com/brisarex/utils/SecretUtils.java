/*
 * String encryption with a Base64 text form. encrypt encrypts the UTF-8 bytes and encodes them
 * without line breaks, and decrypt reverses the steps. Both get their Cipher from getCipher, which
 * derives the DES key and the IV from the same key bytes. Any failure, such as a key shorter than
 * 8 bytes or corrupt ciphertext, is logged and returned as null.
 */
package cn.com.brisarex.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密工具类：DES/CBC/PKCS5Padding，密文为 Base64 文本
 * 密钥取前 8 个字节（UTF-8），同时作为初始向量；不足 8 字节的密钥无效
 */
public class SecretUtils {
	static final String TAG = "SecretUtils";

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密
	 * 
	 * @param plain
	 *            明文
	 * @param key
	 *            密钥
	 * @return Base64 密文，参数无效或失败时为 null
	 */
	public static String encrypt(String plain, String key) {
		// An empty plain text is accepted and still produces one padded block; only a null text or
		// an empty key is rejected.
		if (plain == null || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			byte[] data = cipher.doFinal(plain.getBytes(UTF8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			LogcatUtils.e(TAG, "encrypt failed", e);
			return null;
		}
	}

	/**
	 * 解密
	 * 
	 * @param cipherText
	 *            Base64 密文
	 * @param key
	 *            密钥
	 * @return 明文，密文或密钥无效时为 null
	 */
	public static String decrypt(String cipherText, String key) {
		if (TextUtils.isEmpty(cipherText) || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			// The input is trimmed first, so surrounding whitespace does not reach the Base64
			// decoder.
			byte[] data = Base64.decode(cipherText.trim(), Base64.DEFAULT);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			LogcatUtils.e(TAG, "decrypt failed", e);
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes(UTF8);
		// DESKeySpec 只取前 8 个字节，不足时抛出 InvalidKeyException
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
				.generateSecret(keySpec);
		// The IV is the first 8 key bytes, the same bytes DESKeySpec reads, so decrypt rebuilds
		// the identical IV from the key alone.
		IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, secretKey, iv);
		return cipher;
	}
}
