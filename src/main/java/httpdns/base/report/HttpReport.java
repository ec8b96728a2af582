package httpdns.base.report;

import android.text.TextUtils;

import httpdns.base.log.DnsLogger;

import java.util.Map;

/**
 * HttpDns事件上报：本库不带统计SDK，事件写入日志
 *
 */
final class HttpReport {

    /**
     * @param eventName 事件名（解析的域名）
     * @param success   是否成功
     * @param elapse    耗时（毫秒）
     * @param size      数据大小，-1表示未知
     * @param params    事件参数
     * @param realTime  是否实时上报
     */
    static boolean send(String eventName, boolean success, long elapse, long size, Map<String, Object> params, boolean realTime) {
        StringBuilder fields = new StringBuilder();
        for (Map.Entry<String, Object> field : params.entrySet()) {
            Object value = field.getValue();
            fields.append(field.getKey()).append('=')
                    .append(value instanceof String[] ? TextUtils.join(",", (String[]) value) : value).append(' ');
        }
        DnsLogger.debug("Report %s (success %b, %d ms, realtime %b): %s", eventName, success, elapse, realTime, fields);
        return true;
    }
}
