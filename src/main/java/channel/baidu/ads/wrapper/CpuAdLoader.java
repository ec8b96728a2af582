/*
 * Builds a Baidu content-feed manager for one placement and routes its listener events to the
 * caller. Loaded items are each wrapped in BasicCPUData and passed to the callback's onLoaded.
 * Errors are logged and forwarded to the callback's owner through CpuAdEventHandler, and the
 * remaining events are only traced. Every event casts the callback to
 * CpuAdEventHandler.CpuAdLoadHandler, so any other implementation fails with a ClassCastException.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.fun.ad.sdk.channel.ad.nativecpu.BasicCPUData;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 百度联盟内容联盟 API 封装
 */
public class CpuAdLoader {
    public interface CpuAdCallback {

    }

    /**
     * Created once in the constructor, bound to the application context, with the listener below
     * as the receiver of every result for this manager.
     */
    public NativeCPUManager cpuManager;

    public CpuAdLoader(Context context, String adPlacementId, CpuAdCallback callback) {
        NativeCPUManager.CPUAdListener listener = new NativeCPUManager.CPUAdListener() {

            @Override
            public void onAdLoaded(List<IBasicCPUData> ads) {
                AdLogger.trace();
                // Stays null when the SDK gives a null or empty list, so onLoaded(null) is the
                // no-result signal. For example, an empty response yields onLoaded(null), while
                // two items yield a two-element list in SDK order.
                ArrayList<BasicCPUData> cpuData = null;
                if (ads != null && !ads.isEmpty()) {
                    cpuData = new ArrayList<>();
                    for (IBasicCPUData item : ads) {
                        cpuData.add(new BasicCPUData(item));
                    }
                    ((CpuAdEventHandler.CpuAdLoadHandler)callback).onLoaded(cpuData);
                } else {
                    ((CpuAdEventHandler.CpuAdLoadHandler)callback).onLoaded(cpuData);
                }
            }

            @Override
            public void onAdError(String message, int code) {
                // Errors are logged with code and message first, then handed to the static handler
                // with the load handler's owner rather than to the callback itself.
                CpuAdEventHandler.CpuAdLoadHandler handler = (CpuAdEventHandler.CpuAdLoadHandler) callback;
                handler.getClass();
                AdLogger.error("onAdError code: " + code + ", message: " + message);
                CpuAdEventHandler.handleAdError(handler.owner, code, message);
            }

            // Landing-page, dislike, video-download and exit events get no handling here beyond a
            // trace log.
            @Override
            public void onLpCustomEventCallBack(HashMap<String, Object> customEventData) {
                ((CpuAdEventHandler.CpuAdLoadHandler)callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onDisLikeAdClick(int reason, String description) {
                ((CpuAdEventHandler.CpuAdLoadHandler)callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onVideoDownloadSuccess() {
                ((CpuAdEventHandler.CpuAdLoadHandler)callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onVideoDownloadFailed() {
                ((CpuAdEventHandler.CpuAdLoadHandler)callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onExitLp() {
                ((CpuAdEventHandler.CpuAdLoadHandler)callback).getClass();
                AdLogger.trace();
            }
        };
        // The listener is given at construction, so it is attached before any load can be started
        // on this manager.
        cpuManager = new NativeCPUManager(
                context.getApplicationContext(),
                adPlacementId,
                listener);
    }

}
