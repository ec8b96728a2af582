/*
 * Wraps the host context so that a plugin archive looks like its own application under the fixed
 * package name "com.tencent.ysdkcore". The constructor reads the plugin's resources from its file
 * through the PackageManager and then builds a theme on them, so the resources must be loaded
 * first. Calls for the class loader, code path and assets go to the plugin. Calls for files,
 * directories, cache and preferences go to the host, with names prefixed so the plugin's storage
 * stays apart from the host's own.
 */
package com.tencent.ysdk.framework.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PluginContext extends ContextThemeWrapper {
    private ApplicationInfo applicationInfo;
    private ClassLoader classLoader;
    private Context hostContext;
    private PluginInfo pluginInfo;
    private Resources resources;
    private Resources.Theme theme;

    public PluginContext(Context context, PluginInfo pluginInfo, ClassLoader classLoader) {
        super(context, 0);
        this.hostContext = context;
        this.pluginInfo = pluginInfo;
        this.classLoader = classLoader;
        // A failure here is rethrown as a RuntimeException, so the PluginContext is never built
        // without resources.
        this.resources = loadResources(pluginInfo.getFilePath(), this.hostContext);
        this.theme = createTheme(this.resources);
    }

    private Resources.Theme createTheme(Resources resources) {
        if (resources == null) {
            return null;
        }
        Resources.Theme newTheme = resources.newTheme();
        // Passing true makes this style override any attributes already set on the new theme.
        newTheme.applyStyle(getResourceId("com.android.internal.R.style.Theme"), true);
        return newTheme;
    }

    // Resolves a dotted name such as "pkg.R.type.name" to its id through the R$type class.
    private int getResourceId(String name) {
        try {
            // Worked through "com.android.internal.R.style.Theme": the prefix is
            // "com.android.internal.R", the field is "Theme" and the type is "style", so the field
            // is read from class "com.android.internal.R$style". Any failure gives -1.
            String classPrefix = name.substring(0, name.indexOf(".R.") + 2);
            int lastIndexOf = name.lastIndexOf(".");
            String fieldName = name.substring(lastIndexOf + 1, name.length());
            String typePath = name.substring(0, lastIndexOf);
            return Class.forName(classPrefix + "$" + typePath.substring(typePath.lastIndexOf(".") + 1, typePath.length())).getDeclaredField(fieldName).getInt(null);
        } catch (Throwable th) {
            th.printStackTrace();
            return -1;
        }
    }

    private Resources loadResources(String path, Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Both source paths point at the plugin file so the
            // resources are read from it.
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            // Both paths are set to the plugin file because getResourcesForApplication reads
            // resources from the source directories in the ApplicationInfo. If the archive cannot
            // be parsed, getPackageArchiveInfo returns null and the dereference here fails, which
            // the catch turns into a RuntimeException.
            packageArchiveInfo.applicationInfo.publicSourceDir = path;
            packageArchiveInfo.applicationInfo.sourceDir = path;
            return packageManager.getResourcesForApplication(packageArchiveInfo.applicationInfo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This returns the host context itself, not this wrapper, so code that asks for the
     * application context leaves the plugin's resources and storage prefixes behind.
     */
    public Context getApplicationContext() {
        return this.hostContext;
    }

    /**
     * The info is parsed from the plugin archive once and then cached. If parsing fails, the
     * host's ApplicationInfo is cached instead.
     */
    public ApplicationInfo getApplicationInfo() {
        if (this.applicationInfo == null) {
            PackageInfo packageArchiveInfo = this.hostContext.getPackageManager().getPackageArchiveInfo(this.pluginInfo.getFilePath(), 0);
            if (packageArchiveInfo != null) {
                this.applicationInfo = packageArchiveInfo.applicationInfo;
            }
        }
        if (this.applicationInfo == null) {
            this.applicationInfo = this.hostContext.getApplicationInfo();
        }
        return this.applicationInfo;
    }

    public AssetManager getAssets() {
        return this.resources.getAssets();
    }

    /**
     * This goes through super.getDir, so it skips this class's getDir prefix. The cache lands in
     * the host's "app_plugin_cache_com.tencent.ysdkcore" directory.
     */
    public File getCacheDir() {
        return super.getDir("plugin_cache_" + "com.tencent.ysdkcore", 0);
    }

    public ClassLoader getClassLoader() {
        ClassLoader classLoader = this.classLoader;
        return classLoader != null ? classLoader : super.getClassLoader();
    }

    /**
     * For example, getDir("x", 0) opens the host directory
     * "app_plugin_dir_com.tencent.ysdkcore_x".
     */
    public File getDir(String name, int mode) {
        return super.getDir("plugin_dir_com.tencent.ysdkcore_" + name, mode);
    }

    public File getFilesDir() {
        return super.getDir("plugin_files_" + "com.tencent.ysdkcore", 0);
    }

    public String getPackageCodePath() {
        return this.pluginInfo.getFilePath();
    }

    public String getPackageName() {
        return "com.tencent.ysdkcore";
    }

    public Resources getResources() {
        return this.resources;
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences("plugin_prefs_com.tencent.ysdkcore_" + name, mode);
    }

    public Resources.Theme getTheme() {
        Resources.Theme theme = this.theme;
        return theme != null ? theme : super.getTheme();
    }

    /**
     * Reads use the same "plugin_output_" prefix as openFileOutput, so a plugin can read back the
     * files it wrote.
     */
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return super.openFileInput("plugin_output_" + name);
    }

    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return super.openFileOutput("plugin_output_" + name, mode);
    }
}
