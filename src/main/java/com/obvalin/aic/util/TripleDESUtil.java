package com.obvalin.aic.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密，密文为Base64文本
 */
public class TripleDESUtil {

	private static final String ALGORITHM = "DESede";

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private static final byte[] KEY = "obvalin.aic.sec.key.2014".getBytes(StandardCharsets.UTF_8);

	public static String encode(String plainText) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64Util.encode(data);
	}

	public static String decode(String cipherText) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64Util.decode(cipherText));
		return new String(data, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(KEY)));
		return cipher;
	}
}
