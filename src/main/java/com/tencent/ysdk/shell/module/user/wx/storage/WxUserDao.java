/*
 * Reads and writes the stored WeChat login record in table "wx_user_info" through WxUserDbHelper.
 * save chooses an update or an insert by checking whether a row with the same open_id exists. Both
 * paths build the row with buildContentValues, which writes tokens, pf, pf_key and regc through
 * the inherited encrypting helpers. queryLatest turns the row with the newest update_at into a
 * WxUserLoginRet by way of fromCursor. Each method that opens a cursor also closes it.
 */
package com.tencent.ysdk.shell.module.user.wx.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.EncryptedColumnHelper;
import com.tencent.ysdk.storage.QueryParams;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.shell.module.user.wx.WxUserLoginRet;

public class WxUserDao extends EncryptedColumnHelper {

    /**
     * Reads only the first row. A null or empty cursor yields a fresh WxUserLoginRet with nothing
     * set, and an exception partway through returns the object with only the fields read so far.
     */
    private static WxUserLoginRet fromCursor(Cursor cursor) {
        WxUserLoginRet wxUserLoginRet = new WxUserLoginRet();

        try {
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String openId = getString(cursor, "open_id");
                wxUserLoginRet.openId = openId == null ? "" : openId;
                String accessToken = getDecryptedString(cursor, "access_token");
                wxUserLoginRet.accessToken = accessToken == null ? "" : accessToken;
                wxUserLoginRet.accessTokenExpire = getLong(cursor, "access_token_expire");
                String refreshToken = getDecryptedString(cursor, "refresh_token");
                wxUserLoginRet.refreshToken = refreshToken == null ? "" : refreshToken;
                wxUserLoginRet.refreshTokenExpire = getLong(cursor, "refresh_token_expire");
                String pf = getDecryptedString(cursor, "pf");
                wxUserLoginRet.pf = pf == null ? "" : pf;
                String pfKey = getDecryptedString(cursor, "pf_key");
                wxUserLoginRet.pfKey = pfKey == null ? "" : pfKey;
                String regChannel = getDecryptedString(cursor, "regc");
                // An empty or missing regc is read back as "00000000".
                wxUserLoginRet.setRegChannel(StringUtils.isEmpty(regChannel) ? "00000000" : regChannel);
                String nickName = getString(cursor, "nickname");
                wxUserLoginRet.nickName = nickName == null ? "" : nickName;

                wxUserLoginRet.createAt = getLong(cursor, "create_at");
                wxUserLoginRet.updateAt = getLong(cursor, "update_at");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wxUserLoginRet;
    }

    private static boolean existsByOpenId(String openId) {
        QueryParams queryParams = new QueryParams();
        queryParams.setTable("wx_user_info");
        queryParams.setSelection(" open_id = ? ");
        queryParams.setSelectionArgs(new String[]{openId});

        boolean exists = false;
        // The cursor is closed after the count check even when that check throws, because the
        // exception is caught first.
        Cursor cursor = WxUserDbHelper.getInstance().query(queryParams);
        try {
            exists = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    private static boolean insertUser(WxUserLoginRet ret) {
        ContentValues values = buildContentValues(ret);
        long result = WxUserDbHelper.getInstance().insert("wx_user_info", null, values);
        // -1 counts as failure, and any other returned row id counts as success.
        return result != -1L;
    }

    public static WxUserLoginRet queryLatest() {
        QueryParams queryParams = new QueryParams();
        queryParams.setTable("wx_user_info");
        // buildContentValues stamps update_at with the current time on every save, so this returns
        // the account saved most recently. With no rows, the caller gets the defaults object from
        // fromCursor.
        queryParams.setOrderBy(" `update_at` DESC ");
        queryParams.setLimit("1");

        Cursor cursor = WxUserDbHelper.getInstance().query(queryParams);
        WxUserLoginRet ret = fromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public static boolean save(WxUserLoginRet ret) {
        // Only a null openId is rejected; an empty openId is still looked up and written.
        if (ret == null || ret.openId == null) {
            return false;
        }

        boolean exists = existsByOpenId(ret.openId);
        return exists ? updateUser(ret) : insertUser(ret);
    }

    private static boolean updateUser(WxUserLoginRet ret) {
        ContentValues values = buildContentValues(ret);
        int result = WxUserDbHelper.getInstance().update("wx_user_info",
                values, " `open_id` = ? ",
                new String[]{ret.openId});
        // Success means at least one row with this open_id was changed; 0 means no row matched.
        return result != 0;
    }

    /**
     * Empty token, pf, pf_key and nickname values are left out, so an update keeps the stored value instead
     * of blanking it. Each expiry is written only together with its token.
     */
    private static ContentValues buildContentValues(WxUserLoginRet ret) {
        ContentValues values = new ContentValues();
        putString(values, "open_id", ret.openId);
        if (!StringUtils.isEmpty(ret.accessToken)) {
            putEncrypted(values, "access_token", ret.accessToken);
            putLong(values, "access_token_expire", ret.accessTokenExpire);
        }
        if (!StringUtils.isEmpty(ret.refreshToken)) {
            putEncrypted(values, "refresh_token", ret.refreshToken);
            putLong(values, "refresh_token_expire", ret.refreshTokenExpire);
        }
        if (!StringUtils.isEmpty(ret.pf)) {
            putEncrypted(values, "pf", ret.pf);
        }
        if (!StringUtils.isEmpty(ret.pfKey)) {
            putEncrypted(values, "pf_key", ret.pfKey);
        }
        if (!StringUtils.isEmpty(ret.nickName)) {
            putString(values, "nickname", ret.nickName);
        }
        if (!SdkContext.getInstance().isChannelValid(ret.getRegChannel())) {
            putEncrypted(values, "regc", ret.getRegChannel());
        }
        // A createAt of 0 is treated as unset and replaced by the current time. Otherwise the
        // object's value is written, so an object loaded through fromCursor keeps its stored
        // create_at on update.
        long createAt = ret.createAt;
        if (createAt == 0) {
            createAt = System.currentTimeMillis();
        }
        putLong(values, "create_at", createAt);
        putLong(values, "update_at", System.currentTimeMillis());
        // Every save marks the row active.
        putInt(values, "is_active", 1);
        return values;
    }

}
