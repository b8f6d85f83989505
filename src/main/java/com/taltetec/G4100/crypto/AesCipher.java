/*
 * Encrypts and decrypts strings. The key text is hashed with SHA-1, its first 16 bytes form an
 * AES-128 key, and ciphertext travels as Base64 text. encrypt and decrypt use a built-in key,
 * while the With variants take the key text from the caller. On any exception both directions
 * print the stack trace and return the input unchanged.
 */
package com.taltetec.G4100.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public static String encrypt(String value) {
		return encryptWith(value, "36dg225\u00ba7shej49ajg3856h_?<#!_/?cl343235_%34".substring(20));
	}

	public static String encryptWith(String value, String password) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-1")
													.digest(password.getBytes(StandardCharsets.UTF_8));
			// SHA-1 yields 20 bytes and copyOf keeps the first 16, so any key text length maps to
			// a 128-bit key.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return Base64.getEncoder()
										.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static String decrypt(String value) {
		return decryptWith(value, "36dg225\u00ba7shej49ajg3856h_?<#!_/?cl343235_%34".substring(20));
	}

	public static String decryptWith(String value, String password) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-1")
													.digest(password.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] decoded = Base64.getDecoder().decode(value);
			return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}
}
