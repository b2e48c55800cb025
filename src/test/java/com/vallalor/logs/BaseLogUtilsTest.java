/*
 * Tests a BaseLogUtils subclass whose debug flag and log folder come from fields set per test,
 * under Robolectric's shadowed external storage and logcat. Each test calls the write methods,
 * then checks the error entries captured by ShadowLog and the text of the dated daily file. mount
 * runs before each test to mount storage and set the folder, and the no-file test then changes
 * debug mode and storage state itself.
 */
package com.vallalor.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseLogUtilsTest {
    /**
     * A timestamp of year, month and day separated by dots, then hh:mm:ss and one trailing space;
     * logcat tags and file lines are expected to start with it.
     */
    private static final String STAMP = "\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d ";

    private boolean debug;
    private File dir;
    private final BaseLogUtils log = new BaseLogUtils() {
        @Override protected boolean isDebug() { return debug; }
        // The dir field is read on each call, so the path follows whatever mount assigned.
        @Override protected String getLogPath() { return dir + "/"; }
    };

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "logs/app");
    }

    private File daily() {
        // Rebuilds today's file name from the current date, in the form log_yyyy-MM-dd.txt.
        return new File(dir, "log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(daily().toPath()));
    }

    /** Logcat's error entries: the framework adds warnings of its own. */
    private static List<ShadowLog.LogItem> errors() {
        return ShadowLog.getLogs().stream().filter(item -> item.type == Log.ERROR).collect(Collectors.toList());
    }

    @Test
    public void writeMessage() throws Exception {
        log.write("hello");
        List<ShadowLog.LogItem> errors = errors();
        assertEquals(1, errors.size());
        // A one-argument write uses the timestamp itself as the logcat tag.
        assertTrue(errors.get(0).tag.matches(STAMP));
        assertEquals("hello", errors.get(0).msg);
        // The tag already ends in a space, so the file line has two spaces before the message.
        assertEquals(errors.get(0).tag + " hello\n", read());
    }

    @Test
    public void writeTagAndMessage() throws Exception {
        log.write("Net", "down");
        ShadowLog.LogItem item = errors().get(0);
        assertEquals("Net", item.tag);
        assertEquals("down", item.msg);
        String text = read();
        // With a tag, the file line is the stamp followed by " : Net> down".
        assertTrue(text, text.matches(STAMP + " : Net> down\n"));
    }

    @Test
    public void writeThrowable() throws Exception {
        log.write(new IllegalStateException("boom"));
        // A Throwable goes to the file only: a stamp line, then the stack trace.
        assertTrue(errors().isEmpty());
        String[] lines = read().split("\n");
        assertTrue(lines[0].matches(STAMP));
        assertEquals("java.lang.IllegalStateException: boom", lines[1]);
        assertTrue(lines[2].startsWith("\tat com.vallalor.logs.BaseLogUtilsTest."));
    }

    @Test
    public void writeExceptionWithCauses() throws Exception {
        log.writeException(new Exception("outer", new RuntimeException("inner", new Error("root"))));
        String message = errors().get(0).msg;
        int inner = message.indexOf("\njava.lang.RuntimeException: inner");
        // The whole cause chain is one message, with each cause starting on a new line in order.
        assertTrue(message, message.startsWith("java.lang.Exception: outer") && inner > 0
                && message.indexOf("\njava.lang.Error: root", inner) > 0);
        assertTrue(read().endsWith(" " + message + "\n"));
    }

    private void writeAll() {
        log.write("a");
        log.write("t", "b");
        log.write(new Exception("c"));
        log.writeException(new Exception("d"));
    }

    @Test
    public void noFileInDebugOrWithoutStorage() {
        debug = true;
        writeAll();
        // Only two of the four writes produce logcat errors in debug mode.
        assertEquals(2, errors().size());
        debug = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        writeAll();
        // This check covers both the debug phase and the removed-storage phase.
        assertFalse(daily().exists());
    }

    @Test
    public void eachWriteAppendsAndNullExceptionIsIgnored() throws Exception {
        log.write("one");
        log.writeException(null);
        log.write("t", "two");
        log.write(new Exception("three"));
        log.write("four");
        String[] lines = read().split("\n");
        assertTrue(lines[0].endsWith("  one"));
        assertTrue(lines[1].endsWith("  : t> two"));
        // A null exception adds no line, so index 2 is the stamp line before "three".
        assertEquals("java.lang.Exception: three", lines[3]);
        assertTrue(lines[lines.length - 1].endsWith("  four"));
        // "one", "two" and "four" produce errors; the Throwable and the null exception produce
        // none.
        assertEquals(3, errors().size());
    }
}
