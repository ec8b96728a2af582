/*
 * Reads and writes per-user icon state in ObjectStorage, keying each value by a fixed prefix with
 * the user id appended directly, e.g. YSDK_ICON_CLOSE_COUNT plus u1 gives YSDK_ICON_CLOSE_COUNTu1.
 * A value that is missing or not an Integer reads back as 0 for the close count and as -1 for the
 * no-more-tips flag and for each position coordinate.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import com.tencent.ysdk.msgbox.ObjectStorage;

public class IconCloseStore {
	public static int getCloseCount(String userId) {
		Object stored = ObjectStorage.getObject("YSDK_ICON_CLOSE_COUNT"
				+ userId);
		if (!(stored instanceof Integer))
			return 0;
		return (Integer) stored;
	}

	public static int getNoMoreTipsFlag(String userId) {
		Object stored = ObjectStorage
				.getObject("YSDK_ICON_CLOSE_NO_MORE_TIPS" + userId);
		if (!(stored instanceof Integer))
			return -1;
		return (Integer) stored;
	}

	public static int getIconX(String userId) {
		return readInt("YSDK_ICON_VIEW_X" + userId);
	}

	public static int getIconY(String userId) {
		return readInt("YSDK_ICON_VIEW_Y" + userId);
	}

	/**
	 * Shared by both position getters, so a coordinate never saved comes back as -1.
	 */
	private static int readInt(String name) {
		Object object = ObjectStorage.getObject(name);
		int count;
		if ((!(object instanceof Integer))) {
			count = -1;
		} else {
			count = ((Integer) object).intValue();
		}

		return count;
	}

	public static void setCloseCount(String userId, int count) {
		ObjectStorage.putObject("YSDK_ICON_CLOSE_COUNT" + userId,
				Integer.valueOf(count));
	}

	public static void setNoMoreTipsFlag(String userId, int flag) {
		ObjectStorage.putObject("YSDK_ICON_CLOSE_NO_MORE_TIPS" + userId,
				Integer.valueOf(flag));
	}

	private static void writeInt(String key, int value) {
		ObjectStorage.putObject(key, Integer.valueOf(value));
	}

	/**
	 * The two coordinates go under separate keys, x first, then y.
	 */
	public static void saveIconPosition(String userId, int x, int y) {
		writeInt("YSDK_ICON_VIEW_X" + userId, x);
		writeInt("YSDK_ICON_VIEW_Y" + userId, y);
	}
}
