package com.tencent.ysdk.core.module.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.immersiveicon.ImmersiveIconTest;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.web.launch.WebLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in web view runs no JavaScript: a jsb:// URL that a page would load is handed to the
 * browser's WebViewClient as the web view would hand it, and the page's side is what the bridge
 * evaluates in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    BrowserView browser;
    WebView webView;

    @Before
    public void openAPage() {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebLauncher.openUrl(activity, "http://127.0.0.1:18790/h5", 8);
        // The browser is found among the activity's windows, and its first child is the web view
        // the bridge answers into.
        browser = ImmersiveIconTest.browser(activity);
        webView = (WebView) browser.getChildAt(0);
    }

    @After
    public void closeThePage() {
        browser.closeBrowser();
    }

    /** The page loads url; returns the scripts then evaluated in the page, in order. */
    List<String> pageLoads(String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return scriptsRun();
    }

    List<String> scriptsRun() {
        // The looper that LooperProvider returns for 1 is idled before the main looper is drained,
        // so anything it posts to the main thread is already queued when the loop below runs.
        shadowOf(LooperProvider.getInstance().getLooper(1)).idle();
        List<String> scripts = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        // Main tasks run one at a time because the web view keeps only its last evaluated script;
        // a new string object after a task counts as one more script.
        while (!main.isIdle()) {
            main.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != last) {
                scripts.add(script);
                last = script;
            }
        }
        return scripts;
    }

    @Test
    public void unknownMethodAnswersTheFailureCodeThroughThePageCallback() {
        assertEquals("[cb({\"ret\":-3,\"seqid\":1,\"method\":\"unknownMethod\",\"data\":\"\"});]",
                pageLoads("jsb://unknownMethod/1/cb").toString());
    }

    @Test
    public void callBatchDispatchesEachCallAndRepliesToEach() {
        String batch = "[{\"method\":\"nope\",\"seqid\":2,\"callback\":\"cbA\"},"
                + "{\"method\":\"setShakeEnabled\",\"seqid\":3,\"callback\":\"cbB\",\"args\":{\"enable\":\"false\"}}]";
        // The batch is URI-encoded into param, and the replies come back in the batch's order: -3
        // for the unknown method, 0 for setShakeEnabled.
        assertEquals("[cbA({\"ret\":-3,\"seqid\":2,\"method\":\"nope\",\"data\":\"\"});, "
                        + "cbB({\"ret\":0,\"seqid\":3,\"method\":\"setShakeEnabled\",\"data\":\"\"});]",
                pageLoads("jsb://callBatch?param=" + Uri.encode(batch)).toString());
    }

    @Test
    public void shakeEnabledByThePageCallsItsShakeCallbackUntilTheBrowserCloses() throws Exception {
        SensorManager sensors = (SensorManager) SdkContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        assertEquals("[cb({\"ret\":0,\"seqid\":4,\"method\":\"setShakeEnabled\",\"data\":\"\"});]",
                pageLoads("jsb://setShakeEnabled/4/cb?enable=true").toString());

        // Two readings: every axis at 0, then every axis at 300 after a 60 ms wall-clock pause;
        // together they must give exactly one onShake script, with seqid 0 and an empty method.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        Thread.sleep(60);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{300, 300, 300}).build());
        assertEquals("[onShakeCallback({\"ret\":0,\"seqid\":0,\"method\":\"\",\"data\":\"onShake\"});]", scriptsRun().toString());

        ((TextView) browser.getChildAt(1)).performClick();
        // Clicking the browser's second child above closes it, and after that no sensor listener
        // may remain.
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
