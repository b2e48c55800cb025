/*
 * Abstract logger that subclasses configure through isDebug and getLogPath. Each write overload
 * first decides whether to echo to Logcat or stderr. Then, only outside debug mode and only when
 * external storage is mounted, it appends a timestamped entry to a per-day file named
 * log_yyyy-MM-dd.txt under getLogPath. The three write methods are synchronized, so appends and
 * use of the shared date formatters are serialized per instance. writeException renders an
 * exception chain to text and hands it to write(String).
 */
package com.vallalor.logs;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * define common log class
 */
public abstract class BaseLogUtils {

    /**
     * When true, file output is skipped; the String overloads still send the message to Logcat
     * first.
     */
    protected abstract boolean isDebug();

    /**
     * Used both as the directory to create and as a prefix joined directly to "log_", so it needs
     * a trailing separator for the file to land inside that directory.
     */
    protected abstract String getLogPath();

    /**
     * Returns true only for MEDIA_MOUNTED, so a read-only or absent card skips file logging.
     */
    private static Boolean IsSDCardAvailable() {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SimpleDateFormat keeps mutable state; these are only used inside the synchronized write
     * methods.
     */
    private DateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
    private DateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * put error message to the log file
     */
    public synchronized void write(String message) {
        Date now = new Date();
        String currentTime = timeFormat.format(now);
        String filesuffix = fileDateFormat.format(now);

        // The timestamp string itself serves as the Logcat tag here.
        Log.e(currentTime, message);

        if (isDebug())
            return;

        if (IsSDCardAvailable() == false) {
            return;
        }

        File file = new File(getLogPath());
        if (!file.exists()) {
            // The mkdirs result is ignored; if the directory cannot be made, the FileWriter below
            // throws and the catch swallows it.
            file.mkdirs();
        }

        FileWriter writer = null;

        try {
            // Append mode lets the day's entries accumulate in one file, and the date suffix
            // starts a new file each day.
            writer = new FileWriter(getLogPath() + "log_" + filesuffix + ".txt", true);

            writer.write(currentTime + " " + message + "\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Any failure is silently dropped; the writer is only closed if it was opened before
            // the error.
            if (writer != null) {
                try {
                    try {
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

    public synchronized void write(Throwable throwable) {
        if (isDebug()) {
            // Debug mode sends the trace to standard error only, not to Logcat.
            throwable.printStackTrace();
            return;
        }

        if (IsSDCardAvailable() == false) {
            return;
        }

        File file = new File(getLogPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        PrintStream printStream = null;
        try {
            Date now = new Date();
            String currentTime = timeFormat.format(now);
            String filesuffix = fileDateFormat.format(now);

            // append, like the other writers of the same daily file
            printStream = new PrintStream(new FileOutputStream(getLogPath() + "log_" + filesuffix + ".txt", true));
            // A timestamp line precedes each trace so entries in the shared daily file can be told
            // apart.
            printStream.println(currentTime);
            throwable.printStackTrace(printStream);
            printStream.flush();
            printStream.close();

        } catch (Exception e) {
            if (printStream != null) {
                printStream.flush();
                printStream.close();
            }
        }
    }

    /**
     * put error message to the log file
     */
    public synchronized void write(String tag, String message) {
        Log.e(tag, message);
        if (isDebug())
            return;

        if (IsSDCardAvailable() == false) {
            return;
        }

        File file = new File(getLogPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        FileWriter writer = null;

        try {
            Date now = new Date();
            String currentTime = timeFormat.format(now);
            String filesuffix = fileDateFormat.format(now);

            writer = new FileWriter(getLogPath() + "log_" + filesuffix + ".txt", true);

            // Entries read as "time : tag> message", unlike write(String), which omits the tag.
            writer.write(currentTime + " : " + tag + "> " + message + "\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            if (writer != null) {
                try {
                    try {
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

    /**
     * write exception message to the log file
     */
    public void writeException(Exception ex) {
        // A null exception is ignored entirely.
        if (ex != null) {
            if (isDebug()) {
                ex.printStackTrace();
                return;
            }

            Writer info = null;
            try {
                info = new StringWriter();
                PrintWriter printWriter = new PrintWriter(info);
                ex.printStackTrace(printWriter);

                // Walks the cause chain, appending each cause's stack trace to the same buffer.
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                String result = info.toString();
                printWriter.close();
                info.close();
                // Routing through write(String) also echoes the whole text to Logcat and takes
                // that method's lock.
                write(result);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
