/*
 * Starts the SDK through its init content provider and checks the outcome. With no stored plugin,
 * the SDK runs outside core mode and answers with its own modules and bridge values. With a plugin
 * record in shared preferences, it loads the plugin only when the recorded digest matches the file
 * and the version window admits the host. Otherwise it stays out of core mode, and a digest
 * mismatch is also reported as an event. An after-hook clears the loaded plugin between tests.
 */
package com.tencent.ysdk;

import android.content.Context;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.digest.Md5Util;
import com.tencent.ysdk.framework.plugin.PluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import c.e.a.a.a_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** The plugin manager is process-wide: a plugin loaded by one test is dropped for the next. */
    @After
    public void unloadPlugin() throws Exception {
        // Reflection reaches the private field; without this, the plugin loaded in one test would
        // carry into the refusal tests.
        Field loaded = PluginManager.class.getDeclaredField("loadedPlugin");
        loaded.setAccessible(true);
        loaded.set(PluginManager.getInstance(), null);
    }

    private static void start() {
        // Creating the provider runs its startup, which is how each test starts the SDK.
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
    }

    @Test
    public void providerStartsTheSdkAndTheBridgeAnswers() {
        start();
        SdkContext sdk = SdkContext.getInstance();
        assertTrue(sdk.isInitialized());
        assertFalse(YSDKInitProvider.isCoreMode());
        // A known module name returns a module, while an unknown one returns null, as checked
        // below.
        assertNotNull(ModuleManager.getInstance().getModule("user"));
        assertEquals("00000000", ApiBridge.getChannelId());
        assertEquals("1.8.3", ApiBridge.getVersion());
        assertNotNull(ApiBridge.getRegisterChannelId());
        assertNull(ModuleManager.getInstance().getModule("no_such_module"));
    }

    private static File storePlugin(String md5Override, int min, int max) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Any real APK serves as the stored plugin file: the app's own resource APK.
        File file = new File(context.getFilesDir(), "core.apk");
        // Needs target/balls-res.apk to exist before the test runs; each test stores the plugin
        // once.
        Files.copy(Paths.get("target/balls-res.apk"), file.toPath());
        String md5 = md5Override != null ? md5Override : Md5Util.md5OfFile(file);
        // The record is semicolon-separated: minimum and maximum host version, plugin version 2,
        // file path, digest, a URL, a flag, the files directory and the cache directory. The tests
        // vary only the digest and the window.
        context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE).edit()
                .putString("com.tencent.ysdkcore", min + ";" + max + ";2;" + file.getPath() + ";" + md5
                        + ";http://127.0.0.1:18790/core.apk;false;" + context.getFilesDir() + ";" + context.getCacheDir())
                .commit();
        return file;
    }

    @Test
    public void storedPluginWithMatchingMd5AndVersionWindowIsLoaded() throws Exception {
        // The window 1 to 3 admits the host, so the plugin loads and reports version 2 from the
        // record.
        storePlugin(null, 1, 3);
        start();
        assertTrue(YSDKInitProvider.isCoreMode());
        assertEquals(2, PluginManager.getInstance().getPluginVersion());
        Context plugin = PluginManager.getInstance().getLoadedPlugin().pluginContext;
        // Writing a byte through the plugin's context and reading it back shows the plugin's file
        // storage works.
        try (OutputStream out = plugin.openFileOutput("state", Context.MODE_PRIVATE)) {
            out.write(7);
        }
        try (InputStream in = plugin.openFileInput("state")) {
            assertEquals(7, in.read());
        }
    }

    @Test
    public void pluginWithWrongMd5IsRefusedAndReported() throws Exception {
        // A fixed digest is recorded instead of the file's computed one.
        storePlugin("00000000000000000000000000000000", 1, 3);
        start();
        assertFalse(YSDKInitProvider.isCoreMode());
        boolean reported = false;
        for (Map<String, String> event : a_2.events) {
            // Looks for any recorded event that mentions both the load event name and 1003; on
            // failure the assertion prints all events.
            reported |= String.valueOf(event).contains("YSDK_PLUGIN_LOAD") && String.valueOf(event).contains("1003");
        }
        assertTrue(String.valueOf(a_2.events), reported);
        // After the refusal, the bridge still returns the same channel id as with no plugin.
        assertEquals("00000000", ApiBridge.getChannelId());
    }

    @Test
    public void pluginWhoseVersionWindowExcludesTheHostIsRefused() throws Exception {
        storePlugin(null, 2, 3);
        start();
        assertFalse(YSDKInitProvider.isCoreMode());
    }
}
