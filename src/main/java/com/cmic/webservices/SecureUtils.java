/*
 * Encrypts and decrypts strings with Triple-DES in CBC mode using one fixed key and IV, and stores
 * a password in SharedPreferences in that encrypted form. getBaseUtil builds the instance that
 * both cached-password helpers use, so whatever putCachedPassword writes, getCachedPassword can
 * read back.
 */
package com.cmic.webservices;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

	String key;
	String initializationVector;

	/**
	 * Private, so instances come only from getBaseUtil.
	 */
	private SecureUtils(String key, String initVector) {

		this.key = key;
		this.initializationVector = initVector;

	}

	// Triple-DES/CBC encryption; the cipher text is Base64-encoded twice.
	@SuppressLint("TrulyRandom")
	public String getEncrypted(String plainText)
			throws IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		// These getBytes calls and the ones on the key and IV use the platform default charset,
		// and the new String in getDecrypted relies on the same charset to round-trip.
		byte[] plaintext = plainText.getBytes();

		byte[] tdesKeyData = key.getBytes();
		Cipher c3des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		SecretKeySpec myKey = new SecretKeySpec(tdesKeyData, "DESede");

		// DESede in CBC mode needs an 8-byte IV; any other length makes init throw
		// InvalidAlgorithmParameterException.
		IvParameterSpec ivspec = new IvParameterSpec(
				initializationVector.getBytes());

		c3des.init(Cipher.ENCRYPT_MODE, myKey, ivspec);

		byte[] cipherText = c3des.doFinal(plaintext);

		String encodedCipher = new BASE64Encoder().encode(cipherText);

		// The Base64 text is encoded again, so the output is Base64 of Base64 of the cipher bytes.
		byte[] encodedBytes = encodedCipher.getBytes();

		return new BASE64Encoder().encode(encodedBytes);

	}

	// Reverses getEncrypted: decodes Base64 twice, then decrypts.
	public String getDecrypted(String todecrypt) throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException,

			IllegalBlockSizeException, BadPaddingException, InvalidKeyException,

			InvalidAlgorithmParameterException {

		byte[] bytearray = new BASE64Decoder().decodeBuffer(todecrypt);

		String decodedText = new String(bytearray);

		System.out.println(" fDECODE : " + decodedText);

		// The second decode turns the inner Base64 text back into the raw cipher bytes.
		byte[] encData = new BASE64Decoder().decodeBuffer(decodedText);

		Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		byte[] tdesKeyData = key.getBytes();

		SecretKeySpec myKey = new SecretKeySpec(tdesKeyData, "DESede");

		IvParameterSpec ivspec = new IvParameterSpec(
				initializationVector.getBytes());

		decipher.init(Cipher.DECRYPT_MODE, myKey, ivspec);

		// A wrong key, a wrong IV or corrupted input normally fails the padding check here with
		// BadPaddingException.
		byte[] plainText = decipher.doFinal(encData);

		String output = new String(plainText);

		System.out.println("DECRYPTING done SUCCESFULLY");

		return output;

	}

	// The password that the web service calls send is kept in the preferences encrypted.
	public static void putCachedPassword(SharedPreferences.Editor edit, String password) {
		try {
			// Any failure stores an empty string, so an older value under CACHED_PASSWORD is
			// overwritten rather than left behind.
			edit.putString("CACHED_PASSWORD", getBaseUtil().getEncrypted(password));
		} catch (Exception e) {
			edit.putString("CACHED_PASSWORD", "");
		}
	}

	// An empty or unreadable entry gives an empty password.
	public static String getCachedPassword(SharedPreferences sp) {
		try {
			return getBaseUtil().getDecrypted(sp.getString("CACHED_PASSWORD", ""));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Each call returns a new instance with the same key and IV, so output from one instance
	 * decrypts with another.
	 */
	public static SecureUtils getBaseUtil() {

		String sharedKeyS = "REPLACE_WITH_24_BYTE_KEY";
		String sharedVectorS = "IV_8BYTE";

		return new SecureUtils(sharedKeyS, sharedVectorS);
	}

	/**
	 * Command-line entry point that decrypts one fixed value with the shared key and prints it.
	 */
	public static void main(String[] args) {

		try {

			String decrypt_str = SecureUtils.getBaseUtil().getDecrypted(
					"QVkxN3IxY0VIWkw2VTZWeCtyaW9QbTJ0ck1pY3hwT1ZZWnBBRi9YdzlvUWkwcGtuYzA1MGtRPT0=");
			System.out.println("decrypted:" + decrypt_str);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
