package com.tencent.ysdk.net;

import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** An SDK request to a server named by host goes to the address HTTP-DNS resolves, port kept. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsRequestTest {

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void requestGoesToTheResolvedAddressWithItsPortAndHost() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        // One-element arrays hold what the anonymous request writes back; -1 means no answer has
        // come yet.
        final int[] ret = {-1};
        final String[] url = new String[1];
        ApiRequest request = new ApiRequest("/auth/guest_verify_login") {
            {
                // a server known by name only to the stand-in's HTTP-DNS data
                domainName = "http://game.standin.test:18790";
                // originHostName keeps host and port together, which is the exact Host header
                // asserted at the end.
                originHostName = "game.standin.test:18790";
            }

            @Override
            protected String getApiName() {
                // url[0] records what getUrl returns when the dispatcher asks the request for its
                // API name.
                url[0] = getUrl() + "?channel=00000000";
                return url[0];
            }

            @Override
            protected void onSuccess(int code, HttpResponse response) {
                ret[0] = code;
            }

            @Override
            protected void onFailure(int code, String body) {
                ret[0] = code;
            }
        };
        HttpDispatcher.getInstance().send(request);
        GuestLoginTest.waitFor(() -> ret[0] != -1);
        assertEquals(0, ret[0]);
        assertEquals("http://127.0.0.1:18790/auth/guest_verify_login?channel=00000000", url[0]);
        StandInServer.Request served = StandInServer.REQUESTS.get(StandInServer.REQUESTS.size() - 1);
        assertEquals("/auth/guest_verify_login", served.path);
        assertEquals("game.standin.test:18790", served.headers.get("host"));
    }
}
