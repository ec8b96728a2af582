/*
 * Holds one float menu entry parsed from JSON: its jump URL, pictures, title, id and red-point
 * data. bindImage puts the normal or selected picture on an ImageView. It uses a cached bitmap
 * when one exists; otherwise it downloads the picture on LooperProvider's thread, caches it and
 * posts it to the view. isNew asks RedPointManager on each call rather than keeping the parsed
 * flag.
 */
package com.tencent.ysdk.floatmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.floatwindow.RedPointManager;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class MenuItem {
    private String jumpUrl = "";
    private String picUrl = "";
    private String title = "";
    private String uniqId = "";
    private String redPointId;
    private String lastTs;
    private boolean isNew = false;
    private boolean isShow = false;
    private Bitmap picBitmap = null;
    private Bitmap clickPicBitmap = null;
    private String clickPicUrl = "";


    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + jumpUrl + '\'' +
                ", mPicUrl='" + picUrl + '\'' +
                ", mTitle='" + title + '\'' +
                ", mUniqId='" + uniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }

    /**
     * Without uniq_id, every field keeps its default: empty strings, a null red-point id and a
     * null timestamp. A parse error keeps whatever fields were set before it.
     */
    public MenuItem(JSONObject json) {
        if (!json.has("uniq_id")) {
            Logger.warn("mUniqId is not exist");
            return;
        }

        try {
            parseFields(json);
        } catch (Exception e) {
            Logger.printException("MenuItem", e);
        }

    }

    /**
     * Performs a blocking network read, so it runs only through loadBitmapAsync. The decoded
     * bitmap is cached in the field for its state (selected or normal). It is then handed to the
     * view with post, so the view is changed on its UI thread. A null decode or any exception
     * leaves both the cache and the view unchanged.
     */
    private void loadBitmap(final ImageView view, final boolean isSelected, String url) {
        try {
            URL fileUrl = new URL(url);
            final Bitmap bitmap;
            try (InputStream in = fileUrl.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            if (isSelected) {
                this.clickPicBitmap = bitmap;
            } else {
                this.picBitmap = bitmap;
            }

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadBitmapAsync(final ImageView view, final boolean isSelected, final String url) {
        // An empty URL starts nothing, so the view keeps its current image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LooperProvider.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadBitmap(view, isSelected, url);
            }
        });

    }

    private void parseFields(JSONObject json) {

        // optString gives an empty string for a missing key, so these fields are never null after
        // parsing.
        jumpUrl = json.optString("jmp_url");
        picUrl = json.optString("pic_url");
        title = json.optString("title");
        uniqId = json.optString("uniq_id");

        // Without click_pic_url, clickPicUrl stays empty, and the selected state then has no
        // picture to load.
        if (json.has("click_pic_url")) {
            clickPicUrl = json.optString("click_pic_url");
        }

        if (!json.has("red_point")) {
            return;
        }
        JSONObject pointobject = json.optJSONObject("red_point");
        if (pointobject == null) {
            return;
        }
        parseRedPoint(pointobject);
    }

    private void parseRedPoint(JSONObject object) {
        if (object.has("show_me")) {
            // Any show_me value above 0 counts as shown; 0, negatives and non-numbers give false.
            isShow = object.optInt("show_me") > 0;

        }

        if (object.has("has_red")) {
            isNew = object.optInt("has_red") > 0;

        }
        // Only a red item (has_red above 0) reads id and last_ts. For any other item both stay
        // null, and empty values are ignored.
        if (!isNew) {
            return;
        }

        if (object.has("id")) {
            String temp = object.optString("id");
            if (TextUtils.isEmpty(temp)) {

            } else {
                redPointId = temp;
            }

        }

        if (object.has("last_ts")) {
            String temp = object.optString("last_ts");
            if (TextUtils.isEmpty(temp)) {

            } else {
                lastTs = temp;
            }
        }

    }

    public String getRedPointId() {
        return redPointId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLastTs() {
        return lastTs;
    }

    public String getUniqId() {
        return uniqId;
    }

    /**
     * Overwrites the field with RedPointManager's answer, so neither the parsed has_red value nor
     * a setNew call outlasts the next call here.
     */
    public boolean isNew() {
        //每次调用时重新获取红点状态
        isNew = RedPointManager.needRedPoint(redPointId, lastTs);
        return isNew;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * In the selected state with no cached bitmap and no click URL, the view's image is left
     * unchanged. The normal state always tries picUrl, which loadBitmapAsync skips when it is
     * empty.
     */
    public void bindImage(ImageView view, boolean isSelected) {
        if (isSelected) {
            if (this.clickPicBitmap != null && !this.clickPicBitmap.isRecycled()) {
                view.setImageBitmap(this.clickPicBitmap);
            } else if (!TextUtils.isEmpty(clickPicUrl)) {
                loadBitmapAsync(view, true, clickPicUrl);
            } else {

            }
        } else {
            if (this.picBitmap != null && !this.picBitmap.isRecycled()) {
                view.setImageBitmap(this.picBitmap);
            } else {
                loadBitmapAsync(view, false, picUrl);
            }
        }
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;

    }

}
