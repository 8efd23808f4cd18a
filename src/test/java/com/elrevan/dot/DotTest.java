/*
 * Tests the tracking path from DotSDK.doDot to the stub server, checking the local SQLite store
 * through SQLiteUtils and the server's received payloads through StubServer. Each test first
 * submits a role id, because the tests expect that id as the uid on stored rows and sent events.
 * Queued events are checked as a row that appears at once and disappears after a timer upload.
 * Real-time events and lifecycle reports are awaited on the server side only. The row and event
 * helpers search by event code, which every test makes unique with System.nanoTime.
 */
package com.elrevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BelreDex.ProgramTest;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ThirdInitBean;
import com.elrevan.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tracking. Queued events wait in SQLite until DotService's timer (java.util.Timer, period from
 * the dot config) uploads them; real-time events and the app's start and stop are sent at once.
 */
public class DotTest extends ProgramTest {

    @Test
    public void queuedEventsAreUploadedByTheTimerRealTimeOnesAtOnce() {
        // A nanoTime suffix keeps the role and the event codes unique, so lookups in the shared
        // table and in the server's accumulated events cannot match leftovers from other tests.
        String role = "role-" + System.nanoTime();
        ThirdInitBean bean = new ThirdInitBean();
        bean.setGameRoleId(role);
        ElrevanSDK.getInstance().submitRoleData(activity, bean);
        String queued = "LEVEL_" + System.nanoTime();
        String real = "SHOP_" + System.nanoTime();

        // The row is read back right away, so the test expects the insert to be done before doDot
        // returns.
        DotSDK.getInstance(activity).doDot(queued, "level 2");
        Map<String, Object> row = row(queued);
        assertEquals(role, row.get("uid"));
        assertEquals("level 2", row.get("data"));

        // the timer posts the stored rows and deletes them once the server answers 200
        await("queued row uploaded", () -> row(queued) == null);
        JsonObject sent = event(queued);
        assertEquals(role, sent.get("uid").getAsString());
        assertEquals("level 2", sent.get("data").getAsString());

        // The extra true argument makes the event real-time: no row is expected, only a server
        // event.
        DotSDK.getInstance(activity).doDot(real, "opened", true);
        assertNull(row(real));
        await("real-time event sent", () -> event(real) != null);
        assertEquals(role, event(real).get("uid").getAsString());
    }

    @Test
    public void stopAndStartReportOnlineTimeAndActivity() {
        String role = "role-" + System.nanoTime();
        ThirdInitBean bean = new ThirdInitBean();
        bean.setGameRoleId(role);
        ElrevanSDK.getInstance().submitRoleData(activity, bean);
        // onStart stored the session start in seconds
        long start = SQLiteUtils.getInstance(activity).queryTime();
        // This snapshot of the report count makes the report caused by this stop the one at index
        // times.
        int times = StubServer.onlineTimes().size();

        // Pausing and stopping the activity through the Robolectric controller triggers both
        // APP_STOP and the online-time report.
        controller.pause().stop();
        await("APP_STOP and online time sent",
                () -> event("APP_STOP", role) != null && StubServer.onlineTimes().size() > times);
        JsonObject online = StubServer.onlineTimes().get(times).getAsJsonObject();
        // The delta of 1 allows one second of rounding. For example, with start 1000 and timestamp
        // 1125, an onlineTime from 124 to 126 passes.
        assertEquals(online.get("timestamp").getAsLong() - start, online.get("onlineTime").getAsLong(), 1);

        controller.restart().resume();
        await("APP_ACTIVE sent", () -> event("APP_ACTIVE", role) != null);
        // A restart stores a new session start, so the stored time can be no earlier than the stop
        // report's timestamp.
        assertTrue(SQLiteUtils.getInstance(activity).queryTime() >= online.get("timestamp").getAsLong());
    }

    @Test
    public void rejectedUploadKeepsRowsUntilAnUploadSucceeds() {
        String good = "GOOD_" + System.nanoTime();
        // an event without a code: the server refuses the whole batch (400)
        DotSDK.getInstance(activity).doDot(null, "broken");
        DotSDK.getInstance(activity).doDot(good, "kept");
        Map<String, Object> broken = null;
        // The loop keeps the last row whose eventCode is null. If there is none, broken stays
        // null.
        for (Map<String, Object> row : SQLiteUtils.getInstance(activity).query(100)) {
            broken = row.get("eventCode") == null ? row : broken;
        }
        List<Map<String, Object>> bad = new ArrayList<>();
        bad.add(broken);
        try {
            // DotNetUtils.time is taken as seconds. For example, time 10 gives a wait of 11000 ms,
            // one full timer period plus a second of margin.
            long until = System.currentTimeMillis() + (DotNetUtils.time + 1) * 1000L;
            await("a timer period", () -> System.currentTimeMillis() > until);
            // The good row is still stored because it went up in the same batch as the code-less
            // row, and the server refused that batch.
            assertNotNull("rejected row kept", row(good));
            assertNull(event(good));
        } finally {
            // Doing this in finally removes the code-less row even when an assertion fails, so
            // later uploads are not refused along with it.
            SQLiteUtils.getInstance(activity).delete(bad);
        }
        // With the broken row gone, the next timer tick uploads the kept row.
        await("kept row uploaded", () -> row(good) == null);
        assertEquals("kept", event(good).get("data").getAsString());
    }

    private Map<String, Object> row(String eventCode) {
        // Only the rows returned by query(100) are searched. It returns null when no row has this
        // code.
        for (Map<String, Object> row : SQLiteUtils.getInstance(activity).query(100)) {
            if (eventCode.equals(row.get("eventCode"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject event(String eventCode) {
        // A null uid disables the uid check, so the first accepted event with this code matches
        // whatever its uid.
        return event(eventCode, null);
    }

    /** The event the server accepted with this code (and this uid, when given). */
    private static JsonObject event(String eventCode, String uid) {
        for (JsonElement element : StubServer.dotEvents()) {
            JsonObject event = element.getAsJsonObject();
            if (eventCode.equals(event.get("eventCode").getAsString())
                    && (uid == null || event.has("uid") && uid.equals(event.get("uid").getAsString()))) {
                return event;
            }
        }
        return null;
    }
}
