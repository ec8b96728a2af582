/*
 * Shows a small tips view with an icon, title, message and one button, filled from a TaskModel by
 * bindMessage. bindMessage also loads the icon image on a background thread. When the model's
 * priority is positive, it schedules an automatic close after that many seconds. Closing goes
 * through dismissAndRun, which removes the view from the SDK activity's WindowManager and then
 * runs the stored callback. The auto-close and the button each send a reportPopAction/reportClick
 * pair, tagged 4/1 and 1/2.
 */
package com.tencent.ysdk.msgbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.task.Task;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.web.launch.WebLauncher;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TipsView extends RelativeLayout implements View.OnClickListener {

	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;

	private Button confirmButton;
	private String jumpUrl;
	private String bannerUrl;
	private String pushId;
	private String traceId;

	private Task callback;

	public TipsView(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_msgbox_tips_view"), this);
		findViews();
		bindListeners();
	}

	/**
	 * Removes the view and runs the callback only while it is still attached, and returns whether
	 * it did. A button press followed by the timer therefore closes the view and runs the callback
	 * once.
	 */
	private boolean dismissAndRun()
	{
		if (getParent() != null) {
			WindowManager wm = (WindowManager) SdkContext.getInstance().getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
			if (callback != null) {
				callback.execute();
			}
			return true;
		}
		return false;
	}

	/**
	 * Only the button is clickable; there is no outside-tap or Back handling as in ForcePopView.
	 */
	private void bindListeners()
	{
		confirmButton.setOnClickListener(this);
	}

	private void findViews()
	{
		iconView = findViewById(ResUtil.getViewId("ysdk_msg_box_tips_icon"));
		titleView = findViewById(ResUtil.getViewId("ysdk_msg_box_tips_title"));
		messageView = findViewById(ResUtil.getViewId("ysdk_msg_box_tips_msg"));
		confirmButton = findViewById(ResUtil.getViewId("ysdk_msg_box_tips_button"));
	}

	private void reportPopAction(int clickTag)
	{
		// Builds the report URL from the jump URL rather than the image URL, and passes "4".
		String url = com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(jumpUrl, pushId, traceId);
		com.tencent.ysdk.core.module.web.MsgBoxReporter.reportClose(url, clickTag, "4");
	}

	public void reportClick(int clickTag)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("click_type", String.valueOf(clickTag));
		map.put("pushId", String.valueOf(pushId));
		MsgBoxReporter.reportWithUserInfo("YSDK_MsgBox_TIP_CLICK", 0, "tips click", map);
	}

	public void bindMessage(final TaskModel entity)
	{
		if (!StringUtils.isEmpty(entity.getRemark())) {
			titleView.setText(entity.getRemark());
		}
		if (!StringUtils.isEmpty(entity.getExtraData())) {
			messageView.setText(entity.getExtraData());
		}
		if (!StringUtils.isEmpty(entity.getTitle())) {
			confirmButton.setText(entity.getTitle());
		}
		if (!StringUtils.isEmpty(entity.getSubtitle())) {
			jumpUrl = entity.getSubtitle();
		}

		if (!StringUtils.isEmpty(entity.getTaskId())) {
			bannerUrl = entity.getTaskId();
			// Network access and decoding run on a worker thread. Timing is reported only when an
			// image decodes, and post hands the bitmap to the UI thread. The icon is not cleared
			// beforehand, so an earlier image stays until the new one arrives.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run()
				{
					try {
						URL url = new URL(bannerUrl);
						long start = SystemClock.elapsedRealtime();
						final Bitmap img;
						try (InputStream in = url.openStream()) {
							img = BitmapFactory.decodeStream(in);
						}
						if (img != null) {
							long end = SystemClock.elapsedRealtime();
							String reportUrl = com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(bannerUrl, entity.getDescription(), entity.getReportKey());
							com.tencent.ysdk.core.module.web.MsgBoxReporter.reportLoadDuration(end - start, reportUrl, "4");
							iconView.post(new Runnable() {

								@Override
								public void run()
								{
									iconView.setImageBitmap(img);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
		// auto-close after the configured number of seconds
		if (entity.getPriority() > 0) {
			// The delay is in milliseconds, so a priority of 5 closes after 5000 ms; the reports
			// fire only if dismissAndRun actually removed the view.
			postDelayed(new Runnable(){

				@Override
				public void run()
				{
					if (dismissAndRun()) {
						reportPopAction(4);
						reportClick(1);
					}
				}
			}, entity.getPriority() * 1000);
		}
		// Assigned after the timer is posted but read only when it fires, so its reports carry
		// these values.
		pushId = entity.getDescription();
		traceId = entity.getReportKey();
		callback = entity.getTask();
	}

	@Override
	public void onClick(View v)
	{

		if (v == confirmButton) {
			// With an empty jump URL the click does nothing, leaving the view up until the timer,
			// if any, closes it.
			if (!StringUtils.isEmpty(jumpUrl)) {
				WebLauncher
						.openUrl(SdkContext.getInstance().getContext(), jumpUrl, 8);
				dismissAndRun();
				reportPopAction(1);
				reportClick(2);
			}
		}
	}

}
