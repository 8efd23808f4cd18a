/*
 * Boots the app under Robolectric for every test and gives subclasses the tools to drive it: a
 * looper pump, deadline waits, dialog lookups, the SMS outbox reader and a callback recorder.
 * StubServer starts once per class, before the application object exists. Each test then resets
 * the splash flags and builds WSActivity to resumed. Every helper that waits goes through idle(),
 * which runs posted main-thread work and then creates any services started meanwhile. So server
 * answers and service startup only happen while a helper pumps. Unity's messages are taken from
 * the log tag "Unity", not from a callback.
 */
package com.BelreDex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.init.splash.SplashScreenDialog;
import com.elrevan.stubserver.StubServer;
import com.elrevan.utils.MyResource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as Android and Unity do: the server stand-in, then WSActivity from the manifest
 * (WSApplication first), taken to resumed. Unity's messages are read from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTest {

    /**
     * setup() has already taken the activity through create, start and resume; the controller is
     * kept so subclasses can drive its lifecycle further.
     */
    protected ActivityController<WSActivity> controller;
    protected WSActivity activity;

    /** Before Robolectric creates WSApplication, so that the program's first request reaches the server. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void startProgram() {
        // the splash's deferral flags are static and outlive a test in the same sandbox
        SplashScreenDialog.showing = false;
        SplashScreenDialog.loginShowEnabled = false;
        SplashScreenDialog.autoLoginEnabled = false;
        // setup() runs the whole launch through resume and visible. The idle() after it runs what
        // the launch posted and creates the services it started.
        controller = Robolectric.buildActivity(WSActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** What Unity received, each as "method: message" of the object loginWindow. */
    protected static List<String> unity() {
        // The whole log is read on each call, so the list holds every Unity message of the test so
        // far, oldest first. For example "loginWindow.ShowLogoRes: 200" becomes "ShowLogoRes:
        // 200"; a message without that prefix is kept whole.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.replaceFirst("^loginWindow\\.", ""));
        }
        return messages;
    }

    protected static void idle() {
        // Runs only tasks already due on the paused main looper; delayed ones wait for advance().
        shadowOf(Looper.getMainLooper()).idle();
        createStartedServices();
    }

    /** Android creates a started service on the main thread soon after startService; Robolectric only records it. */
    private static void createStartedServices() {
        Intent started;
        // Drains the queue until empty, so services started by the created ones' onCreate are
        // created in the same call. create() runs onCreate only, not onStartCommand.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
                        started).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds: background requests are delivered there. */
    protected static void await(String what, BooleanSupplier condition) {
        // A ten-second deadline with 20 ms sleeps gives about 500 rounds at most. The condition is
        // tested after each idle, so one that already holds returns after a single round.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so a caller never carries on after a timeout.
        fail("timed out waiting for " + what);
    }

    /** Lets background requests that were started come back. */
    protected static void settle() {
        // Twenty-five rounds of 20 ms, about half a second plus the work itself, with no condition
        // to stop early.
        for (int i = 0; i < 25; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on (splash, countdowns, timers). */
    protected static void advance(Duration duration) {
        // Runs every task that falls due within the duration, in time order, and leaves the looper
        // clock that much later.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <V extends View> V view(Dialog dialog, String idName) {
        // The id is resolved by name at runtime through MyResource. The view is cast to whatever
        // type the caller assigns it to, so a wrong type fails with ClassCastException at the
        // caller.
        return dialog.findViewById(MyResource.getViewID(idName));
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    /** The last SMS code the server stand-in sent to this number (its outbox). */
    protected static String smsCode(String mobile) {
        Path outbox = Paths.get(System.getProperty("stubserver.outbox", "target/stub-server/sms-outbox.txt"));
        try {
            String code = null;
            // Every line is read and the last one for the number wins, so after several requests
            // the newest code is returned. A missing file or a read error gives null.
            for (String line : Files.readAllLines(outbox, StandardCharsets.UTF_8)) {
                // Lines are "mobile code". A line with any other count of space-separated parts,
                // such as one with a doubled space, is skipped.
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && parts[0].equals(mobile)) {
                    code = parts[1];
                }
            }
            return code;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** A number no other test uses: the server stand-in keeps its accounts for the whole run. */
    protected static String newMobile() {
        // Keeps eight digits of nanoTime in microseconds. For example, 123456789012345 ns gives
        // 123456789012, then 56789012, so the result is "13956789012". The padding keeps eleven
        // digits when the remainder is small.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Records the results an SDK call reports. */
    protected static class Results implements ElreVanCallBack {
        /**
         * Results in arrival order; the list is public so tests can assert on its size or on every
         * entry.
         */
        public final List<ElreVanResult> all = new ArrayList<>();

        public Results() {
        }

        @Override
        public void onFinshed(ElreVanResult result) {
            all.add(result);
        }

        public ElreVanResult last() {
            // Returns null before any result, so a caller that skips await can get null.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }

        public ElreVanResult await(String what) {
            // Waits only for the first result, then returns the newest, so if several arrive in
            // one round the last of them is returned.
            ProgramTest.await(what, () -> !all.isEmpty());
            return last();
        }
    }
}
