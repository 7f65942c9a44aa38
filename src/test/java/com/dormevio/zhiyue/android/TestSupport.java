package com.dormevio.zhiyue.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import appserver.AppServerStub;

/**
 * Base of the Robolectric tests: one server stand-in on loopback for the whole run, the app's API
 * settings pointed at it before any app is created.
 */
public abstract class TestSupport {

    private static AppServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The static server is started once per JVM and shared by all test classes.
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = AppServerStub.start(0);
            // The properties must be set before the app is created, or it reads its default API
            // URLs.
            System.setProperty("zhiyue.api.url", server.baseUrl());
            System.setProperty("zhiyue.wx.url", server.baseUrl() + "wx/");
        }
    }

    /** A start-up still running must end inside its own test, not in the next one. */
    @After
    public void endStartup() {
        awaitStartup();
    }

    public static AppServerStub server() {
        return server;
    }

    public static ZhiyueApplication app() {
        return (ZhiyueApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        // The deadline uses the wall clock, not Robolectric's paused clock.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            // Runs tasks posted to the main looper, where background work delivers its results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything posted by the step that made cond true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitStartup() {
        // atomicCount reaches 1 when start-up has finished.
        await(() -> app().atomicCount.get() >= 1);
    }
}
