/*
 * Gives callers one lazily created access point to the icon module. On first use it asks the
 * module registry for the module named immersiveIcon and keeps it only if that module implements
 * ImmersiveIconApi. Every public method forwards to that module, and does nothing or returns an
 * empty version when it was not found.
 */
package com.tencent.ysdk.immersiveicon;

import com.tencent.ysdk.callback.ResultCallback;
import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;

import java.util.HashMap;

public class ImmersiveIconManager {
    private static volatile ImmersiveIconManager instance = null ;
    protected ImmersiveIconApi api = null;

    private ImmersiveIconManager(){
    }

    public static ImmersiveIconManager getInstance() {

        if (instance == null) {
            synchronized (ImmersiveIconManager.class) {
                if (instance == null) {
                    // Built in a local variable and published only after api is set, so a thread
                    // reading the volatile field never sees a manager whose lookup is still in
                    // progress.
                    ImmersiveIconManager manager = new ImmersiveIconManager();

                    ModuleManager mgr = ModuleManager.getInstance();
                    if(mgr != null){
                        ModuleBase module = mgr.getModule("immersiveIcon");
                        if(module != null && module instanceof ImmersiveIconApi){
                            manager.api = (ImmersiveIconApi) module;
                            YLog.info("YSDK_DOCTOR", "ImmersiveIconApi");
                        }else{
                            YLog.info("YSDK_DOCTOR", "ImmersiveIconApi module is bad");
                        }
                    }
                    // Published even when the lookup failed, so a missing module is never looked
                    // up again and api stays null for the rest of the process.
                    instance = manager;
                }
            }
        }
        return instance;
    }
    public String getIconVersion(){
        String result = "";
        if(null != api){
           result = api.getIconVersion();
        }
        return result;
    }

    public void setListener(ResultCallback listener){
        if(null != api){
            api.setListener(listener);
        }
    }

    public void sendPerformAction(String tag, HashMap<String, String> extraData){
        if(null != api){
            api.sendPerformAction(tag, extraData);
        }
    }

    public void performActionInUiThread(String tag, HashMap<String, String> extraData){
        if(null != api){
            api.performActionInUiThread(tag, extraData);
        }
    }
}
