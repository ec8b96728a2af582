// Stand-in for the ad aggregator's ad title view: the title led by an "广告" (ad) label drawn at
// its own font size.
package com.fun.ad.sdk.channel.ad;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;

public class MarketingTextView extends TextView {
    private static final String LABEL = "广告";
    private int mLabelFontSizeSp = 10;

    public MarketingTextView(Context context) {
        super(context);
    }

    public MarketingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelFontSizeSp(int sp) {
        mLabelFontSizeSp = sp;
    }

    public void setAdData(NativeResponse response, String title) {
        SpannableStringBuilder text = new SpannableStringBuilder(LABEL).append(' ').append(title);
        text.setSpan(new AbsoluteSizeSpan(mLabelFontSizeSp, true), 0, LABEL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
