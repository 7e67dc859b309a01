/*
 * Configures log4j's root logger lazily, once, with a logcat appender, then adds, retunes or drops
 * a rolling file appender each time the saved settings are read again. getLogger and init both run
 * configureBase first, so loggers handed out before init already reach logcat. init applies the
 * saved settings and registers one receiver on the application context, which re-applies them on
 * each broadcast. The configuring methods are synchronized on the class, so a broadcast and an
 * explicit call cannot interleave.
 */
package com.fenvero.acrophone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.bw.acrophone.Engine;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;

/**
 * log4j loggers for the app. Every logger writes to logcat; when the debug setting
 * "save_local_log" is on, the records at or above the level chosen in "local_log_level" are also
 * written to /sdcard/Acrophone/logs/. The debug screen announces a change of either setting with
 * the broadcast "action_save_log_switch", which {@link #init(Context)} listens for.
 */
public class LogUtil {

    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/Acrophone/logs/";
    private static final String LOG_FILE_NAME = "acrophone.log";
    private static final String FILE_APPENDER_NAME = "local_file";
    private static final String LOGCAT_APPENDER_NAME = "logcat";
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%t] %c{1} - %m%n";

    /**
     * Levels in the order of the debug screen's level list (R.array.log_level), so the stored
     * spinner position picks the level.
     */
    private static final Level[] LEVELS = {Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR};

    /**
     * Makes configureBase a no-op after its first run.
     */
    private static boolean sConfigured = false;
    /**
     * Non-null once init has registered it, so a second init does not register a second receiver.
     */
    private static BroadcastReceiver sSwitchReceiver;

    public static Logger getLogger(Class<?> clazz) {
        configureBase();
        return Logger.getLogger(clazz);
    }

    /**
     * Applies the saved log settings and follows later changes of them.
     */
    public static synchronized void init(Context context) {
        configureBase();
        applyLocalLogSettings();
        if (sSwitchReceiver == null) {
            sSwitchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    applyLocalLogSettings();
                }
            };
            context.getApplicationContext().registerReceiver(sSwitchReceiver,
                    new IntentFilter(ConfigConstant.ACTION_SAVE_LOG_SWITCH));
        }
    }

    private static synchronized void configureBase() {
        if (sConfigured) {
            return;
        }
        sConfigured = true;
        Logger root = Logger.getRootLogger();
        root.setLevel(Level.DEBUG);
        // The name check keeps a second logcat appender off the root if one with that name is
        // already attached.
        if (root.getAppender(LOGCAT_APPENDER_NAME) == null) {
            LogcatAppender logcat = new LogcatAppender();
            logcat.setName(LOGCAT_APPENDER_NAME);
            // Only the message is kept, since logcat records time, level and tag itself.
            logcat.setLayout(new PatternLayout("%m"));
            root.addAppender(logcat);
        }
    }

    /**
     * Adds or removes the file appender according to "save_local_log" and sets its threshold from
     * "local_log_level".
     */
    public static synchronized void applyLocalLogSettings() {
        boolean save = Engine.getInstance().getConfigurationService()
                .getBoolean(ConfigConstant.SAVE_LOCAL_LOG, ConfigConstant.DEFAULT_SAVE_LOCAL_LOG);
        int levelIndex = Engine.getInstance().getConfigurationService()
                .getInt(ConfigConstant.LOCAL_LOG_LEVEL, ConfigConstant.DEFAULT_LOCAL_LOG_LEVEL);
        Logger root = Logger.getRootLogger();
        RollingFileAppender fileAppender = (RollingFileAppender) root.getAppender(FILE_APPENDER_NAME);
        if (!save) {
            // Resets a former TRACE choice; the file appender is then removed and closed to
            // release the file.
            root.setLevel(Level.DEBUG);
            if (fileAppender != null) {
                root.removeAppender(fileAppender);
                fileAppender.close();
            }
            return;
        }
        // A stored position outside the list, such as 7 with five levels, falls back to the
        // default.
        if (levelIndex < 0 || levelIndex >= LEVELS.length) {
            levelIndex = ConfigConstant.DEFAULT_LOCAL_LOG_LEVEL;
        }
        // The root level gates every appender, so it drops to TRACE only when TRACE is chosen;
        // otherwise logcat keeps getting DEBUG and up while the file threshold filters further,
        // e.g. position 3 writes WARN and up.
        root.setLevel(LEVELS[levelIndex] == Level.TRACE ? Level.TRACE : Level.DEBUG);
        if (fileAppender == null) {
            File dir = new File(LOG_DIR);
            // On failure the root level is already set, but no file appender is attached.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(LogUtil.class.getSimpleName(), "cannot create " + LOG_DIR);
                return;
            }
            try {
                // Opened in append mode, so records from earlier runs are kept.
                fileAppender = new RollingFileAppender(new PatternLayout(PATTERN),
                        new File(dir, LOG_FILE_NAME).getAbsolutePath(), true);
            } catch (IOException e) {
                Log.e(LogUtil.class.getSimpleName(), "cannot open the log file", e);
                return;
            }
            fileAppender.setName(FILE_APPENDER_NAME);
            // Rolls over at 2MB keeping five backups, so at most six files of about 2MB each.
            fileAppender.setMaxFileSize("2MB");
            fileAppender.setMaxBackupIndex(5);
            root.addAppender(fileAppender);
        }
        // Also runs for an appender that already exists, so a level change alone retunes it
        // without reopening the file.
        fileAppender.setThreshold(LEVELS[levelIndex]);
    }

    /**
     * Hands log4j records to android.util.Log, tagged with the logger's short class name.
     */
    static class LogcatAppender extends AppenderSkeleton {

        @Override
        protected void append(LoggingEvent event) {
            String name = event.getLoggerName();
            // Takes the text after the last dot, e.g. a.b.Foo gives Foo; a name without a dot
            // gives lastIndexOf -1, so the whole name is used.
            String tag = name.substring(name.lastIndexOf('.') + 1);
            String message = layout != null ? layout.format(event) : String.valueOf(event.getMessage());
            Throwable t = event.getThrowableInformation() != null
                    ? event.getThrowableInformation().getThrowable() : null;
            // Compared as ints, so a level between the standard ones maps to the next lower one,
            // and TRACE falls through to verbose.
            int level = event.getLevel().toInt();
            if (level >= Level.ERROR_INT) {
                Log.e(tag, message, t);
            } else if (level >= Level.WARN_INT) {
                Log.w(tag, message, t);
            } else if (level >= Level.INFO_INT) {
                Log.i(tag, message, t);
            } else if (level >= Level.DEBUG_INT) {
                Log.d(tag, message, t);
            } else {
                Log.v(tag, message, t);
            }
        }

        @Override
        public void close() {
            // Only marks the appender closed; it holds nothing to release.
            closed = true;
        }

        @Override
        public boolean requiresLayout() {
            // configureBase always sets a layout, while append still falls back to the raw message
            // without one.
            return true;
        }
    }
}
