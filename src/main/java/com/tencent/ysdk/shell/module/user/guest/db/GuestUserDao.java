/*
 * Stores guest login results in the guest_user_info table, one row per open id, and reads back the
 * row saved most recently. saveUser looks for an existing row and then either updates it or
 * inserts a new one; toContentValues builds the values for both. queryLatestUser orders the rows
 * by update_at and maps the first one through fromCursor. The pf, pf_key and regc columns go
 * through the encrypted put and get helpers of the base class, while open_id and the timestamps
 * are stored as given.
 */
package com.tencent.ysdk.shell.module.user.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.EncryptedColumnHelper;
import com.tencent.ysdk.storage.QueryParams;
import com.tencent.ysdk.shell.module.user.guest.GuestLoginRet;

public class GuestUserDao extends EncryptedColumnHelper {
    /**
     * Any exception while counting leaves the result false, so saveUser then takes the insert
     * path.
     */
    private static boolean existsByOpenId(String openId) {
        QueryParams queryParams = new QueryParams();
        queryParams.setTable("guest_user_info");
        queryParams.setSelection(" open_id = ? ");
        queryParams.setSelectionArgs(new String[]{openId});
        Cursor cursor = GuestUserDbHelper.getInstance().query(queryParams);
        boolean result = false;

        try {
            result = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    private static boolean insertUser(GuestLoginRet ret) {
        ContentValues cv = toContentValues(ret);
        // Counts as saved unless the helper returns -1.
        return GuestUserDbHelper.getInstance().insert("guest_user_info", null, cv) != -1L;
    }

    /**
     * Never returns null: with no rows, or a null cursor, the caller gets a fresh GuestLoginRet
     * whose fields keep their defaults.
     */
    public static GuestLoginRet queryLatestUser() {
        QueryParams queryParams = new QueryParams();
        queryParams.setTable("guest_user_info");
        queryParams.setOrderBy(" `update_at` DESC ");
        queryParams.setLimit("1");
        Cursor cursor = GuestUserDbHelper.getInstance().query(queryParams);
        GuestLoginRet ret = fromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public static boolean saveUser(GuestLoginRet ret) {
        if (ret != null && ret.openId != null) {
            // An update rewrites only the columns that toContentValues fills, so pf, pf_key and
            // regc keep their stored values when the new ones are skipped.
            return existsByOpenId(ret.openId) ? updateUser(ret) : insertUser(ret);
        } else {
            return false;
        }
    }

    private static boolean updateUser(GuestLoginRet ret) {
        ContentValues cv = toContentValues(ret);
        String whereClause = " `open_id` = ? ";
        String[] whereArgs = new String[]{ret.openId};
        // Succeeds only if at least one row with this open id was changed.
        return GuestUserDbHelper.getInstance().update("guest_user_info", cv, whereClause, whereArgs) != 0;
    }

    private static GuestLoginRet fromCursor(Cursor cursor) {
        GuestLoginRet ret = new GuestLoginRet();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String regChannel = getDecryptedString(cursor, "regc");
                    // An empty or missing stored channel is replaced by "00000000", and open id,
                    // pf and pf key become empty strings instead of null.
                    ret.setRegChannel(StringUtils.isEmpty(regChannel) ? "00000000" : regChannel);
                    String openId = getString(cursor, "open_id");
                    ret.openId = openId == null ? "" : openId;
                    String pf = getDecryptedString(cursor, "pf");
                    ret.pf = pf == null ? "" : pf;
                    String pfKey = getDecryptedString(cursor, "pf_key");
                    ret.pfKey = pfKey == null ? "" : pfKey;
                    ret.createAt = getLong(cursor, "create_at");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private static ContentValues toContentValues(GuestLoginRet ret) {
        ContentValues cv = new ContentValues();
        putString(cv, "open_id", ret.openId);
        if (!StringUtils.isEmpty(ret.pf)) {
            putEncrypted(cv, "pf", ret.pf);
        }

        if (!StringUtils.isEmpty(ret.pfKey)) {
            putEncrypted(cv, "pf_key", ret.pfKey);
        }

        // regc is written only when SdkContext reports the channel as not valid; otherwise an
        // insert leaves the column null and an update leaves it unchanged.
        if (!SdkContext.getInstance().isChannelValid(ret.getRegChannel())) {
            putEncrypted(cv, "regc", ret.getRegChannel());
        }

        long createAt = ret.createAt;
        // A createAt of 0 counts as unset, so it takes the current time, on update as well.
        // update_at always moves to now, which makes this row the one queryLatestUser returns
        // next.
        putLong(cv, "create_at", createAt == 0L ? System.currentTimeMillis() : createAt);
        putLong(cv, "update_at", System.currentTimeMillis());
        putInt(cv, "is_active", 1);
        return cv;
    }
}
