/*
 * Runs OkRequest against a local MockWebServer whose root URL replaces HttpUrl.HOST before each
 * test. Each test waits for the callback, then checks what the callback received and that it
 * arrived on the main thread. The HTTP call uses a real loopback socket, while the callback only
 * runs once the test idles the main looper.
 */
package com.melvilia.game.utils.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvilia.game.utils.http.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OkRequestTest {

    /**
     * JUnit makes one instance per test method, so each test gets a fresh server with an empty
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    /** What reached the callback, and on which thread. */
    private static class Answer implements OkHttpCallback {
        /**
         * thread is volatile because the callback can write it from another thread while await
         * polls it. body and code are written before thread, so once thread is seen set, they are
         * visible too.
         */
        volatile Thread thread;
        String body;
        String code;

        @Override
        public void onSuccess(String response) {
            body = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(String code, String message) {
            this.code = code;
            thread = Thread.currentThread();
        }

        /**
         * Polls for up to 10 seconds, each time idling the main looper so that a callback posted
         * there can run on this thread.
         */
        Answer await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (thread == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Fails both when no callback came (thread is still null) and when it came on another
            // thread.
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // HOST is static, so relative paths in every later OkRequest call resolve against this
        // server.
        HttpUrl.HOST = server.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void postSendsTheParamsAsAFormToHostAndPath() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        Answer answer = new Answer();
        // The relative path is appended to HOST, giving POST /api/order, and the map is sent as
        // the form body game=7.
        OkRequest.post(Collections.singletonMap("game", "7"), "api/order", answer);

        assertEquals("{\"ok\":1}", answer.await().body);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/order HTTP/1.1", request.getRequestLine());
        assertEquals("game=7", request.getBody().readUtf8());
    }

    @Test
    public void getEncodesTheQueryAddsHeadersAndReportsTheHttpCode() throws Exception {
        server.enqueue(new MockResponse().setBody("home"));
        server.enqueue(new MockResponse().setResponseCode(404));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "a b");
        params.put("page", "2");

        // An empty path targets HOST itself. The space is encoded as %20, and the LinkedHashMap
        // keeps name ahead of page in the query.
        assertEquals("home", awaitGet(params, null, "").body);
        assertEquals("/?name=a%20b&page=2", server.takeRequest().getPath());

        // An absolute URL is used as given, and the params are appended after its own query with
        // an ampersand.
        String absolute = server.url("/api/list?sort=new").toString();
        Answer failed = awaitGet(params, Collections.singletonMap("token", "t1"), absolute);
        // A 404 reaches onFailure with the HTTP status as its code string.
        assertEquals("404", failed.code);
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/list?sort=new&name=a%20b&page=2", request.getPath());
        assertEquals("t1", request.getHeader("token"));
    }

    @Test
    public void anIoFailureIsCode702() throws Exception {
        // With the server shut down the connection fails, and OkRequest reports that as code 702
        // instead of an HTTP status.
        server.shutdown();
        assertEquals("702", awaitGet(null, null, "api/list").code);
    }

    /**
     * Without headers the three-argument get is used, so both overloads are covered.
     */
    private static Answer awaitGet(Map<String, String> params, Map<String, String> headers, String path)
            throws InterruptedException {
        Answer answer = new Answer();
        if (headers == null) {
            OkRequest.get(params, path, answer);
        } else {
            OkRequest.get(params, headers, path, answer);
        }
        return answer.await();
    }
}
