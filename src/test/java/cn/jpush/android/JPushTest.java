/*
 * Exercises parsing, resource download and display of ResourceInfo messages against a local HTTP
 * server. The server answers every path with the text "content of <path>", or with a 404 when the
 * path contains "missing". Set-up empties ServiceInterface.reported, and the exact-list assertions
 * depend on that clearing. Display work finishes off the main thread, so tests poll with waitFor,
 * which also runs the main looper, before they check reports or started activities.
 */
package cn.jpush.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.a.c;
import cn.jpush.android.message.ResourceInfo;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.PathUtils;

import com.dorrara.android.SdkTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushTest {
    private HttpServer files;
    private String base;
    private Application app;

    @Before
    public void serveFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this clearing, reports from earlier tests would break asserts on the exact list,
        // such as the one expecting only m2:996 and m3:996.
        ServiceInterface.reported.clear();
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = ("content of " + path).getBytes("UTF-8");
                // The body is sent even with a 404, so a missing file still gets a response body
                // while the status drives the failure reports.
                exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        files.stop(0);
    }

    private static ResourceInfo message(String msgId) {
        ResourceInfo info = new ResourceInfo();
        info.c = msgId;
        return info;
    }

    /** Waits for a report that starts with this text. */
    private void waitForReport(final String report) throws Exception {
        SdkTestBase.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Iterates over a snapshot array rather than the live list, because reports can
                // arrive from other threads while this runs.
                for (String r : ServiceInterface.reported.toArray(new String[0])) {
                    // A prefix match is used because some reports carry more text after the part a
                    // test knows, as with the 1020 report asserted below.
                    if (r.startsWith(report)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private Intent waitForStartedActivity() throws Exception {
        SdkTestBase.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks first so the intent is not consumed while polling; the get below then
                // takes it off the queue.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void parseReadsFieldsOptionsResourcesAndExtras() throws Exception {
        // The stored id reg9 is expected to fill the empty push_id value, so "push_id=&a=1"
        // becomes "push_id=reg9&a=1".
        app.getSharedPreferences("DORRARA_PUSH", 0).edit().putString("register_id", "reg9").commit();
        ResourceInfo info = message("m1");
        JSONObject json = new JSONObject("{\"content\":\"http://x/?push_id=&a=1\",\"tag\":\"t\",\"title\":\"Hi\","
                + "\"options\":{\"show_mode\":2,\"uri\":\"game://open\"},\"resources\":{\"urls\":[\"" + base + "a.png\"]},"
                + "\"extras\":{\"type\":0,\"url\":\"" + base + "p/index.html\",\"files\":[\"a.png\"],\"open_type\":\"0\",\"silent\":1}}");
        assertTrue(info.b(app, json));
        assertEquals("http://x/?push_id=reg9&a=1", info.z);
        assertEquals(2, info.B);
        assertEquals("game://open", info.E);
        assertEquals(Arrays.asList(base + "a.png"), info.t);
        assertEquals(base + "p/index.html", info.url);
        assertTrue(info.multiple && info.silent);
        assertEquals(Arrays.asList("a.png"), info.items);

        // m2 lacks content, and m3 lacks options, resources and extras; both are rejected, and
        // their reports come in call order.
        assertFalse(message("m2").b(app, new JSONObject("{\"title\":\"Hi\"}")));
        assertFalse(message("m3").b(app, new JSONObject("{\"content\":\"c\",\"title\":\"Hi\"}")));
        assertEquals(Arrays.asList("m2:996", "m3:996"), ServiceInterface.reported);
    }

    @Test
    public void resourcesAreSavedInTheMessageFolder() throws Exception {
        ResourceInfo info = message("m4");
        info.t = new LinkedList<String>(Arrays.asList(base + "img/1.png", base + "img/2.png"));
        assertTrue(c.a(app, info) == info);
        String dir = PathUtils.getDirectory(app, "m4");
        // Each file is saved in the message's folder under the last segment of its url, so
        // ".../img/1.png" becomes dir + "1.png".
        assertEquals(Arrays.asList(dir + "1.png", dir + "2.png"), info.P);
        assertEquals("content of /img/2.png", read(dir + "2.png"));

        info.t = new LinkedList<String>(Arrays.asList(base + "img/missing.png"));
        assertNull(c.a(app, info));
        // The 404 yields a report starting with m4:1020 and the url, followed by m4:1014 as the
        // second report.
        assertTrue(ServiceInterface.reported.get(0).startsWith("m4:1020:" + base + "img/missing.png"));
        assertEquals("m4:1014", ServiceInterface.reported.get(1));

        // A url ending in ".." is expected to fail with only one new report, m4:1014, and no 1020
        // report before it.
        info.t = new LinkedList<String>(Arrays.asList(base + "img/.."));
        assertNull(c.a(app, info));
        assertEquals("m4:1014", ServiceInterface.reported.get(2));
    }

    @Test
    public void singlePageIsShownAtOnce() throws Exception {
        ResourceInfo info = message("m5");
        info.E = "game://open/5";
        info.parseExtras(app, new JSONObject("{\"type\":0,\"open_type\":\"0\",\"single\":1,\"url\":\"" + base + "p.html\"}"));
        // With single set, display is expected to start an activity whose data is E and to report
        // 995.
        info.display(app);
        assertEquals("game://open/5", waitForStartedActivity().getDataString());
        assertTrue(ServiceInterface.reported.contains("m5:995"));
    }

    @Test
    public void typeOneMessageIsReportedAndShownOnce() throws Exception {
        ResourceInfo info = message("msg-t1");
        info.E = "game://t1";
        info.parseExtras(app, new JSONObject("{\"type\":1,\"open_type\":\"0\",\"single\":1,\"url\":\"" + base + "x.html\"}"));
        info.display(app);
        // Joining every thread of that class waits out the background work, so the exact asserts
        // below see every report and started activity instead of polling for the first one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("cn.jpush.android.message.DownloadThread")) {
                thread.join();
            }
        }
        assertEquals(Arrays.asList("msg-t1:995"), ServiceInterface.reported);
        assertEquals("game://t1", shadowOf(app).getNextStartedActivity().getDataString());
        // A second getNextStartedActivity returning null proves the message was shown only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void multiFilePageIsDownloadedCachedAndShown() throws Exception {
        ResourceInfo info = message("m6");
        // With B set to 2, the shown activity is expected to be PushActivity.
        info.B = 2;
        info.parseExtras(app, new JSONObject("{\"type\":0,\"open_type\":\"0\",\"url\":\"" + base + "p/index.html\",\"files\":[\"a.css\"]}"));
        info.display(app);
        Intent shown = waitForStartedActivity();
        assertTrue(ServiceInterface.reported.contains("m6:995"));
        String dir = PathUtils.getDirectory(app, "m6");
        assertEquals("file://" + dir + "m6", info.localPath);
        assertEquals("content of /p/index.html", read(dir + "m6"));
        assertEquals("content of /p/a.css", read(dir + "a.css"));
        assertEquals("cn.jpush.android.ui.PushActivity", shown.getComponent().getClassName());
        // The started intent carries the message itself under the body extra, and its id survives
        // serialization.
        assertEquals("m6", ((c) shown.getSerializableExtra("body")).c);
    }

    @Test
    public void richMessageFailuresAreReported() throws Exception {
        ResourceInfo page = message("m7");
        page.parseExtras(app, new JSONObject("{\"type\":0,\"open_type\":\"0\",\"url\":\"" + base + "missing.html\"}"));
        page.display(app);
        // A page that 404s is expected to report 1021 with the url and then 1014.
        waitForReport("m7:1021:" + base + "missing.html");
        assertTrue(ServiceInterface.reported.contains("m7:1014"));

        ResourceInfo silent = message("m8");
        silent.parseExtras(app, new JSONObject("{\"type\":0,\"open_type\":\"0\",\"silent\":1,\"url\":\"" + base + "p/i.html\",\"files\":[\"missing.png\"]}"));
        silent.display(app);
        // A silent message whose extra file is missing still reports 1014.
        waitForReport("m8:1014");

        ResourceInfo invalid = message("m9");
        invalid.parseExtras(app, new JSONObject("{\"type\":0,\"open_type\":\"0\",\"url\":\"ftp://x/p.html\"}"));
        invalid.display(app);
        // A non-HTTP page url is expected to be reported as 996.
        waitForReport("m9:996");
        // m8's failure must not also produce 995.
        assertFalse(ServiceInterface.reported.contains("m8:995"));
    }
}
