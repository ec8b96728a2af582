/*
 * Collects per-request statistics on a background looper, batches them and posts them as one
 * form-encoded body, falling back to the report_cgi table when sends keep failing. Message 1 turns
 * a ReportData into a ReportItem in pendingReports. Once the list reaches the configured size, or
 * the item forces it, persistOrRetry calls sendReports, which merges stored rows in front, encodes
 * the list with indexed keys and hands the request to HttpDispatcher. ReportCallback removes the
 * sent items on HTTP 200 and otherwise loops back through persistOrRetry. init must run before
 * anything else.
 */
package com.tencent.ysdk.report;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ConnectionListener;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.report.db.ReportTableModel;
import com.tencent.ysdk.report2.ReportItem;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.device.NetworkUtils;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.StringUtils;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@Deprecated
public class ReportModule extends ModuleBase {
	protected HandlerThread handlerThread = null;
	/**
	 * Shared by the handler thread and the request callbacks; init wraps it as a synchronized list
	 * so single add and clear calls are atomic. Items are added, and batches built, stored and
	 * removed, under the module's lock.
	 */
	protected List<Serializable> pendingReports;
	/**
	 * Set from YSDK_REPORT_CACHE_MAX in init, default 5; enqueueReport triggers a send once the
	 * pending count reaches it.
	 */
	private int maxCacheCount = 0;
	/**
	 * Counts send attempts since the last success or save; it starts at 1 and sendReports raises
	 * it before each request, so it goes 2, 3, 4 over three sends and the next failure sees 4 > 3
	 * and saves.
	 */
	private int retryCount = 1;

	public ReportModule() {
		this.moduleName = "report";
	}

	/**
	 * Holds a copy of the pending list taken when its request was built, so a success removes
	 * exactly those items and keeps anything queued later.
	 */
	private class ReportCallback extends ConnectionListener {
		private final List<Serializable> sent;

		ReportCallback(List<Serializable> sent) {
			this.sent = sent;
		}

		@Override
		public void onFailure(int statusCode, String msg) {
			Logger.debug("YSDK_Report", "fail:" + statusCode + ";error:" + msg);
			// Transport failures take the same retry-or-save path as a non-200 reply.
			persistOrRetry();
		}

		@Override
		public void onSuccess(int statusCode, String msg) {
			// Only 200 counts as delivered. Stored rows, the items this batch sent and the retry
			// count are reset together; items queued after the batch was built stay pending.
			if (HttpURLConnection.HTTP_OK == statusCode) {
				Logger.debug("YSDK_Report", "succ:" + statusCode);
				synchronized (ReportModule.this) {
					ReportTableModel.deleteReports("report_cgi");
					pendingReports.removeAll(this.sent);
					ReportModule.this.retryCount = 1;
				}
			} else {
				Logger.debug("YSDK_Report", "succ:" + statusCode);
				persistOrRetry();
			}
		}
	}

	private class ReportHandler extends Handler {
		public ReportHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 1: queue a report item, 2: send the pending reports
			switch (msg.what) {
			case 1:
				if ((msg.obj == null) || (!(msg.obj instanceof ReportModule.ReportData))) {
					Logger.warn("YSDK_Report", "doReportCgi para is bad");
				} else {
					try {
						Logger.debug("YSDK_Report", "doReportCgi");

						ReportModule.ReportData cgidata = (ReportModule.ReportData) msg.obj;
						enqueueReport(cgidata);
					} catch (Exception e) {
						// Errors while building an item are reported rather than thrown, so the
						// looper thread keeps processing later messages.
						ReportHelper.reportError(null, e);
					}
				}
				break;
			case 2:
				sendReports();
			default:
				break;
			}
		}
	}

	/**
	 * Returns true once dataSize reaches maxCacheCount; with the default 5, sizes 1 to 4 give
	 * false and 5 gives true.
	 */
	protected boolean isCacheFull(int dataSize) {
		int maxcount = this.maxCacheCount;
		Logger.debug("YSDK_Report", "-->availableCount, | dataSize: " + dataSize + " | maxcount: " + maxcount);
		if (dataSize >= maxcount) {
			return true;
		}
		return false;
	}

	/**
	 * Reached on a full cache, a forced report or any failed reply. It shares the module's lock
	 * with sendReports and onSuccess, so the count check and the save or resend see a consistent
	 * retryCount.
	 */
	private synchronized void persistOrRetry() {
		// after three attempts the pending reports are kept in the database instead
		if (this.retryCount > 3) {
			Logger.debug("YSDK_Report", "reportTimes more, save");

			// saveReports first deletes any rows already stored under this type and keeps at most
			// the first 20 items, so a later save replaces an earlier one.
			ReportTableModel.saveReports("report_cgi", this.pendingReports);

			this.pendingReports.clear();
			this.retryCount = 1;
		} else {
			sendReports();
		}
	}

	/**
	 * Turns one request's data into a ReportItem; tmcost is the milliseconds since startTime, e.g.
	 * a start of 1000 read at 1250 gives 250, and device joins the network name, an sdcard flag of
	 * 1 when external storage is mounted or 0 otherwise, and the active network type.
	 */
	private void enqueueReport(ReportData cgidata) {
		long cost = System.currentTimeMillis() - cgidata.startTime;
		Bundle params = new Bundle();
		String apn = NetworkUtils.getNetworkName(SdkContext.getInstance().getContext());
		params.putString("apn", apn);
		params.putString("appid", "YOUR_APP_ID");
		params.putString("commandid", cgidata.commandId);
		params.putString("detail", cgidata.detail);
		params.putString("device", "network=" + apn + "&sdcard="
				+ (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0) + "&wifi="
				+ NetworkUtils.getActiveNetworkTypeName(SdkContext.getInstance().getContext()));
		params.putString("frequency", 1 + "");
		params.putString("reqsize", cgidata.reqSize + "");
		params.putString("resultcode", cgidata.resultCode + "");
		params.putString("rspsize", cgidata.rspSize + "");
		params.putString("tmcost", cost + "");
		params.putString("touin", "1000");
		ReportItem item = new ReportItem(params);

		// Held on the same monitor that sendReports and persistOrRetry use, so the add cannot land
		// while a batch is being built, stored or cleared.
		synchronized (this) {
			this.pendingReports.add(item);
		}

		int dataSize = this.pendingReports.size();
		Logger.debug("YSDK_Report", "dataSize:" + dataSize);

		if ((isCacheFull(dataSize)) || (cgidata.forceReport)) {
			persistOrRetry();
		}
	}

	/**
	 * The increment comes first, so the attempt is counted even when buildCgiBundle returns null
	 * or a later step throws; exceptions are logged and leave the list as it was.
	 */
	protected synchronized void sendReports() {
		Logger.debug("YSDK_Report", "reportTimes:" + this.retryCount);
		try {
			this.retryCount += 1;

			Bundle bundle = buildCgiBundle();
			if (bundle == null) {
				return;
			}
			String params = buildQueryString(bundle);
			byte[] body = StringUtils.encode(params);

			// The request's own result hooks are empty; the outcome is handled by the
			// ReportCallback set on the callback field below.
			ApiRequest request = new ApiRequest(null) {
				@Override
				protected String getApiName() {
					// Endpoint comes from switch config YSDK_REPORT_URL, with a built-in default.
					return SwitchConfig.getStringConfig("YSDK_REPORT_URL", "https://stats.example/w.cgi");
				}

				@Override
				protected void onSuccess(int statusCode, HttpResponse resp) {
				}

				@Override
				protected void onFailure(int statusCode, String errorReason) {
				}

				@Override
				public String getOriginHostName() {
					return "stats.example";
				}
			};
			request.requestBody = body;
			// The snapshot is taken after buildCgiBundle has merged stored rows into
			// pendingReports, so it matches the items encoded in the body.
			request.callback = new ReportCallback(new ArrayList<Serializable>(this.pendingReports));
			HttpDispatcher.getInstance().send(request);
		} catch (Exception localException) {
			Logger.printException("YSDK_Report", localException);
		}
	}

	/**
	 * Form-encodes String and String[] values as key=value pairs joined by &, skipping other value
	 * types; e.g. a key a holding "x y" gives a=x+y. It returns an empty string for a null bundle
	 * or when nothing was appended, and otherwise drops the trailing &.
	 */
	public static String buildQueryString(Bundle params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			Object paramObj = params.get(key);
			if ((paramObj instanceof String)) {
				sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(params.getString(key)))
						.append("&");
			} else if ((paramObj instanceof String[])) {
				appendArrayParam(sb, key, (String[]) paramObj);
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Writes name=first, then each later element as an encoded ",value", so n holding {"a","b"}
	 * becomes n=a%2Cb&; an empty array appends only &.
	 */
	private static void appendArrayParam(StringBuilder sb, String name, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (i == 0)
				sb.append(URLEncoder.encode(name)).append("=").append(URLEncoder.encode(array[i]));
			else {
				sb.append(URLEncoder.encode(new StringBuilder().append(",").append(array[i]).toString()));
			}
		}
		sb.append("&");
	}

	/**
	 * Takes appid from the first pending item before stored rows are merged in, then gives item i
	 * the keys i_1 to i_10 in the order named by the key field, e.g. the second item's commandid
	 * goes under 1_3. It returns null for an empty list, a null first item or any exception.
	 */
	protected Bundle buildCgiBundle() {
		if (this.pendingReports.size() == 0) {
			return null;
		}
		ReportItem info = (ReportItem) this.pendingReports.get(0);
		if (info == null) {
			Logger.debug("YSDK_Report", "-->prepareCgiData, the 0th cgireportitem is null.");
			return null;
		}
		String appid = info.params.get("appid");

		// Stored rows join the batch ahead of the new items and leave the table; a batch that
		// keeps failing is stored again as a whole.
		List storedReports = ReportTableModel.loadReports("report_cgi");
		if (!storedReports.isEmpty()) {
			this.pendingReports.addAll(0, storedReports);
			ReportTableModel.deleteReports("report_cgi");
		}

		Logger.debug("YSDK_Report", "-->prepareCgiData, mCgiList size: " + this.pendingReports.size());

		if (this.pendingReports.size() == 0) {
			return null;
		}
		Bundle params = new Bundle();
		try {
			params.putString("appid", appid);
			params.putString("releaseversion", "YSDK_AND_" + SdkContext.getInstance().getSdkVersion());
			params.putString("device", Build.DEVICE);
			params.putString("qua", "YSDK_AND_" + SdkContext.getInstance().getSdkVersion());

			params.putString("key", "apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,deviceinfo");

			for (int i = 0; i < this.pendingReports.size(); i++) {
				ReportItem element = (ReportItem) this.pendingReports.get(i);
				params.putString(i + "_1", element.params.get("apn"));
				params.putString(i + "_2", element.params.get("frequency"));
				params.putString(i + "_3", element.params.get("commandid"));
				params.putString(i + "_4", element.params.get("resultcode"));
				params.putString(i + "_5", element.params.get("tmcost"));
				params.putString(i + "_6", element.params.get("reqsize"));
				params.putString(i + "_7", element.params.get("rspsize"));
				params.putString(i + "_8", element.params.get("detail"));
				params.putString(i + "_9", element.params.get("touin"));
				// i_10 joins the shared device info string and the item's own device field with &.
				String deviceInfo = DeviceInfo.getDeviceInfoString(SdkContext.getInstance().getContext()) + "&"
						+ element.params.get("device");
				params.putString(i + "_10", deviceInfo);
			}
			return params;
		} catch (Exception e) {
			Logger.printException("YSDK_Report", e);
		}
		return null;
	}

	/**
	 * Creates the synchronized pending list, starts the looper thread and reads the cache limit;
	 * enqueueReport and sendReports depend on that list, so queuing and sending must wait for this
	 * call.
	 */
	@Override
	public void init() {
		Logger.debug("YSDK_Report", "HaboReportModule init start");
		new Random();
		this.pendingReports = Collections.synchronizedList(new ArrayList());
		this.handlerThread = new HandlerThread("YSDK_TEMP");
		this.handlerThread.start();
		new ReportHandler(this.handlerThread.getLooper());

		SwitchConfig.getIntConfig("YSDK_REPORT_FREQUENCY_SUCCESS", 100);
		this.maxCacheCount = SwitchConfig.getIntConfig("YSDK_REPORT_CACHE_MAX", 5);

		Logger.debug("YSDK_Report", "HaboReportModule init end");
	}

	/**
	 * Input for message 1: startTime in milliseconds for tmcost, sizes and result code copied into
	 * the item as strings, and forceReport to send at once whatever the pending count.
	 */
	private class ReportData {
		public long startTime;
		public int resultCode;
		public String detail;
		public long reqSize;
		public long rspSize;
		public String commandId;
		public boolean forceReport;
	}
}
