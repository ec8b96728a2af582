/*
 * Turns a menu response into fields. The common part is parsed first, and only when ret is 0 is
 * the body under data.static read. That body supplies visibility, message and picture URLs, the
 * menu_tag value and a filtered item list. Parsing errors are caught and logged, leaving whatever
 * was filled in before the error.
 */
package com.tencent.ysdk.immersiveicon.menu;

import android.text.TextUtils;

import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.floatmenu.MenuItem;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconMenuResponse extends ApiResponse{
    public boolean hasMenu = false;
    public boolean iconVisible = false;
    public String menuMsgUrl = "";
    public String yybPicUrl = "";
    public String configData = "";
    public List<MenuItem > menuItems = new ArrayList<MenuItem>();

    @Override
    public void handleResponse(HttpResponse ysdkHttpRsp) {
        super.parseCommon(ysdkHttpRsp);
        if( ret == 0){
            parseData(ysdkHttpRsp);
        }else{
            Logger.info("YSDK ICON", ysdkHttpRsp.toString());
        }
    }

    private void parseData(HttpResponse httpResp) {
        try {
            // A response without data, or whose data has no static object, leaves every field at
            // its default.
            if(httpResp.has("data")){
                JSONObject data = httpResp.getJSONObject("data");

                HttpResponse dataObject = new HttpResponse(data);

                if(dataObject.has("static")){
                    JSONObject staticData = dataObject.optJSONObject("static");
                    parseStaticInfo(staticData);
                }

            }else{
                Logger.info("YSDK ICON", httpResp.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseStaticInfo(JSONObject staticData) {
        try {
            HttpResponse staticObject = new HttpResponse(staticData);

            if( staticObject.has("icon_can_be_showed") ){
                // Any positive value counts as visible: 2 gives true, while 0 or -1 gives false; a
                // missing key leaves it false.
                iconVisible = (staticObject.getInt("icon_can_be_showed") > 0);
            }
            // Menu fields and items are read only when the icon is visible and menu_list exists;
            // the menu_tag value is stored in configData.
            if(iconVisible == true){
                if(staticObject.has("menu_list")){
                    if(staticObject.has("menu_tag")){
                        configData = staticObject.getString("menu_tag");
                    }
                    if(staticObject.has("menu_msg_url")){
                        menuMsgUrl = staticObject.getString("menu_msg_url");
                    }
                    if( staticObject.has("yyb_pic_url")){
                        yybPicUrl =staticObject.getString("yyb_pic_url");
                    }

                    JSONArray jsonArray = staticObject.optJSONArray("menu_list");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json != null) {
                            MenuItem info = new MenuItem(json);
                            // An item is kept only if its title, unique id, jump URL and picture
                            // URL are all non-empty and it is marked to show; any other item is
                            // logged and skipped.
                            if ((!TextUtils.isEmpty(info.getTitle())) && (!TextUtils.isEmpty(info.getUniqId()))
                                    && (!TextUtils.isEmpty(info.getJumpUrl())) && (!TextUtils.isEmpty(info.getPicUrl())) && info.isShow()) {
                                menuItems.add(info);
                            } else {
                                Logger.info("item info is null or not set to not show:" + info.toString());
                            }
                        }
                    }
                }
            }else{
                Logger.info("iconCanBeShowed is false");
            }
        }catch(Exception e){
            Logger.warn("parseResponseStaticInfo exception");
            e.printStackTrace();
        }

    }
}
