/*
 * Shares skin packages through an HTTP service. uploadSkin zips the given files into one archive
 * under the base directory and posts it as a multipart form, then reports the code the server
 * returns. downloadSkin exchanges a code for a download URL, streams that archive to the same file
 * name and unpacks it back into the base directory. Both paths report to the single ShareCallback
 * held in mCallback, so a later call replaces the listener of any transfer still running. The base
 * directory and archive path are static fields set by the constructor, so every instance uses the
 * latest path given.
 */
package com.ralbevik.balls.manager;

import android.text.TextUtils;

import com.ralbevik.balls.utils.LOG;
import com.ralbevik.balls.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinShareManager {

    /**
     * Base directory for the downloaded archive and the unpacked files; the constructor overwrites
     * it for all instances.
     */
    static String sPATH;
    private static final String HOST = "http://skin.share.example";
    private static final String UPLOAD_URL = "http://skin.share.example/open/api/share/skin/push";
    private static final String DOWNLOAD_URL = "http://skin.share.example/open/api/share/skin/pull";
    private static final String ZIPFILENAME = "fruits.zip";
    private static String sZIPFILE;

    /**
     * Listener for the current transfer; each public call replaces it, and every report checks it
     * for null first.
     */
    ShareCallback mCallback;

    public SkinShareManager(String path) {
        sPATH = path;
        // sZIPFILE is formed by plain concatenation, so a path without a trailing separator gives
        // a sibling file name rather than a file inside the directory.
        sZIPFILE = sPATH + ZIPFILENAME;
    }

    /**
     * Blocking lookup that GETs the pull endpoint with the code as a query parameter and returns
     * data.url from the JSON reply. It returns an empty string when the reply has no data object
     * or no url, because optString gives empty text for a missing key. It returns null only after
     * it has already reported an error itself, on an empty body, an I/O failure or bad JSON, which
     * lets downloadSkin tell the two cases apart.
     */
    private String getSkinURL(String code) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(DOWNLOAD_URL + "?code=" + code)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            String retStr = response.body().string();

            if (!TextUtils.isEmpty(retStr)) {
                JSONObject jsonObject = new JSONObject(retStr);
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                String url;
                if (dataJsonObject == null) {
                    url = "";
                } else {
                    url = dataJsonObject.optString("url");
                }
                return url;
            } else {
                if (mCallback != null) {
                    mCallback.onError("Get code url error.");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onError("Get code url error.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onError("Get code url error, json parse error.");
            }
        }

        return null;
    }

    /**
     * mkdir creates only the final directory, so its parent must already exist for the archive
     * write that follows to succeed.
     */
    final void ensureDir(String saveDir) {
        File downloadFile = new File(saveDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }
    }

    /**
     * Unpacks the downloaded archive into the base directory and passes the code, with the list
     * ZipUtils.unZipFile returns, to onFinish. A missing file or an IOException becomes onError
     * instead. ZipUtils runs only when a callback is set, so with no listener nothing is unpacked.
     */
    final void unzipSkin(File file, String code) {
        if (!file.exists()) {
            if (mCallback != null) {
                mCallback.onError("Unzip file failure, file is not exists.");
            }
            return;
        }

        try {
            if (mCallback != null) {
                mCallback.onFinish(code, ZipUtils.unZipFile(file, sPATH));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onError("Unzip file failure.");
            }
        }
    }

    /**
     * Posts the archive built by uploadSkin as the multipart field skin, asynchronously, with
     * 30-second connect, read and write timeouts. Success needs a JSON reply whose msg equals OK
     * ignoring case; then data.code goes to onFinish with an empty result list.
     */
    private void upLoadFile() {
        File file = new File(sZIPFILE);

        if (!file.exists()) {
            if (mCallback != null) {
                mCallback.onError("Zip file is not exists.");
            }
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/zip"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("skin", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(UPLOAD_URL).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection and timeout failures arrive here on an OkHttp thread, not the
                // caller's.
                if (mCallback != null)
                    mCallback.onError("Upload file failure.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (TextUtils.isEmpty(responseText)) {
                    if (mCallback != null) {
                        mCallback.onError("Upload file failure.");
                    }
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseText);
                    LOG.D("aaa", object.toString());
                    // Any other msg value, including a missing one that optString turns into empty
                    // text, counts as a failure.
                    if (object.optString("msg").equalsIgnoreCase("OK")) {
                        if (mCallback != null) {
                            mCallback.onFinish(object.optJSONObject("data").optString("code"), new ArrayList<String>());
                        }
                    } else if (mCallback != null) {
                        mCallback.onError("Upload file failure.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onError("Upload file failure.");
                    }
                }
            }
        });
    }

    /**
     * Reports onError and stops when the code is null or empty. Otherwise it calls onStart on the
     * caller's thread and moves to a new thread, because getSkinURL blocks. The download itself is
     * then enqueued on OkHttp, so progress, finish and error calls come from background threads.
     */
    public void downloadSkin(final String code, final ShareCallback callback) {
        mCallback = callback;

        if (TextUtils.isEmpty(code)) {
            if (mCallback != null) {
                mCallback.onError("Code is null.");
            }
            return;
        }

        if (mCallback != null) {
            mCallback.onStart();
        }

        new Thread(() -> {
            String skinURL = getSkinURL(code);
            LOG.D("aaa", "URL: " + skinURL);

            if (TextUtils.isEmpty(skinURL)) {
                // A null URL means getSkinURL has already reported the error.
                if (mCallback != null && skinURL != null) {
                    mCallback.onError("Skin Url is null.");
                }
                return;
            }

            final Request request = new Request.Builder()
                    .url(skinURL)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mCallback != null)
                        mCallback.onError("Download file failure.");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    // Runs before the stream is opened so the FileOutputStream below can create
                    // the archive inside the directory.
                    ensureDir(sPATH);
                    try {
                        is = response.body().byteStream();
                        // Non-2xx replies are turned into an IOException so they reach the shared
                        // catch and report a download failure.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final long total = response.body().contentLength();
                        long sum = 0;
                        // Uses the same archive name as uploadSkin and replaces any earlier file.
                        File file = new File(sPATH, ZIPFILENAME);
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: with total 4096 and two 2048-byte reads, sum goes 2048 then
                            // 4096, giving progress 50 then 100.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // Without a Content-Length (total -1) no percentage can be given.
                            if (mCallback != null && total > 0) {
                                mCallback.onProgress(progress);
                            }
                        }
                        // The archive is unpacked while fos is still open, so it is flushed first
                        // to put every written byte into the file.
                        fos.flush();
                        unzipSkin(file, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mCallback != null) {
                            mCallback.onError("Download file failure.");
                        }
                    } finally {
                        // Close errors are swallowed so that one failing close does not skip the
                        // other.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Deletes any old archive, then zips fileList into it on the caller's thread and starts the
     * upload; only the upload's reply is handled asynchronously. A zip IOException reports Zip
     * Error, and no upload starts.
     */
    public void uploadSkin(ArrayList<File> fileList, final ShareCallback callback) {
        mCallback = callback;
        File file = new File(sZIPFILE);
        if (file.exists()) {
            file.delete();
        }

        try {
            if (mCallback != null) {
                mCallback.onStart();
            }

            ZipUtils.zipFiles(fileList, file);
            upLoadFile();

        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.onError("Zip Error.");
            }
            e.printStackTrace();
        }
    }

    /**
     * onProgress carries a percentage of bytes read over the Content-Length. onFinish carries the
     * share code, with the unzip results after a download or an empty list after an upload.
     */
    public interface ShareCallback {
        void onStart();

        void onFinish(String code, ArrayList<String> results);

        void onError(String errorMessage);

        void onProgress(int progress);
    }
}
