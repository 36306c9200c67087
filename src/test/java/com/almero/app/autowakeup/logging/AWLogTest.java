/*
 * Checks the wake-up log end to end through the service's log broadcast and report, and checks
 * AWLog directly for counts per day, persistence and per-wake-up user actions. Command 1 starts
 * logging, 2 writes the log file and 3 broadcasts a report. instrumentedPackages lets AWLog's
 * clock reads follow ShadowSystemClock.
 */
package com.almero.app.autowakeup.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.almero.app.autowakeup.Host;
import com.almero.app.autowakeup.conf.Values;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The wake-up log and AWLog's rules; AWLog reads the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.almero.app.autowakeup.logging")
public class AWLogTest {
    private final Host h = new Host();

    @After
    public void tearDown() {
        // Static state, so a test that starts logging would otherwise leave it on for the tests
        // after it.
        Values.START_LOGGING = false;
    }

    private void log(int command) {
        h.app.sendBroadcast(new Intent("com.almero.app.autowakeup.log").putExtra("logging_extra", command));
        h.idle(0);
    }

    private Intent report() {
        // The report goes out in response to command 3, so it is the last broadcast the
        // application sent.
        log(3);
        List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** AWLogging writes the file on a thread of its own. */
    private String awaitLogFile(String last) throws Exception {
        // Written on another thread, so this polls up to 400 × 5 ms = 2 s of real time until the
        // expected last line appears. It returns "" if the file never shows up.
        File file = new File(Environment.getExternalStorageDirectory(), "AutoWakeup.txt");
        String text = "";
        for (int i = 0; i < 400 && !text.contains(last); i++) {
            Thread.sleep(5);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }
        return text;
    }

    @Test
    public void loggingCountsWakeUpsAndUserActionsReportsThemAndWritesTheLogFile() throws Exception {
        h.start();
        // Logging starts before the wake-ups: a proximity wake-up, one tap, then an accelerometer
        // wake-up. That gives total 2, prox 1, accel 1 and user 1.
        log(1);
        h.screenOff();
        h.wakeUp(1);
        h.tap(160, 440);
        h.screenOff();
        h.wakeUp(2);

        Intent report = report();
        assertEquals("com.almero.app.autowakeup.report", report.getAction());
        assertEquals(2, report.getIntExtra("total_extra", -1));
        assertEquals(1, report.getIntExtra("prox_extra", -1));
        assertEquals(1, report.getIntExtra("accel_extra", -1));
        assertEquals(1, report.getIntExtra("user_extra", -1));
        ArrayList<AWHistory> history = report.getParcelableArrayListExtra("history_extra");
        AWHistory today = history.get(history.size() - 1);
        assertEquals(new AWLog(h.app).getToday(), today.getDate());
        assertEquals(2, today.getTotal());

        log(2);
        // The mode-2 record is written last, so waiting for it means the whole file is there.
        String file = awaitLogFile("  > SENSOR(1:PROX, 2:ACCEL): 2");
        assertTrue(file.contains(" TOTAL = 2"));
        assertTrue(file.contains("  > INDEX : 2"));
        assertTrue(file.contains("  > SENSOR(1:PROX, 2:ACCEL): 1"));
        assertTrue(file.contains("  > SENSOR(1:PROX, 2:ACCEL): 2"));

        h.screenOff();
        // After the file has been written, this wake-up is no longer counted and the total stays
        // 2.
        h.wakeUp(1);
        assertEquals(2, report().getIntExtra("total_extra", -1));
    }

    @Test
    public void countsGoToTheDayTheyHappenAndSurviveANewLog() {
        AWLog log = new AWLog(h.app);
        log.addData(1);
        log.addData(2);
        String firstDay = log.getToday();
        // Moves the clock a day forward, so the third count opens a second history entry.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        log.addData(1);

        // A new AWLog reads the stored counts, so both instances must show the same two entries
        // and the totals 3, 2 and 1.
        AWLog again = new AWLog(h.app);
        for (List<AWHistory> history : Arrays.asList(log.getHistoryList(), again.getHistoryList())) {
            assertEquals(2, history.size());
            assertEquals(firstDay, history.get(0).getDate());
            assertEquals(2, history.get(0).getTotal());
            assertEquals(1, history.get(0).getAccelTotal());
            assertEquals(1, history.get(1).getTotal());
            assertEquals(1, history.get(1).getProxTotal());
        }
        assertEquals(3, again.getTotal());
        assertEquals(2, again.getProxTotal());
        assertEquals(1, again.getAccelTotal());
    }

    @Test
    public void oneUserActionCountsPerWakeUpAndOnlyWhileTheScreenIsOn() {
        AWLog log = new AWLog(h.app);
        log.addData(1);
        // A second action in the same wake-up is ignored until resetUserAction. With the screen
        // off, nothing is counted at all.
        log.addUserAction();
        log.addUserAction();
        assertEquals(1, log.getUserTotal());

        log.resetUserAction();
        log.addUserAction();
        assertEquals(2, log.getUserTotal());

        log.resetUserAction();
        shadowOf(h.pm).setIsScreenOn(false);
        log.addUserAction();
        assertEquals(2, log.getUserTotal());
        // Direct AWLog calls never turn logging on.
        assertFalse(Values.START_LOGGING);
    }

    @Test
    public void aTouchBeforeTheFirstLoggedWakeUpCountsInTodaysEntry() {
        // An accelerometer count made directly before the service starts. The later wake-up comes
        // before command 1, so it is not counted, and today's entry keeps total 1.
        new AWLog(h.app).addData(2);
        h.start();
        h.screenOff();
        h.wakeUp(1);
        log(1);
        // The tap comes after command 1, so it counts as a user action in today's existing entry.
        h.tap(160, 440);

        Intent report = report();
        assertEquals(1, report.getIntExtra("user_extra", -1));
        ArrayList<AWHistory> history = report.getParcelableArrayListExtra("history_extra");
        AWHistory today = history.get(history.size() - 1);
        assertEquals(1, today.getUserTotal());
        assertEquals(1, today.getTotal());
        assertEquals(1, today.getAccelTotal());
    }
}
