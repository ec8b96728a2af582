/*
 * Checked exception carrying only a message; the resolve task catches it when building lookup
 * records.
 */
package httpdns.base;

public class DnsException extends Exception {
    public DnsException(String message) {
        super(message);
    }
}
