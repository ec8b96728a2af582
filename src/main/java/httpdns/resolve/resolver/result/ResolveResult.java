package httpdns.resolve.resolver.result;

/**
 * 解析结果（LdnsResult、HdnsResult）
 *
 */
public interface ResolveResult {
}
