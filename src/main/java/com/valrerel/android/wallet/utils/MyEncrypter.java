package com.valrerel.android.wallet.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resúmenes de las contraseñas y de la sesión que se envían al servidor.
 */
public class MyEncrypter {

	/**
	 * El MD5 del texto, en 32 dígitos hexadecimales en minúscula.
	 */
	public static String md5(String texto) {
		try {
			byte[] resumen = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : resumen) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
