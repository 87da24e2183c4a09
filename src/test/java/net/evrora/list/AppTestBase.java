/*
 * Base for the app's Robolectric tests: it fixes ANDROID_ID before each test, serves PORTAL's port
 * with either the Portal or a handler of the test's own, and launches MainActivity through
 * controllers it keeps. Requests to one path can be held on a latch, so a test can see the app
 * while a hub call is still pending. waitFor drives the main looper while it polls.
 */
package net.evrora.list;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import portal.Portal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does under Robolectric, against the stand-in portal at the address
 * the build gives the native getters. Every activity started is destroyed after the test, which
 * closes its hub connection before the portal stops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Read once at class load; it must name a port, since the own server binds that port and
     * URL.getPort gives -1 when none is given.
     */
    static final String PORTAL = System.getProperty("portal.url");
    static final String ANDROID_ID = "9774d56d682e549c";

    final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * Null when a test serves PORTAL with its own handler only; launch() then skips the wait for
     * the hub's toast.
     */
    Portal portal;
    HttpServer ownServer;
    final ExecutorService serverThreads = Executors.newCachedThreadPool();
    volatile String heldPath = "";
    /**
     * Swapped by each hold(); volatile so handler threads see the latch the test thread installed.
     */
    volatile CountDownLatch released = new CountDownLatch(1);

    @Before
    public void giveDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @After
    public void closeAll() {
        // Live activities go first so they close their hub connections while the servers still
        // answer; ones a test already destroyed are skipped.
        for (ActivityController<MainActivity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Freeing a held request before the servers stop keeps its handler from sitting out the
        // ten-second wait.
        release();
        if (ownServer != null) {
            ownServer.stop(0);
        }
        if (portal != null) {
            portal.stop();
        }
        serverThreads.shutdownNow();
    }

    /** The stand-in portal, behind a server of the test's own at its address that can hold a request. */
    void startPortal() throws Exception {
        // Port 0 takes any free port; the app never calls it there, because the own server at
        // PORTAL's port passes each exchange straight to portal.handle.
        portal = Portal.start(0);
        startOwnServer(exchange -> portal.handle(exchange));
    }

    /** Requests for the path wait until released or the test ends, ten seconds at most. */
    void hold(String path) {
        // The latch is set before the path: both fields are volatile, so a handler that sees the
        // new path also sees the new latch, not the old released one.
        released = new CountDownLatch(1);
        heldPath = path;
    }

    void release() {
        heldPath = "";
        released.countDown();
    }

    /** A server of the test's own at the portal's address, handing on each request once not held. */
    void startOwnServer(HttpHandler handler) throws Exception {
        ownServer = HttpServer.create(new InetSocketAddress(new URL(PORTAL).getPort()), 0);
        ownServer.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(heldPath)) {
                try {
                    // The wait's result is ignored: after ten seconds the request goes on as if
                    // released.
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            handler.handle(exchange);
        });
        ownServer.setExecutor(serverThreads);
        ownServer.start();
    }

    /**
     * A server of the test's own in the portal's place: answers every request with reply[0] and
     * keeps each address asked for, with its query.
     */
    List<String> startOwnServer(String[] reply) throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        startOwnServer(exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // reply[0] is read on every request, so a test can change the answer between launches
            // by assigning into the array.
            byte[] body = reply[0].getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return requests;
    }

    /**
     * Launches the app from its launcher entry and waits for its first screen and, against a
     * portal, for the hub to register the device, which the app shows with cnss().
     */
    MainActivity launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.evrora.list"));
    }

    MainActivity launch(Intent intent) {
        // Counted before setup so the wait below only accepts a cnss toast that this launch
        // showed.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        MainActivity activity = controller.get();
        waitFor(() -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        // connectFuture is null when the app started no hub connection, as after a refused device
        // query; then there is no toast to await.
        if (portal != null && activity.connectFuture != null) {
            waitFor(() -> ShadowToast.shownToastCount() > toasts && "cnss".equals(ShadowToast.getTextOfLatestToast()));
        }
        return activity;
    }

    /** The restart: the activity finishes and its own intent is launched as the next activity. */
    MainActivity restarted(MainActivity activity) {
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories but not extras.
        assertTrue(next.filterEquals(activity.getIntent()));
        return launch(next);
    }

    /** Runs the main looper, where work from other threads lands, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling runs whatever other threads have posted to the main looper so far, which is
            // how UI conditions change while polling.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The id the app sends for this device. */
    static String deviceId() {
        // Built from MainActivity's hnv1249, strfm and crcOf over the ANDROID_ID set before each
        // test, plus Build.SERIAL, so it equals the device field /push needs to reach the app's
        // connection.
        return MainActivity.hnv1249() + String.format(MainActivity.strfm(), MainActivity.crcOf(ANDROID_ID)) + Build.SERIAL;
    }

    /** Posts a form to the stand-in portal, as a player or the portal's own side does. */
    static JSONObject post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PORTAL + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(UTF_8));
            }
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8));
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }
}
