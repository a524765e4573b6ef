/*
 * Encrypts and decrypts strings with DES in CBC mode and hashes them with MD5. toHex turns the
 * resulting bytes into lowercase hex, and DesDecrypt turns hex back into bytes by parsing pairs of
 * hex digits.
 */
package com.taltetro.colorkeepr.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口数据的DES加解密及MD5签名；密文与签名均为十六进制字符串，可直接放入URL
 */
public class Algorithm {

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes(Constants.UTF8);
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}

	public static String DesEncrypt(String data, String key) throws Exception {
		return toHex(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(Constants.UTF8)));
	}

	public static String DesDecrypt(String data, String key) throws Exception {
		String hex = data.trim();
		// Each byte takes two hex digits, and an odd trailing digit is dropped: "0a1" gives one
		// byte.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), Constants.UTF8);
	}

	public static String Md5Encrypt(String data) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(data.getBytes(Constants.UTF8)));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, so byte -1 prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
