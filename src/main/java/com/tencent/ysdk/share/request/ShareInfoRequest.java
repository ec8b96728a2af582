/*
 * Reads the image file into the request body when constructed; when sent, builds the query from
 * the share type, the capture flag and the current login's platform and open id. The body goes out
 * as image/png, and success and failure both become a ShareIconResponse for the callback, so the
 * callback is the one place the outcome arrives.
 */
package com.tencent.ysdk.share.request;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.internal.utils.log.StreamUtils;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.share.result.ShareResult.ShareType;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Uploads a share image (the PNG bytes are the POST body) to "/share/share_info" for the logged-in
 * user; the reply's icon URL comes back to the callback as a ShareIconResponse, on failure too.
 */
public class ShareInfoRequest extends ApiRequest {

    private final ShareType shareType;
    private final boolean fromCapture;
    private final ResultCallback<ShareIconResponse> callback;

    public ShareInfoRequest(File image, ShareType shareType, boolean fromCapture, ResultCallback<ShareIconResponse> callback) {
        super("/share/share_info");
        this.shareType = shareType;
        this.fromCapture = fromCapture;
        this.callback = callback;
        // Read now, on the constructing thread; an unreadable file leaves an empty but non-null
        // body.
        requestBody = readFile(image);
    }

    /**
     * A missing file throws FileNotFoundException, an IOException, so it too gives an empty array;
     * in stays null then, which closeQuietly ignores.
     */
    private static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.printException("YSDK_SHARE", e);
            return new byte[0];
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    @Override
    protected String getApiName() {
        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
        StringBuilder query = new StringBuilder();
        query.append("share_type=").append(UrlEncoder.encode(shareType.name()));
        // With fromCapture true the query so far reads share_type=<enum name>&from_capture=1, and
        // buildQuery's part follows.
        query.append("&from_capture=").append(fromCapture ? 1 : 0);
        // Covers a null login result as well as a failing buildQuery; HttpDispatcher reports
        // failure for the empty URL instead of sending.
        try {
            query.append(buildQuery(PlatformType.fromCode(loginRet.platform), loginRet.openId));
        } catch (Exception e) {
            Logger.printException("YSDK_SHARE", e);
            return "";
        }
        return getUrl() + "?" + query;
    }

    @Override
    public void configureConnection(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("Content-Type", "image/png");
    }

    @Override
    protected void onSuccess(int ret, HttpResponse response) {
        ShareIconResponse rsp = new ShareIconResponse();
        rsp.setSuccess(ret, response);
        if (callback != null) {
            callback.onResult(rsp);
        }
    }

    @Override
    protected void onFailure(int ret, String responseBody) {
        ShareIconResponse rsp = new ShareIconResponse();
        // Failures come back as a ShareIconResponse too, so the callback tells them apart by its
        // fields, not by which method ran.
        rsp.setFailure(ret, responseBody);
        if (callback != null) {
            callback.onResult(rsp);
        }
    }
}
