/*
 * Hosts the UnityPlayer view behind a splash screen, and attaches that view only after privacy
 * consent is stored or a guest login succeeds. startSplashAd() starts a slow 0–80% progress
 * animation and a delayed startup ad fill. hideView() runs a quick 80–100% animation, and
 * startMain() removes the splash once both isInitialize and hasShow are true. onPause() arms
 * UnityRequest.canShow and onResume() loads a resume ad 200 ms later unless the startup ad is
 * still pending. Three receivers are registered in init() and unregistered in onDestroy(); input,
 * focus, configuration and memory events go to the UnityPlayer, and ApiBridge anti-addiction
 * events become blocking dialogs.
 */
package com.unity3d.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fire.phoenix.FirePhoenix;
import com.fun.report.sdk.ReportAgent;
import com.ralbevik.balls.AppApplication;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.balls.listener.ADListener;
import com.ralbevik.balls.manager.BigWinAD;
import com.ralbevik.balls.manager.PreferencesManager;
import com.ralbevik.balls.manager.RemoteManager;
import com.ralbevik.balls.manager.Report;
import com.ralbevik.balls.manager.SharedPreferencesUtil;
import com.ralbevik.balls.thread.ThreadPool;
import com.ralbevik.balls.utils.LOG;
import com.ralbevik.balls.utils.NetworkUtils;
import com.ralbevik.balls.utils.UIUtils;
import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

/**
 * Implements IUnityPlayerLifecycleEvents so the player can report quitting and unloading back to
 * this activity.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Request code passed with the permission request; onRequestPermissionsResult() does not check
     * it.
     */
    private static int REQUESTCODE = 101;
    /**
     * Static guard so only one anti-addiction dialog is open at a time: set in
     * executeInstruction() and cleared in onAntiAddictConfirm().
     */
    public static boolean mAntiAddictExecuteState = false;
    /**
     * Cached display density; 0 means not yet read, and getDensity() fills it on first use for the
     * rest of the process.
     */
    private static float sDensity;
    /**
     * Full-screen splash with the progress bar and label, hidden by startMain().
     */
    private RelativeLayout SplashView;
    private FrameLayout UnityLayout;
    private ViewGroup mBannerContainer;
    private GameReceiver mGameReceiver;
    private HomeReceiver mHomeReceiver;
    private NetWorkChangReceiver mNetworkChangeReceiver;
    private TextView mProgressText;
    /**
     * Resume ad built in loadResumeSplashAd(); each of its close, load-error and show-failed
     * callbacks destroys it and sets this back to null.
     */
    BigWinAD mSplashAD;
    /**
     * The startup splash ad from startSplashAd() until it closes or fails; no resume ad loads
     * while it is set.
     */
    BigWinAD mStartSplashAD;
    /**
     * Container shared by the startup ad and the resume ad; each teardown hides it and removes its
     * children.
     */
    FrameLayout mSplashAdLayout;
    /**
     * Replaced on each startProgressAnim() call, so cancelAnim() reaches only the latest animator.
     */
    private ValueAnimator mSplashProgressAnimator;
    private View mSplashProgressBar;
    protected UnityPlayer mUnityPlayer;
    private final String TAG = UnityPlayerActivity.class.getSimpleName();
    /**
     * Set by hideView(); switches the progress animation from the slow 0–80% phase to the fast
     * 80–100% phase and lets its end call startMain().
     */
    private volatile boolean isInitialize = false;
    /**
     * Start of the current play-time interval in milliseconds, reset by ReportExit() after each
     * report.
     */
    private long time = 0;
    /**
     * Set once the startup ad has shown or failed to load or show; startMain() is reached only
     * after that.
     */
    private volatile boolean hasShow = false;
    /**
     * Checked together by lacksPermissions(); if any one is missing, all six are requested in one
     * call.
     */
    private String[] mPermissions = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * True after a recent-apps close and false after a home-key close, as set by HomeReceiver.
     */
    private boolean isClickRecentApps = false;

    /**
     * Listens for the system closing its dialogs, which happens when the user presses Home or
     * opens recent apps, and reports play time in both cases.
     */
    public class HomeReceiver extends BroadcastReceiver {
        public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        public HomeReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled; a missing or empty reason, or any reason other than the
            // two keys, is ignored.
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                LOG.D(UnityPlayerActivity.this.TAG, "======================HomeReceiver============================");
                String reason = intent.getStringExtra("reason");
                if (!TextUtils.isEmpty(reason)) {
                    if (reason.equals("homekey")) {
                        UnityPlayerActivity.this.isClickRecentApps = false;
                        UnityPlayerActivity.this.ReportExit();
                    } else if (reason.equals("recentapps")) {
                        UnityPlayerActivity.this.isClickRecentApps = true;
                        UnityPlayerActivity.this.ReportExit();
                    }
                }
            }
        }
    }

    /**
     * Registered for the Wi-Fi and connectivity actions in initNetChangeReceiver(); each broadcast
     * is handed to NetworkUtils.showNetDialog() together with the intent.
     */
    class NetWorkChangReceiver extends BroadcastReceiver {
        NetWorkChangReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            NetworkUtils.showNetDialog(UnityPlayerActivity.this, intent);
        }
    }

    /**
     * Reports the time since the last report as "gameTime", then restarts the interval. Example:
     * time 10000 and now 70000 give 60000 ms. A negative difference, from the clock moving
     * backwards, is clamped to 0.
     */
    private void ReportExit() {
        HashMap hashMap = new HashMap();
        long currentTimeMillis = System.currentTimeMillis() - this.time;
        if (currentTimeMillis < 0) {
            currentTimeMillis = 0;
        }
        hashMap.put("gameTime", currentTimeMillis);
        Report.sendNormal(this, "user_play_time", hashMap);
        // Resetting here means the next Home press, recent-apps press or onDestroy() reports only
        // the time since this one.
        this.time = System.currentTimeMillis();
        UnityRequest.ExitReport();
    }

    /**
     * The animator is null until startProgressAnim() first runs, and an ended animator needs no
     * cancel.
     */
    private void cancelAnim() {
        ValueAnimator valueAnimator = this.mSplashProgressAnimator;
        if (valueAnimator == null || !valueAnimator.isRunning()) {
            return;
        }
        this.mSplashProgressAnimator.cancel();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes. Example: 280
     * dp at density 2.75 gives 770 + 0.5, cast to 770.
     */
    public static int dipToPx(Context context, int dp) {
        return (int) ((dp * getDensity(context)) + 0.5f);
    }

    /**
     * Reads the default display's metrics once and caches the density statically, so later display
     * changes are not picked up.
     */
    public static float getDensity(Context context) {
        if (sDensity == 0.0f) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
            sDensity = displayMetrics.density;
        }
        return sDensity;
    }

    /**
     * The outcome arrives in onRequestPermissionsResult(); nothing is requested when all six are
     * already granted.
     */
    private void getPermissions() {
        if (lacksPermissions(this, this.mPermissions)) {
            ActivityCompat.requestPermissions(this, this.mPermissions, REQUESTCODE);
        }
    }

    /**
     * Runs once from onCreate() after setContentView(). initUi() must come before startSplashAd()
     * and the addView() calls below, since they use the views it looks up.
     */
    private void init() {
        // Clearing FLAG_FULLSCREEN lets the status bar show.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UnityRequest.init(this);
        this.time = System.currentTimeMillis();
        // The start time is also stored under "back_notification" in shared preferences.
        SharedPreferencesUtil.setParam(this, "back_notification", this.time);
        initUi();
        initHomeReceiver();
        initNetChangeReceiver();
        this.mGameReceiver = new GameReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("openGame");
        registerReceiver(this.mGameReceiver, intentFilter);
        getPermissions();
        // A "from" extra marks a launch from a notification; it is reported as "inOther", while
        // onNewIntent() reports the same event as "inGame".
        if (getIntent().getStringExtra("from") != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("title", getIntent().getStringExtra("title"));
            hashMap.put("content", getIntent().getStringExtra("content"));
            hashMap.put("type", "inOther");
            hashMap.put("time", 1);
            Report.sendNormal(this, "NX_notify_click", hashMap);
        }
        // The Unity view is attached, and the splash ad started, once: after privacy consent or a
        // guest login. If consent was stored earlier, this happens at once.
        if (getSharedPreferences("cf", Context.MODE_PRIVATE).getBoolean("agree", false)) {
            startSplashAd();
            this.UnityLayout.addView(this.mUnityPlayer.getView());
            return;
        }
        // The first listener handles the decline button and the second the accept button, matching
        // the parameter order of showCnAgreeAbleDialog().
        showCnAgreeAbleDialog(this, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                UnityPlayerActivity.this.onPrivacyDisagree(view);
            }
        }, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                UnityPlayerActivity.this.onPrivacyAgree(view);
            }
        });
    }

    /**
     * Receives the system-dialog-close broadcast that HomeReceiver turns into play-time reports.
     */
    private void initHomeReceiver() {
        this.mHomeReceiver = new HomeReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The highest priority an app may request for a receiver.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(this.mHomeReceiver, intentFilter);
    }

    /**
     * All three actions share one receiver, so a single network change may deliver more than one
     * broadcast and more than one showNetDialog() call.
     */
    private void initNetChangeReceiver() {
        this.mNetworkChangeReceiver = new NetWorkChangReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.mNetworkChangeReceiver, intentFilter);
    }

    /**
     * The IDs are looked up in the activity_main layout, so this works only after
     * setContentView(); a missing ID leaves its field null.
     */
    private void initUi() {
        this.UnityLayout = (FrameLayout) findViewById(R.id.unity_layout);
        this.SplashView = (RelativeLayout) findViewById(R.id.splash_view);
        this.mSplashAdLayout = (FrameLayout) findViewById(R.id.splash_ad_layout);
        this.mBannerContainer = (ViewGroup) findViewById(R.id.banner_container);
        this.mSplashProgressBar = findViewById(R.id.progress_1);
        this.mProgressText = (TextView) findViewById(R.id.progress_text);
    }

    /**
     * Uses ContextCompat so the check works on every API level; any result other than
     * PERMISSION_DENIED counts as granted.
     */
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Loads nothing itself: it only arms UnityRequest.canShow, which loadResumeSplashAd() consumes
     * after the next resume.
     */
    private void loadResumeSplash() {
        UnityRequest.canShow = true;
        LOG.D(this.TAG, "loadResumeSplash:" + UnityRequest.canShow);
    }

    /**
     * The label shows the percent, and the bar width is percent × 2.55 dp, with a 15 dp floor
     * below 5%. Example: 40% gives 102 dp, 100% gives 255 dp, and 3% gives 15 dp. The value is
     * truncated to int before conversion to pixels.
     */
    private void setProgressbar(final int percent) {
        double widthDp;
        this.mProgressText.setText("加载中:  " + percent + "%");
        if (percent < 5) {
            widthDp = 15.0d;
        } else {
            widthDp = percent * 2.55d;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mSplashProgressBar.getLayoutParams();
        layoutParams.width = UIUtils.dipToPx(this, (int) widthDp);
        this.mSplashProgressBar.setLayoutParams(layoutParams);
    }

    /**
     * The load is posted 200 ms later on the UI thread rather than run inside onResume().
     */
    private void showResumeSplash() {
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                UnityPlayerActivity.this.loadResumeSplashAd();
            }
        }, 200);
    }

    /**
     * Shows the message twice, as a short toast and as a dialog whose button finishes the
     * activity. The dialog stays cancelable, so Back closes it without finishing.
     */
    private void showToastTips(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int which) {
                UnityPlayerActivity.this.onTipsClose(dialogInterface, which);
            }
        });
        builder.show();
    }

    /**
     * Ends the splash: it stops the progress animation and hides the splash view.
     */
    private void startMain() {
        cancelAnim();
        this.SplashView.setVisibility(View.GONE);
        UnityRequest.setPerActiveAdView();
    }

    private void unregisterMyReceiver() {
        // Each receiver is unregistered only if it was created.
        HomeReceiver homeReceiver = this.mHomeReceiver;
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
        NetWorkChangReceiver netWorkChangReceiver = this.mNetworkChangeReceiver;
        if (netWorkChangReceiver != null) {
            unregisterReceiver(netWorkChangReceiver);
        }
        GameReceiver gameReceiver = this.mGameReceiver;
        if (gameReceiver != null) {
            unregisterReceiver(gameReceiver);
        }
    }

    /**
     * Registers the login and anti-addiction listeners before starting the guest login, so the
     * first login result is delivered to them.
     */
    public void YDSinit() {
        ApiBridge.setUserListener(new LoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                LOG.D("wwwwwwwwwwwwww", "OnLoginNotify userLoginRet:" + userLoginRet.toString() + ",flag:" + userLoginRet.flag);
                // Login callbacks may arrive off the UI thread, so the success path below posts
                // its view work with runOnUiThread().
                int flag = userLoginRet.flag;
                // A result of 0 is success. On success the splash ad and Unity view start on the
                // UI thread, since both touch views, unless consent or an earlier login started
                // them. Every other code only shows a message.
                if (flag == 0) {
                    // Anti-addiction game start is reported for every login type except 2.
                    if (userLoginRet.getLoginType() != 2) {
                        ApiBridge.setAntiAddictGameStart();
                    }
                    UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // The parent check keeps the view from being added twice, since
                            // addView() throws IllegalStateException for a child that already has
                            // a parent.
                            if (UnityPlayerActivity.this.mUnityPlayer.getView().getParent() == null) {
                                UnityPlayerActivity.this.startSplashAd();
                                UnityPlayerActivity.this.UnityLayout.addView(UnityPlayerActivity.this.mUnityPlayer.getView());
                            }
                        }
                    });
                    return;
                }
                // Failure codes split by effect. 3101 and 3103 show only a toast and leave the
                // activity open. 3100, 3104, 3105 and the listed 1xxx and 2xxx codes use
                // showToastTips(), whose dialog button finishes the activity. Unlisted codes do
                // nothing.
                if (flag != 3105) {
                    if (flag != 3103) {
                        if (flag != 3104) {
                            if (flag != 3100) {
                                if (flag == 3101) {
                                    Toast.makeText(UnityPlayerActivity.this, "您的账号没有进行实名认证，请实名认证后重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Codes 1002–1005 cover the first login channel; anything else
                                // falls through to the 2000–2004 switch and then to 1001.
                                switch (flag) {
                                    case 1002:
                                        UnityPlayerActivity.this.showToastTips("QQ登录失败，请重试");
                                        return;
                                    case 1003:
                                        UnityPlayerActivity.this.showToastTips("QQ登录异常，请重试");
                                        return;
                                    case 1004:
                                        UnityPlayerActivity.this.showToastTips("手机未安装手Q，请安装后重试");
                                        return;
                                    case 1005:
                                        UnityPlayerActivity.this.showToastTips("手机手Q版本太低，请升级后重试");
                                        return;
                                    default:
                                        switch (flag) {
                                            case 2000:
                                                UnityPlayerActivity.this.showToastTips("手机未安装微信，请安装后重试");
                                                return;
                                            case 2001:
                                                UnityPlayerActivity.this.showToastTips("手机微信版本太低，请升级后重试");
                                                return;
                                            case 2002:
                                                UnityPlayerActivity.this.showToastTips("用户取消授权，请重试");
                                                return;
                                            case 2003:
                                                UnityPlayerActivity.this.showToastTips("用户拒绝了授权，请重试");
                                                return;
                                            case 2004:
                                                UnityPlayerActivity.this.showToastTips("微信登录失败，请重试");
                                                return;
                                            default:
                                                // 1001 shares its message with 2002; every other
                                                // code reaching here returns silently.
                                                switch (flag) {
                                                    case 1001:
                                                        UnityPlayerActivity.this.showToastTips("用户取消授权，请重试");
                                                        return;
                                                    default:
                                                        return;
                                                }
                                        }
                                }
                            }
                            UnityPlayerActivity.this.showToastTips("您尚未登录或者之前的登录已过期，请重试");
                            return;
                        }
                        UnityPlayerActivity.this.showToastTips("免登录校验失败，请重启重试");
                        return;
                    }
                    Toast.makeText(UnityPlayerActivity.this, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                UnityPlayerActivity.this.showToastTips("您已退出登录，请重新登录");
            }

            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
            }
        });
        // Both anti-addiction callbacks filter on ret == 0 and then hand the event on unchanged.
        ApiBridge.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(InstructionEvent instructionEvent) {
                // Only events whose ret is 0 are passed to executeInstruction().
                if (instructionEvent.ret == 0) {
                    // The value of c is not read after this switch, so ruleFamily does not change
                    // what happens next.
                    String str = instructionEvent.ruleFamily;
                    char c = 65535;
                    switch (str.hashCode()) {
                        case -1730106652:
                            if (str.equals("xg_holiday_tip")) {
                                c = 3;
                                break;
                            }
                            break;
                        case -1574067356:
                            if (str.equals("xg_guset")) {
                                c = 5;
                                break;
                            }
                            break;
                        case -1462853613:
                            if (str.equals("xg_work_noplay")) {
                                c = 1;
                                break;
                            }
                            break;
                        case -51667709:
                            if (str.equals("xg_alltime_noplaytime")) {
                                c = 4;
                                break;
                            }
                            break;
                        case 473843133:
                            if (str.equals("xg_work_tip")) {
                                c = 2;
                                break;
                            }
                            break;
                        case 2129122700:
                            if (str.equals("xg_holiday_noplay")) {
                                c = 0;
                                break;
                            }
                            break;
                    }
                    // Each ret-0 event is forwarded whatever its ruleFamily; executeInstruction()
                    // then filters by type and by the open-dialog guard.
                    UnityPlayerActivity.this.executeInstruction(instructionEvent);
                }
            }

            // Time-limit events are handled the same way as login-limit events.
            @Override
            public void onTimeLimitNotify(InstructionEvent instructionEvent) {
                if (instructionEvent.ret == 0) {
                    String str = instructionEvent.ruleFamily;
                    char c = 65535;
                    switch (str.hashCode()) {
                        case -1730106652:
                            if (str.equals("xg_holiday_tip")) {
                                c = 3;
                                break;
                            }
                            break;
                        case -1574067356:
                            if (str.equals("xg_guset")) {
                                c = 5;
                                break;
                            }
                            break;
                        case -1462853613:
                            if (str.equals("xg_work_noplay")) {
                                c = 1;
                                break;
                            }
                            break;
                        case -51667709:
                            if (str.equals("xg_alltime_noplaytime")) {
                                c = 4;
                                break;
                            }
                            break;
                        case 473843133:
                            if (str.equals("xg_work_tip")) {
                                c = 2;
                                break;
                            }
                            break;
                        case 2129122700:
                            if (str.equals("xg_holiday_noplay")) {
                                c = 0;
                                break;
                            }
                            break;
                    }
                    // As in onLoginLimitNotify(), the choice of dialog is left to
                    // executeInstruction().
                    UnityPlayerActivity.this.executeInstruction(instructionEvent);
                }
            }
        });
        // Log in again as guest once the register window is closed
        ApiBridge.setRegisterWindowCloseListener(() -> ApiBridge.login(PlatformType.Guest));
        // The result of this first login arrives in OnLoginNotify() above.
        ApiBridge.login(PlatformType.Guest);
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // ACTION_MULTIPLE events go straight to Unity, bypassing onKeyDown and onKeyUp.
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Opens a dialog only when type is 1 or 2 and no such dialog is already open. The dialog cannot
     * be dismissed by Back or by touching outside it. The event is passed back with the current
     * time once the dialog is shown.
     */
    public void executeInstruction(final InstructionEvent instructionEvent) {
        // The modal value is copied into a final local so the button callback can decide whether
        // confirming ends the process.
        final int modal = instructionEvent.modal;
        int type = instructionEvent.type;
        if ((type == 1 || type == 2) && !mAntiAddictExecuteState) {
            mAntiAddictExecuteState = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(instructionEvent.title);
            builder.setMessage(instructionEvent.msg2);
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public final void onClick(DialogInterface dialogInterface, int which) {
                    UnityPlayerActivity.this.onAntiAddictConfirm(modal, dialogInterface, which);
                }
            });
            builder.setCancelable(false);
            builder.show();
            // Reported right after show() with the current wall-clock time in milliseconds.
            ApiBridge.reportAntiAddictExecute(instructionEvent, System.currentTimeMillis());
        }
    }

    /**
     * Triggered by the "openGame" broadcast and by startup-ad callbacks once initialization is
     * marked. Each call starts a new 500 ms 80–100% animation.
     */
    public void hideView() {
        this.isInitialize = true;
        startProgressAnim();
    }

    /**
     * Returns at the first denied permission and logs only that one; an empty array returns false.
     */
    public boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                LOG.E(this.TAG, permission + "-------没有开启权限");
                return true;
            }
        }
        LOG.E(this.TAG, "mPermission-------权限已开启");
        return false;
    }

    private void onAntiAddictConfirm(int modal, DialogInterface dialogInterface, int which) {
        // When modal is 1, confirming ends the whole process. Otherwise only the
        // guard flag is cleared so a later event can open a new dialog.
        if (modal == 1) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        mAntiAddictExecuteState = false;
    }

    /**
     * Consent is not stored, so the dialog appears again on the next launch.
     */
    private void onPrivacyDisagree(View view) {
        finish();
    }

    /**
     * Stores consent under "agree" in the "cf" preferences, so later init() calls skip the dialog.
     * apply() writes asynchronously and does not block.
     */
    private void onPrivacyAgree(View view) {
        getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putBoolean("agree", true).apply();
        // Guards against a second attach when a guest login has already added the view.
        if (this.mUnityPlayer.getView().getParent() == null) {
            startSplashAd();
            this.UnityLayout.addView(this.mUnityPlayer.getView());
        }
    }

    private void loadResumeSplashAd() {
        LOG.D(this.TAG, "showResumeSplash canShow:" + UnityRequest.canShow);
        // Consumes the flag, so each pause and resume pair loads at most one ad. While the startup
        // splash ad loads or shows, the flag is kept and nothing loads over it.
        if (UnityRequest.canShow && this.mStartSplashAD == null) {
            UnityRequest.canShow = false;
            // A fresh ad object is built for each resume; the width is the screen width in dp.
            this.mSplashAD = new BigWinAD(this, "YOUR_SPLASH_AD_ID", UIUtils.getScreenWidthDp(this));
            this.mSplashAD.setADListener(new ADListener() {
                @Override // com.ralbevik.balls.listener.ADListener
                public void onAdClick() {
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onAdClose() {
                    // Close, load error and show failure all run the same teardown: destroy, null
                    // the field, then hide and empty the shared container.
                    if (UnityPlayerActivity.this.mSplashAD != null) {
                        UnityPlayerActivity.this.mSplashAD.destroy();
                    }
                    UnityPlayerActivity.this.mSplashAD = null;
                    UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                    UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onAdShow() {
                    LOG.D("bbbbbbbbbbb", "splash onAdShow");
                    // A shown resume ad is reported under the same "nx_ad_splash_show" event as
                    // the startup ad.
                    UnityRequest.setPerActiveAdView();
                    Report.send(UnityPlayerActivity.this, "nx_ad_splash_show");
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onLoadError(String msg) {
                    if (UnityPlayerActivity.this.mSplashAD != null) {
                        UnityPlayerActivity.this.mSplashAD.destroy();
                    }
                    UnityPlayerActivity.this.mSplashAD = null;
                    UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                    UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onLoadSuss() {
                    UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.VISIBLE);
                    UnityPlayerActivity.this.mSplashAD.show(UnityPlayerActivity.this.mSplashAdLayout);
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onReward() {
                }

                @Override // com.ralbevik.balls.listener.ADListener
                public void onShowFailed(String msg) {
                    if (UnityPlayerActivity.this.mSplashAD != null) {
                        UnityPlayerActivity.this.mSplashAD.destroy();
                    }
                    UnityPlayerActivity.this.mSplashAD = null;
                    UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                    UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                }
            });
            // Clears any views left from an earlier ad before filling a new one.
            this.mSplashAdLayout.removeAllViews();
            this.mSplashAD.fill();
        }
    }

    /**
     * Closing a tip dialog ends the activity.
     */
    private void onTipsClose(DialogInterface dialogInterface, int which) {
        finish();
    }

    /**
     * super is not called, so Back never finishes the activity here; UnityRequest receives the
     * event instead.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        UnityRequest.UnityBackPressed("onBackPressed");
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.mUnityPlayer.configurationChanged(configuration);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        // FEATURE_NO_TITLE must be requested before setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keep-alive starts and the paid-user flag is saved before any views exist.
        super.onCreate(bundle);
        FirePhoenix.keepAlive();
        SharedPreferencesUtil.setParam(AppApplication.sApp, "isPaidUser", ReportAgent.getInstance().isPaidUser());
        // The "unity" extra is rewritten through updateUnityCommandLineArguments() before the
        // player is built.
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
        // The player must exist before init(), which may add its view to UnityLayout.
        this.mUnityPlayer = new UnityPlayer(this, this);
        setContentView(R.layout.activity_main);
        init();
        this.mUnityPlayer.requestFocus();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        this.mUnityPlayer.destroy();
        cancelAnim();
        UnityRequest.destroy();
        ReportExit();
        BigWinAD bigWinAD = this.mSplashAD;
        if (bigWinAD != null) {
            bigWinAD.destroy();
        }
        if (this.mStartSplashAD != null) {
            this.mStartSplashAD.destroy();
        }
        unregisterMyReceiver();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // KEYCODE_BACK goes to the default handling so onBackPressed() is reached; all other keys
        // go to Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    @Override // android.app.Activity
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Back follows the same rule as in onKeyDown(), so both halves of the key press take the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, keyEvent);
        }
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onLowMemory() {
        // After the default handling, low-memory signals are passed on to the player.
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        // setIntent() makes later getIntent() calls see this intent, not the launch intent.
        setIntent(intent);
        this.mUnityPlayer.newIntent(intent);
        if (intent.getStringExtra("from") != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("title", intent.getStringExtra("title"));
            hashMap.put("content", intent.getStringExtra("content"));
            hashMap.put("time", 1);
            // Notification taps while the activity already exists are reported as "inGame".
            hashMap.put("type", "inGame");
            Report.sendNormal(this, "NX_notify_click", hashMap);
        }
    }

    @Override // android.app.Activity
    protected void onPause() {
        // Pausing the player and arming canShow here lets the matching onResume() load one resume
        // ad.
        super.onPause();
        this.mUnityPlayer.pause();
        UnityRequest.unityOnPause();
        loadResumeSplash();
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ReportAgent.getInstance().onPermissionsResult();
        SharedPreferencesUtil.setParam(this, "first_time", System.currentTimeMillis());
    }

    @Override // android.app.Activity
    protected void onResume() {
        // The player resumes first; the resume ad is posted 200 ms later and the remote check runs
        // now.
        super.onResume();
        this.mUnityPlayer.resume();
        showResumeSplash();
        RemoteManager.getInstance(this).check();
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches not consumed by a view go to the player.
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    @Override // android.app.Activity
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded to Unity.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override // com.unity3d.player.IUnityPlayerLifecycleEvents
    public void onUnityPlayerQuitted() {
        // Once the player quits, the whole process is killed instead of only finishing the
        // activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override // com.unity3d.player.IUnityPlayerLifecycleEvents
    public void onUnityPlayerUnloaded() {
        // An unloaded player leaves the activity alive but moves its task to the background.
        moveTaskToBack(true);
    }

    @Override // android.app.Activity
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are passed to the player after the default handling.
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Builds a non-cancelable privacy dialog whose description holds two clickable spans that open
     * the terms and privacy pages. The first listener runs on decline and the second on accept;
     * each button first dismisses the dialog.
     */
    public void showCnAgreeAbleDialog(final Activity context, final View.OnClickListener not_used_listener, final View.OnClickListener agreeAble_listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.cn_privacy_service_dialog_layout, null, false);
        TextView notUsedBtn = (TextView) dialogView.findViewById(R.id.not_used_btn);
        TextView agreeBtn = (TextView) dialogView.findViewById(R.id.agree_btn);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        SpannableString spannableString = new SpannableString(Html.fromHtml(context.getResources().getString(R.string.cn_privacy_policy_terms_of_service_description)));
        // The description string must contain this 6-character title with its brackets, since
        // indexOf() returns -1 otherwise and setSpan() rejects a negative start.
        int termsStart = spannableString.toString().indexOf("《服务条款》");
        spannableString.setSpan(new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The terms URL comes from a string resource; failures such as no activity
                    // able to open it are caught and printed.
                    intent.setData(Uri.parse(UnityPlayerActivity.this.getString(R.string.tos)));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Keeps the span's link color but removes the underline.
                textPaint.setUnderlineText(false);
            }
        }, termsStart, termsStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts one character after the first ends and is also 6 characters long.
        // Example: a title at index 10 spans 10–16 and the second span covers 17–23.
        spannableString.setSpan(new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(UnityPlayerActivity.this.getString(R.string.pp)));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
            }
        }, termsStart + 7, termsStart + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        notUsedBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismissing before the callback keeps the dialog from staying open over whatever
                // the listener starts.
                dialog.dismiss();
                not_used_listener.onClick(view);
            }
        });
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
                agreeAble_listener.onClick(view);
            }
        });
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Neither Back nor an outside touch closes it, so only the two buttons end the dialog.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Fixed width of 280 dp, centered, with an empty drawable as the window background.
        attributes.width = dipToPx(context, 280);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(attributes);
        // No dialog is shown for an activity that is already finishing, so neither listener runs
        // then.
        if (context.isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Runs 0 to 1 linearly over 3700 ms before initialization, or 500 ms after; onProgressUpdate()
     * maps the value to a percent. The earlier animator is not cancelled when a new one is
     * created.
     */
    public void startProgressAnim() {
        this.mSplashProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        if (!this.isInitialize) {
            this.mSplashProgressAnimator.setDuration(3700L);
        } else {
            this.mSplashProgressAnimator.setDuration(500L);
        }
        this.mSplashProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                UnityPlayerActivity.this.onProgressUpdate(valueAnimator);
            }
        });
        this.mSplashProgressAnimator.setInterpolator(new LinearInterpolator());
        this.mSplashProgressAnimator.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
            }

            // The splash ends only when the finishing animation sees both flags. Example: if the
            // slow phase ends first, the bar stays at 80% until hideView() starts the fast phase.
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                if (UnityPlayerActivity.this.isInitialize) {
                    // Ensures startMain() touches the views on the UI thread.
                    UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (UnityPlayerActivity.this.hasShow) {
                                UnityPlayerActivity.this.startMain();
                            }
                        }
                    });
                }
            }
        });
        this.mSplashProgressAnimator.start();
    }

    /**
     * Called once per attach of the Unity view. It starts the slow animation, builds the startup
     * ad and stores it in mStartSplashAD so no resume ad loads until it finishes.
     */
    public void startSplashAd() {
        startProgressAnim();
        final BigWinAD bigWinAD = new BigWinAD(this, "YOUR_SPLASH_AD_ID", UIUtils.getScreenWidthDp(this));
        this.mStartSplashAD = bigWinAD;
        bigWinAD.setADListener(new ADListener() {
            @Override // com.ralbevik.balls.listener.ADListener
            public void onAdClick() {
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onAdClose() {
                // Closing only tears down the ad; the splash itself ends through hasShow and the
                // progress animation.
                LOG.D(UnityPlayerActivity.this.TAG, "onAdClose");
                UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                bigWinAD.destroy();
                UnityPlayerActivity.this.mStartSplashAD = null;
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onAdShow() {
                UnityRequest.setPerActiveAdView();
                UnityRequest.fillExpressAD("home");
                Report.send(UnityPlayerActivity.this, "nx_ad_splash_show");
                // hasShow is set on show and on both failures, so a missing ad cannot keep the
                // splash up forever.
                UnityPlayerActivity.this.hasShow = true;
                // If initialization already finished, the fast phase may have ended while hasShow
                // was false; restarting it here gives startMain() another chance.
                if (UnityPlayerActivity.this.isInitialize) {
                    UnityPlayerActivity.this.hideView();
                }
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onLoadError(String msg) {
                UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                bigWinAD.destroy();
                UnityPlayerActivity.this.mStartSplashAD = null;
                UnityRequest.fillExpressAD("home");
                UnityPlayerActivity.this.hasShow = true;
                if (UnityPlayerActivity.this.isInitialize) {
                    UnityPlayerActivity.this.hideView();
                }
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onLoadSuss() {
                UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.VISIBLE);
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onReward() {
            }

            @Override // com.ralbevik.balls.listener.ADListener
            public void onShowFailed(String msg) {
                UnityPlayerActivity.this.mSplashAdLayout.setVisibility(View.GONE);
                UnityPlayerActivity.this.mSplashAdLayout.removeAllViews();
                bigWinAD.destroy();
                UnityPlayerActivity.this.mStartSplashAD = null;
                UnityRequest.fillExpressAD("home");
                UnityPlayerActivity.this.hasShow = true;
                if (UnityPlayerActivity.this.isInitialize) {
                    UnityPlayerActivity.this.hideView();
                }
            }
        });
        // A first start time of 0 means this is the first launch; it is recorded before the fill
        // is posted.
        if (PreferencesManager.getInstance().getFirstStartTime() == 0) {
            PreferencesManager.getInstance().setFirstStartTime(System.currentTimeMillis());
            // Both branches post the fill 1000 ms after the progress animation starts.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    UnityPlayerActivity.this.fillAndShowFirstSplashAd(bigWinAD);
                }
            }, 1000);
        } else {
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    UnityPlayerActivity.this.fillAndShowSplashAd(bigWinAD);
                }
            }, 1000);
        }
        // The pull event is reported as soon as the fill is scheduled, before any load result.
        Report.send(this, "openscreen_ad_pull");
    }

    /**
     * Returns the value unchanged; a subclass can override it to change the player's command line.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    /**
     * The slow phase maps 0–1 to 0–80% and the fast phase to 80–100%. Example: an animated value
     * of 0.5 gives 40% before initialization and 90% after.
     */
    private void onProgressUpdate(ValueAnimator valueAnimator) {
        setProgressbar(!this.isInitialize ? (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 80.0f) : ((int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 20.0f)) + 80);
    }

    /**
     * show() is called right after fill(), and onLoadSuss() later makes the container visible.
     */
    private void fillAndShowFirstSplashAd(final BigWinAD bigWinAD) {
        bigWinAD.fill();
        bigWinAD.show(this.mSplashAdLayout);
    }

    /**
     * Same steps as fillAndShowFirstSplashAd(); it is used on every launch after the first.
     */
    private void fillAndShowSplashAd(final BigWinAD bigWinAD) {
        bigWinAD.fill();
        bigWinAD.show(this.mSplashAdLayout);
    }

    /**
     * Registered in init() for the "openGame" action; that broadcast marks initialization as done
     * and starts the final progress phase.
     */
    class GameReceiver extends BroadcastReceiver {
        GameReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every received action is logged before the action check.
            LOG.D("aaaaaaaaaa", action);
            if ("openGame".equals(action)) {
                UnityPlayerActivity.this.hideView();
            }
        }
    }
}
