package httpdns.resolve.resolver;

import httpdns.resolve.resolver.result.ResolveResult;

/**
 * 域名解析器
 *
 */
public interface Resolver {

    /**
     * 解析域名，阻塞直到得到结果；失败时返回空结果而不抛出异常
     *
     * @param domain 域名
     * @return 解析结果
     */
    ResolveResult resolve(String domain);

}
