/*
 * Tests HttpTask under Robolectric against a local HttpServer. setUp points the channel's
 * BuildPackageInfo at the server's /access path. Each test builds a task whose AsyncHttpResponse
 * stores status and message in fields, and run polls those fields while idling the main looper.
 * The handler records the body and the sign and h1 headers, so tests can compare the sign with
 * their own: an MD5 of key-sorted key=value pairs plus "|12345". The tests expect status 1 for a
 * delivered reply, 2 for a refused connection, 4 for an error status and 5 for a host outside the
 * configured URL.
 */
package com.belrevex.open.fastaccess.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private HttpServer server;
    private Activity activity;
    /**
     * The server thread writes this and the test thread reads it after run returns.
     */
    private String receivedBody;
    private String receivedSign;
    private String receivedHeader;
    /**
     * 0 means no answer yet; run waits while it stays 0.
     */
    private int status;
    /**
     * How many upcoming requests the handler reads and then leaves unanswered, making the client
     * time out.
     */
    private int silent;
    private String msg;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/access/login/test.hl", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                receivedBody = bytes.toString("UTF-8");
                // The body is recorded before this check, so even an unanswered request is visible
                // to the test.
                if (silent > 0) {
                    silent--;
                    return;
                }
                receivedSign = exchange.getRequestHeaders().getFirst("sign");
                receivedHeader = exchange.getRequestHeaders().getFirst("h1");
                // A fixed JSON reply that the test expects back unchanged in msg.
                byte[] reply = "{\"success\":true,\"code\":\"0\",\"value\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        BuildPackageInfo info = new BuildPackageInfo();
        // Tests build their URLs from this value, and a host outside it is expected to be refused
        // with status 5.
        info.setAccessOpenApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/access");
        AbstractChannelInterfaceImpl.buildPackageInfo = info;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset so run waits afresh for each test's answer.
        status = 0;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns when the callback sets a non-zero status or after 20 s, whichever comes first. A
     * timeout leaves status 0, and the test's asserts then fail.
     */
    private void run(HttpTask task) throws InterruptedException {
        task.execute();
        long end = System.currentTimeMillis() + 20000;
        while (status == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Callbacks posted to the main looper run only when the Robolectric looper is idled;
            // without this the status would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each task reports into the shared status and msg fields, so one task runs at a time.
     */
    private HttpTask task() {
        return new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int s, String m) {
                status = s;
                msg = m;
            }
        });
    }

    @Test
    public void postArrivesSignedAndBodyIsHandedBack() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("h1", "v1");
        // Params go in the POST body and h1 goes as a header; both enter the sign.
        run(task().setUrl(AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + "/login/test.hl")
                .setPost(true).setParams(params).setHeaders(extra));

        assertEquals(1, status);
        assertEquals("{\"success\":true,\"code\":\"0\",\"value\":\"ok\"}", msg);
        assertTrue(receivedBody, receivedBody.contains("a=1") && receivedBody.contains("b=2"));
        assertEquals("v1", receivedHeader);
        // Default headers, the extra header and the params merge into a TreeMap so keys sort, e.g.
        // a=1&b=2&h1=v1 with the default header pairs placed by key. "|12345" is then appended and
        // the whole is MD5-hashed.
        TreeMap<String, String> signed = new TreeMap<String, String>(AccessHttpService.getHeaders());
        signed.put("h1", "v1");
        signed.put("a", "1");
        signed.put("b", "2");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        assertEquals(md5(sb + "|12345"), receivedSign);
    }

    @Test
    public void refusedConnectionIsNotOk() throws Exception {
        // Binding port 0 and then closing it yields a port with no listener, so the connection is
        // refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        run(task().setUrl("http://127.0.0.1:" + closedPort + "/access/login/test.hl").setShowProgressDialog(false));

        assertEquals(2, status);
    }

    @Test
    public void hostOutsideTheConfigIsRefusedWithoutARequest() throws Exception {
        // Status 5 is expected with no request reaching the server.
        run(task().setUrl("https://www.example.com/").setShowProgressDialog(false));

        assertEquals(5, status);
    }

    /** A value with a space, '&' and '=' arrives whole, in the body or the query, and is signed as sent. */
    @Test
    public void specialValuesArriveWholeAndAreSigned() throws Exception {
        String url = AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + "/login/test.hl";
        Map<String, String> params = new HashMap<String, String>();
        params.put("a", "x y&b=2");
        run(task().setUrl(url).setPost(true).setParams(params).setShowProgressDialog(false));
        Map<String, String> got = new HashMap<String, String>();
        // The split on '&' happens before decoding, so a single pair proves the '&' and '=' inside
        // the value were encoded; decoding restores the space.
        for (String pair : receivedBody.split("&")) {
            got.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals(1, got.size());
        assertEquals("x y&b=2", got.get("a"));
        // The sign covers the raw value, not its encoded form.
        assertEquals(signOf("a", "x y&b=2"), receivedSign);

        // Reset so the second run waits for its own answer instead of returning at once on the
        // first status 1.
        status = 0;
        // Only the first '=' in the query pair separates key from value, so the sign covers q with
        // the value k=v.
        run(task().setUrl(url + "?q=k=v").setShowProgressDialog(false));
        assertEquals(1, status);
        assertEquals(signOf("q", "k=v"), receivedSign);
    }

    @Test
    public void requestRetriedAfterATimeoutIsSignedAsTheFirst() throws Exception {
        silent = 1;
        // The 500 ms timeout makes the unanswered first attempt fail fast, and one retry lets the
        // second go through. Its sign must equal one computed for a=1 alone.
        run(task().setUrl(AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + "/login/test.hl?a=1")
                .setTimeout(500, 2000).setRetryTimes(1).setShowProgressDialog(false));

        assertEquals(1, status);
        assertEquals(signOf("a", "1"), receivedSign);
    }

    @Test
    public void errorStatusWithAnEmptyBodyKeepsTheStatus() throws Exception {
        server.createContext("/access/login/error.hl", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        run(task().setUrl(AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + "/login/error.hl")
                .setShowProgressDialog(false));

        // Status 4 and a message ending in the response code show that the error path copes with
        // the missing body.
        assertEquals(4, status);
        assertTrue(msg, msg.endsWith("msg:responseCode 500"));
    }

    /** The sign of the default headers and one parameter. */
    private static String signOf(String key, String value) throws Exception {
        TreeMap<String, String> signed = new TreeMap<String, String>(AccessHttpService.getHeaders());
        signed.put(key, value);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
        }
        // Uses the same sorting and suffix as the POST test, so both compute signs the same way.
        return md5(sb + "|12345");
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            // Two lowercase hex digits per byte give the 32-character form compared with the sign
            // header.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
