/*
 * Checks how AppUtils.postRemoteRequest reports transport outcomes against a local HttpServer. A
 * plain reply comes back as its body. A redirect, a missing token and a missing network come back
 * as the strings "redirect", "no_token" and "no_internet". isValidToken must reject each of those,
 * as well as null and the empty string, while accepting "{}".
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import app.push.HttpRequest;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PostRemoteRequestTest {
    @Test
    public void transportOutcomesComeAsSentinelsThatNoReplyCheckAccepts() throws Exception {
        Context context = AppHost.app();
        // Answers /moved with a redirect to the same server under another host name.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        // Port 0 lets the system pick a free port, which is read back so that the redirect target
        // names the same server.
        int port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            boolean moved = exchange.getRequestURI().getPath().equals("/moved");
            if (moved) {
                exchange.getResponseHeaders().set("Location", "http://localhost:" + port + "/here");
            }
            // The declared length of 2 matches the two bytes of "{}" written below; the two must
            // agree for the exchange to finish cleanly.
            exchange.sendResponseHeaders(moved ? 302 : 200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        try {
            URL here = new URL("http://127.0.0.1:" + port + "/here");
            assertEquals("{}", AppUtils.postRemoteRequest(context, new HttpRequest("token", 1, 1, 5, here, null)));
            assertEquals("redirect", AppUtils.postRemoteRequest(context,
                    new HttpRequest("token", 1, 1, 5, new URL("http://127.0.0.1:" + port + "/moved"), null)));
            // The server is up, yet a null token gives "no_token".
            assertEquals("no_token", AppUtils.postRemoteRequest(context, new HttpRequest(null, 1, 1, 5, here, null)));
            // With no active network set, the state stays in effect for the rest of the test, so
            // this step comes last.
            Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals("no_internet", AppUtils.postRemoteRequest(context, new HttpRequest("token", 1, 1, 5, here, null)));
        } finally {
            server.stop(0);
        }
        // Each of these must fail isValidToken, so a caller that checks only that method can't
        // take a transport outcome for a server reply.
        for (String reply : new String[]{null, "", "no_internet", "no_token", "redirect"}) {
            assertFalse(reply, AppUtils.isValidToken(reply));
        }
        assertTrue(AppUtils.isValidToken("{}"));
    }
}
