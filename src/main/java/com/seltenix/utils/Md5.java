/*
 * Computes an MD5 digest of a string once in the constructor, and toString renders it as lowercase
 * hex, 32 characters for the 16-byte digest.
 */
package com.seltenix.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5 {
	private byte[] bytes;

	public Md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on another charset.
			digest.update(value.getBytes());
			this.bytes = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public String toString() {
		String stringRet = new String();

		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0 to 255: byte -1 gives 255, "ff", and byte 10
			// gives "a", padded to "0a".
			int k = bytes[i] & 0xff; 
			// pad single hex digits with a leading zero
			if (k < 0x10) {
				stringRet += "0";
			}
			stringRet += Integer.toHexString(k);
		}

		return stringRet.toLowerCase(Locale.getDefault());
	}

}
