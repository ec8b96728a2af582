// Stand-in for the ad aggregator's image loader. No server here holds ad images, so each URL shows
// as a plain colour of its own (the URL is kept as the view's content description); an empty URL
// clears the view.
package com.fun.ad.sdk.platform.api.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

public class AdImageLoader {
    private static final AdImageLoader INSTANCE = new AdImageLoader();

    public static AdImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            view.setContentDescription(null);
            return;
        }
        view.setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{(url.hashCode() & 0x7fffffff) % 360, 0.5f, 0.8f})));
        view.setContentDescription(url);
    }
}
