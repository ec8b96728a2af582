/*
 * Gives each vendor notch provider what its ROM would offer and checks the notch rectangle it
 * computes. Depending on the provider, that is overridden resources, a vendor feature class served
 * by a class loader, or a system feature and system property set through shadows.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;

import com.tencent.ysdk.notch.NotchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vendor notch readers on a portrait 320 px wide screen, each on a ROM that has its API. */
@RunWith(RobolectricTestRunner.class)
public class NotchProviderTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** The vendor's feature class on a Vivo ROM. */
    public static class FtFeature {
        /**
         * Reports support for flag 0x20 only; every other flag is unsupported.
         */
        public static boolean isFeatureSupport(int flag) {
            return flag == 0x20;
        }
    }

    @Test
    public void flymeReadsTheFringeWidthAsWidth() {
        Resources base = app.getResources();
        Resources flyme = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Inside package android, fringe_width gets id 1 and any other name gets id 2;
                // every other package gets 0, the not-found id.
                return "android".equals(pkg) ? ("fringe_width".equals(name) ? 1 : 2) : 0;
            }

            @Override
            public int getDimensionPixelSize(int id) {
                return id == 1 ? 200 : 80;
            }
        };
        Rect rect = new FlymeNotchProvider().getNotchRect(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return flyme;
            }
        });
        // The 200 px fringe width is centred on the 320 px screen, so left is (320 - 200) / 2 = 60
        // and right is 260; the other dimension, 80, is the height.
        assertEquals(new Rect(60, 0, 260, 80), rect);
    }

    @Test
    public void vivoAsksTheVendorFeatureClass() {
        ClassLoader rom = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                // Only android.util.FtFeature is redirected to the stub, and every other class
                // loads as usual.
                return "android.util.FtFeature".equals(name) ? FtFeature.class : super.loadClass(name);
            }
        };
        NotchInfo info = new VivoNotchProvider().getNotchInfo(new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return rom;
            }
        });
        assertTrue(info.isNotched());
        // A notch 100 px wide centred on 320 px: left 110, right 210.
        assertEquals(new Rect(110, 0, 210, 27), info.getRect());
    }

    @Test
    public void oppoReadsTheSystemProperty() {
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "0,100:60,220");
        NotchInfo info = new OppoNotchProvider().getNotchInfo(app);
        assertTrue(info.isNotched());
        // The expected Rect takes 0 and 100 from the property's first pair as top and left, and 60
        // and 220 from the second pair as bottom and right.
        assertEquals(new Rect(100, 0, 220, 60), info.getRect());
    }
}
