package httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import httpdns.resolve.DnsCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The HTTP-DNS library through its entry point, against the stand-in's HTTP-DNS route. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    /** Known only to the stand-in's data (IPv4 and IPv6), not to this machine's DNS. */
    private static final String NAME = "game.standin.test";

    @Before
    public void setUp() {
        StandInServer.start();
        HttpDnsClient.getInstance().init(RuntimeEnvironment.getApplication(), "appkey", true, 1000);
        // Cleaning after init means each test starts with an empty cache, so a first lookup must
        // reach the server.
        DnsCache.clean();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static long dnsRequests() {
        // Holds the request list's lock while streaming it, so the count is not taken while
        // entries are being added.
        synchronized (StandInServer.REQUESTS) {
            return StandInServer.REQUESTS.stream().filter(r -> "/d".equals(r.path)).count();
        }
    }

    private static String ipv4(String host) {
        String[] ips = HttpDnsClient.getInstance().resolve(host).split(";");
        // Requiring exactly two parts makes a result without the ";" separator fail here instead
        // of passing through whole.
        assertEquals(2, ips.length);
        return ips[0];
    }

    @Test
    public void resolvesLocalhostAndStandInName() {
        assertEquals("127.0.0.1", ipv4("localhost"));
        long before = dnsRequests();
        assertEquals("127.0.0.1", ipv4(NAME));
        assertTrue(dnsRequests() > before);
    }

    @Test
    public void secondLookupWithinTtlComesFromCache() {
        String first = HttpDnsClient.getInstance().resolve(NAME);
        long requests = dnsRequests();
        assertEquals(first, HttpDnsClient.getInstance().resolve(NAME));
        assertEquals(requests, dnsRequests());
    }

    @Test
    public void connectivityChangeEmptiesCache() {
        HttpDnsClient.getInstance().resolve(NAME);
        assertNotNull(DnsCache.getCacheV4(NAME));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // cache is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DnsCache.getCacheV4(NAME));
        assertNull(DnsCache.getCacheV6(NAME));
    }

    @Test
    public void serviceDownUsesLocalAnswer() {
        StandInServer.stop();
        assertEquals("127.0.0.1", ipv4("localhost"));
        assertEquals("0", ipv4(NAME));
    }

    @Test
    public void cachedIpv4KeptWhenIpv6MissesCache() {
        // The stand-in knows only an IPv4 address for it: the second lookup hits the IPv4 cache and
        // (on a dual-stack machine) misses the IPv6 one.
        ipv4("v4.standin.test");
        assertEquals("127.0.0.1", ipv4("v4.standin.test"));
    }
}
