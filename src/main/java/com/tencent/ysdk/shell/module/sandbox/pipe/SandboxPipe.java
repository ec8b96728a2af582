package com.tencent.ysdk.shell.module.sandbox.pipe;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.report.ReportHelper;

import java.util.Map;

/**
 * Sends an event (code and parameters) to the sandbox host through the inner API's pipe event
 * dispatch, and returns the host's answer (null when there is none).
 */
public class SandboxPipe {
    private static volatile SandboxPipe instance;

    private SandboxPipe() {
    }

    public static SandboxPipe getInstance() {
        if (instance == null) {
            synchronized (SandboxPipe.class) {
                if (instance == null) {
                    instance = new SandboxPipe();
                }
            }
        }
        return instance;
    }

    public Map send(int code, Map<String, Object> params) {
        Logger.debug("YSDK_SANDBOX", "pipe send " + code + " " + params);
        return ReportHelper.pipeEventDispatchEvent(code, params);
    }
}
