package com.bravitra.restaurant;

import android.os.Build;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The licence of this device: a licence is the vendor's SHA256withRSA signature of
 * getDeviceHash(), in Base64. Only the vendor's public key is held here.
 */
public class EncryptUtil {

	private static final String PUBLIC_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo5452cvqU5O1ZhAgJf8Ulzu6/rHVjLfry5Ra6dFTZqkFwUfBVoCuQaHZ"
			+ "pnyZRDLFd793MKRr83eqtx1Qgmkp+y7eMmRoG0xn9GPy8FkHL4qU3VFcqwl1bFFOl1UL8RFSs04Q2MiAFzESp7Ut+0a5laxjt3+f"
			+ "D8duTbEtoqtECEc0AhTr/0n3sQGvPU3K8g7g0APSPqET2ZWXKiQqy+j6c+AofAY8kkn4kgvKUWDCjpJUkPyC2lETVy0hcj0dDWgG"
			+ "hXT25cM2R2tUHmymtC3NbMgT7LQP72Hee0HejE3Lrx7t5bUiypCWLW46lUFp3tfzJJg1kdW7BREXPVnDzxCzfQIDAQAB";

	/**
	 * A SHA-256 hash, in hex, of this device's identity from android.os.Build.
	 */
	public static String getDeviceHash() {
		try {
			String identity = Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.FINGERPRINT;
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(identity.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True only when license is the vendor's signature of this device's hash; anything else,
	 * null, empty or malformed, is refused.
	 */
	public static boolean verifyLicense(String license) {
		if (license == null || license.isEmpty())
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(getDeviceHash().getBytes("UTF-8"));
			return signature.verify(Base64.decode(license, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
