/*
 * Static helpers for tables whose string columns are stored encrypted. putEncrypted encrypts with
 * a lazily built CryptoEngine keyed from the device's Android ID, and getDecryptedString reverses
 * it; the plain put and get helpers read and write columns as they are. Both directions fall back
 * to the unchanged value when crypto fails, so one column can hold a mix of ciphertext and
 * plaintext.
 */
package com.tencent.ysdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.crypto.CryptoEngine;
import com.tencent.ysdk.crypto.KeyProvider;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.device.DeviceInfo;

/**
 * 业务数据列读写助手，需要加密数据库的表可以直接用其中的方法简单的进行字段读写
 * 
 */
public abstract class EncryptedColumnHelper {

	/**
	 * Shared by all subclasses; it stays null until getCipher succeeds, and a failed creation is
	 * retried on the next call.
	 */
	protected static CryptoEngine cipher;

	/**
	 * 获取加密器，首次使用时以getKey()生成的key创建
	 */
	protected static CryptoEngine getCipher() {
		try {
			if (cipher == null) {
				cipher = new CryptoEngine(getKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipher;
	}

	/**
	 * 字符串解密，解密失败时返回原字符串
	 */
	protected static String decrypt(String encrypted) {
		// Null or empty input, a null decrypt result, or an exception all return the input itself.
		if (!TextUtils.isEmpty(encrypted)) {
			try {
				byte[] res = getCipher().decrypt(encrypted);
				if (res != null) {
					return new String(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encrypted;
	}

	/**
	 * 获取解密过的字符串，字段从加密的cursor中获取
	 */
	protected static String getDecryptedString(Cursor cursor, String field) {
		// getColumnIndex returns -1 for an unknown column, so field must be a column of the
		// cursor's query.
		return decrypt(cursor.getString(cursor.getColumnIndex(field)));
	}

	/**
	 * 不需要解密的long类型字段获取助手，字段从加密的cursor中获取
	 */
	protected static long getLong(Cursor cursor, String field) {
		return cursor.getLong(cursor.getColumnIndex(field));
	}

	/**
	 * 不需要解密的字符字段获取助手，字段从加密的cursor中获取
	 */
	protected static String getString(Cursor cursor, String field) {
		return cursor.getString(cursor.getColumnIndex(field));
	}

	/**
	 * 获取加密用的key，由设备标识生成
	 */
	protected static byte[] getKey() {
		String id = "";
		try {
			id = DeviceInfo.getAndroidId(SdkContext.getInstance().getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] key = new byte[0];
		try {
			key = KeyProvider.generateKey(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	/**
	 * 需要加密的字符串字段填充助手，加密失败时写入原值
	 */
	protected static void putEncrypted(ContentValues values, String name,
			String value) {
		// Null and empty values are stored as an empty string and are never encrypted, so the
		// column never receives null.
		if (!TextUtils.isEmpty(value)) {
			try {
				String encrypted = getCipher().encrypt(value.getBytes());
				if (!TextUtils.isEmpty(encrypted)) {
					values.put(name, encrypted);
				} else {
					values.put(name, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				values.put(name, value);
			}
		} else {
			values.put(name, "");
		}
	}

	protected static void putInt(ContentValues values, String name, int value) {
		values.put(name, value);
	}

	/**
	 * 不需要加密的long字段填充助手
	 */
	protected static void putLong(ContentValues values, String name, long value) {
		values.put(name, value);
	}
	
	/**
	 * 不需要加密的字符串字段填充助手
	 */
	protected static void putString(ContentValues values, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(name, value);
		} else {
			values.put(name, "");
		}
	}
}
