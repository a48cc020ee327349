/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding, using the ANDROID_ID bytes as the key
 * and Base64 for the stored text. It also returns the app version name and a fixed loopback
 * address. The ID is cached in the static deviceId field and reused by later calls.
 */
package com.elralor.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings.Secure;
import android.util.Base64;

import com.elralor.powerpos.BaseActivity;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 端末IDを鍵とするAES暗号化などの共通処理
 */
public class CryptoUtil extends BaseActivity {
	public static String deviceId = null;

	/**
	 * APPのバージョン番号
	 * @return バージョン名、取得できない場合は空文字
	 */
    public static String getAppVersion(Activity activity) {
    	String version = "";
    	
    	try {
        	PackageInfo packageInfo = activity.getPackageManager().
    				getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
    	} catch (NameNotFoundException e) {
    	}
       
        return version;
    }
    
    public static String getLoopbackIp() {
    	return "127.0.0.1";
    	
    }

	/**
	 * Base64の暗号文を復号する
	 * @param encryptdata Base64の暗号文
	 * @return 平文、失敗した場合はnull
	 */
	public static String decrypt(String encryptdata, Activity activity) {
		// The key is built outside the try, so exceptions from getDeviceKey or SecretKeySpec reach
		// the caller instead of yielding null.
		Key key = new SecretKeySpec(CryptoUtil.getDeviceKey(activity), "AES");

		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decryptBuffer = cipher.doFinal(
				Base64.decode(encryptdata.getBytes("UTF-8"), Base64.DEFAULT));
			// Decoded with the platform default charset, which matches callers passing
			// String.getBytes() to encrypt.
			return new String(decryptBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	 * 暗号化してBase64に変換する
	 * @param data 平文
	 * @return String 失敗した場合は空文字
	 */
	public static String encrypt(byte[] data, Activity activity) {
		Key key = new SecretKeySpec(CryptoUtil.getDeviceKey(activity), "AES");
		
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedBuffer = cipher.doFinal(data);
			
			// DEFAULT Base64 inserts line breaks, which decoding with DEFAULT accepts.
			return Base64.encodeToString(encryptedBuffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}


	/**
	 * 密鑰暗号を取得
	 * @return ANDROID_IDのバイト列
	 */
	public static byte[] getDeviceKey(Activity activity) {
	    if (CryptoUtil.deviceId == null || "".equals(CryptoUtil.deviceId)) { 
	    	CryptoUtil.deviceId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
		}
	    // The key length is the ID string's byte length; AES accepts only 16, 24 or 32 bytes, so
	    // any other length fails in cipher init.
	    return CryptoUtil.deviceId.getBytes();
	}


}
