package httpdns.base.report;

import java.util.Map;

/**
 * 日志上报
 *
 */
public interface Reporter {
    /**
     * 获取上报器名称
     *
     * @return 上报器名称
     */
    String getName();

    /**
     * 请求上报
     *
     * @param rcode   返回码
     * @param url     请求URL
     * @param content 请求内容
     * @return 是否上报成功
     */
    boolean report(int rcode, String url, Map<String, Object> content);
}
