// Stand-in for the ad aggregator's download button: shows the app ad's download status as a word
// on the foreground colour, which fills only the part downloaded while a download runs.
package com.fun.ad.sdk.channel.model.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import channel.baidu.ads.wrapper.NativeResponseHolder;

public class CustomProgressButton extends TextView {
    public NativeResponseHolder response;
    private final Paint mForeground = new Paint();
    private int mProgress;

    public CustomProgressButton(Context context) {
        this(context, null);
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void updateStatus(NativeResponseHolder holder) {
        int status = holder.response.getDownloadStatus();
        mProgress = status < 0 ? 100 : status;
        setText(status < 0 ? "下载" : status < 100 ? "下载中 " + status + "%" : "安装");
        invalidate();
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setForegroundColor(int color) {
        mForeground.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mForeground);
        super.onDraw(canvas);
    }
}
