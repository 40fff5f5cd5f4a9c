/*
 * MD5 helpers: hash digests a string's UTF-8 bytes, and toHex turns any byte array into lowercase
 * hex, which FileUtil also uses.
 */
package com.lanveria.entity.encry;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class Md5 {

	/**文本（UTF-8）的MD5，32位小写十六进制**/
	public static String hash(String text) {
		try {
			// MD5 and UTF-8 are always present on a standard Java runtime, so both checked
			// exceptions are rethrown unchecked.
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops the sign bits. For example, byte 0xAB (-85) >> 4 is
			// -6, and & 0xf gives 10, so 'a' is appended, then 'b' from the low nibble.
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
