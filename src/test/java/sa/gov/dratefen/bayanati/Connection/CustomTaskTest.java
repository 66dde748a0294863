/*
 * Starts a JDK HttpServer on a free loopback port and calls CustomTask.doInBackground directly
 * against it. It checks the returned body and the recorded httpResponseCode for 201 and 204
 * replies. The handler answers 201 with a two-byte body on /created and 204 with no body on any
 * other path.
 */
package sa.gov.dratefen.bayanati.Connection;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Success statuses other than 200 have no error stream: the task reads the body instead. */
@RunWith(RobolectricTestRunner.class)
public class CustomTaskTest {

    @Test
    public void noContentAndCreatedAreReportedWithTheirStatus() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reports back to build the
        // base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestURI().getPath().equals("/created")) {
                exchange.sendResponseHeaders(201, 2);
                exchange.getResponseBody().write("42".getBytes());
            } else {
                // A length of -1 sends 204 with no body, so the task has nothing to read and
                // returns null.
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A POST with a token (9) and a body-less POST (55) answered 204.
            CustomTask post = new CustomTask(null, address + "/verify", "{}", 9, "token");
            assertNull(post.doInBackground());
            assertEquals(204, post.httpResponseCode);
            CustomTask send = new CustomTask(null, address + "/code", "?mobile=0551234567", 55, "token");
            assertNull(send.doInBackground());
            assertEquals(204, send.httpResponseCode);
            // A POST without a token (0) answered 201 with a body.
            CustomTask created = new CustomTask(null, address + "/created", "{}", 0, "");
            assertEquals("42", created.doInBackground());
            assertEquals(201, created.httpResponseCode);
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion has
            // failed.
            server.stop(0);
        }
    }
}
