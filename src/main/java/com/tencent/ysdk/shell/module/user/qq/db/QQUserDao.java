/*
 * Loads the most recently updated QQ login record from the local database and turns it into a
 * QQUserLoginRet. queryLatest asks the QQUserDbHelper singleton for one row of qq_user_info,
 * ordered by update_at with the newest first. fromCursor maps that row, and the cursor is then
 * closed. Token, pf and regc columns are read through the inherited decrypting getter, while the
 * open id, nickname and picture URL are read as plain text.
 */
package com.tencent.ysdk.shell.module.user.qq.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.storage.EncryptedColumnHelper;
import com.tencent.ysdk.storage.QueryParams;
import com.tencent.ysdk.shell.module.user.qq.QQUserLoginRet;

public class QQUserDao extends EncryptedColumnHelper {

	/**
	 * Reads only the first row. On a null or empty cursor it returns an empty QQUserLoginRet, and
	 * if an exception occurs it keeps whatever fields were already filled. It never returns null.
	 */
	private static QQUserLoginRet fromCursor(Cursor cursor) {

		QQUserLoginRet ret = new QQUserLoginRet();
		try {

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String openId = getString(cursor, "open_id");
				ret.openId = (openId == null ? "" : openId);
				// Null results from decryption become empty strings, so callers can use these
				// fields without null checks.
				String accessToken = getDecryptedString(cursor, "access_token");
				ret.accessToken = (accessToken == null ? "" : accessToken);
				ret.accessTokenExpireTime = getLong(cursor, "access_token_expire");
				String payToken = getDecryptedString(cursor, "pay_token");
				ret.payToken = (payToken == null ? "" : payToken);
				ret.payTokenExpireTime = getLong(cursor, "pay_token_expire");
				String pf = getDecryptedString(cursor, "pf");
				ret.pf = (pf == null ? "" : pf);
				String pfKey = getDecryptedString(cursor, "pf_key");
				ret.pfKey = (pfKey == null ? "" : pfKey);
				String regc = getDecryptedString(cursor, "regc");
				// A null or empty registration channel is replaced with the fixed value
				// "00000000".
				ret.setRegChannel((TextUtils.isEmpty(regc)) ? "00000000" : regc);
				String nickName = getString(cursor, "nickname");
				ret.nickName = (nickName == null ? "" : nickName);
				String pictureUrl = getString(cursor, "pictureUrl");
				ret.pictureUrl = (pictureUrl == null ? "" : pictureUrl);

				ret.createAt = getLong(cursor, "create_at");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static QQUserLoginRet queryLatest() {

		QueryParams params = new QueryParams();
		params.setTable("qq_user_info");
		params.setOrderBy(" `update_at` DESC ");
		params.setLimit("1");

		Cursor cursor = QQUserDbHelper.getInstance().query(params);
		QQUserLoginRet ret = fromCursor(cursor);

		// fromCursor does not close the cursor, so it is closed here once mapping is done.
		if (cursor != null) {
			cursor.close();
		}

		return ret;
	}
}
