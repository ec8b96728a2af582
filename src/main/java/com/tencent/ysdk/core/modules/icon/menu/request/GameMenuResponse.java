/*
 * Parses the game menu reply into IconMenuItem objects. handleResponse lets the base class read
 * the common fields first, and only when ret is 0 does it walk data.menu_list. It builds one item
 * per entry and appends the items to menuItems in the order the server sent them. An exception
 * during parsing is printed and stops the walk, and any items added before it stay in the list.
 */
package com.tencent.ysdk.core.modules.icon.menu.request;

import android.text.TextUtils;

import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.immersiveicon.data.IconMenuItem;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuResponse extends ApiResponse {

    /**
     * Starts empty and is only appended to, so a failed, empty or malformed reply leaves it empty.
     */
    public List<IconMenuItem> menuItems = new ArrayList<IconMenuItem>();

    @Override
    public void handleResponse(HttpResponse response) {
        // parseCommon sets ret, so it must run before ret is checked.
        super.parseCommon(response);

        // A non-zero ret logs the whole reply and parses nothing.
        if (ret == 0) {
            parseMenuList(response);
        } else {
            Logger.warn("YSDK ICON", response.toString());
        }
    }

    private void parseMenuList(HttpResponse response) {
        try {
            // A missing data object is logged, while a missing menu_list returns quietly without
            // logging.
            if (!response.has("data")) {
                Logger.warn("YSDK IMMERSIVE ICON", response.toString());
                return;
            }
            HttpResponse menuResponse = new HttpResponse(response.getJSONObject("data"));
            if (!menuResponse.has("menu_list")) {
                return;
            }
            JSONArray menuArray = new JSONArray(menuResponse.getString("menu_list"));

            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject jsonItem = menuArray.getJSONObject(i);
                // Null entries are skipped and do not stop the loop.
                if (jsonItem != null) {
                    parseMenuItem(jsonItem);
                }
            }

        } catch (Exception e) {
            // An exception from any entry, including one thrown inside parseMenuItem, ends the
            // loop here, so entries after the bad one are lost.
            e.printStackTrace();
        }

    }

    /**
     * Every key is optional, and an absent key leaves that field of the item at its default. desc
     * becomes the outer tag and jmp_url the URL.
     */
    private void parseMenuItem(JSONObject menuObject) throws JSONException {
        IconMenuItem item = new IconMenuItem();

        if (menuObject.has("desc")) {
            item.setOuterTag(menuObject.getString("desc"));
        }

        if (menuObject.has("jmp_url")) {
            item.setUrl(menuObject.getString("jmp_url"));
        }

        if (menuObject.has("red_point")) {
            JSONObject redObject = menuObject.getJSONObject("red_point");

            if (redObject.has("has_red")) {
                // Any has_red value above zero marks the item red. For example, 1 or 2 gives true,
                // while 0 or -1 gives false.
                item.setRed(redObject.getInt("has_red") > 0);
            }

            // id and last_ts are only read for a red item. Empty strings are ignored, so the inner
            // tag and extra keep their defaults.
            if (item.isRed()) {
                if (redObject.has("id")) {
                    String id = redObject.getString("id");
                    if (!TextUtils.isEmpty(id)) {
                        item.setInnerTag(id);
                    }
                }
                if (redObject.has("last_ts")) {
                    String extra = redObject.getString("last_ts");
                    if (!TextUtils.isEmpty(extra)) {
                        item.setExtra(extra);
                    }
                }
            }
        }
        menuItems.add(item);
    }
}
