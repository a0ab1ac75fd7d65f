package com.torverex.base;

import android.util.Log;

/**
 * Logger utility class for consistent logging formatting.
 * Provides methods to log at different levels with consistent formatting.
 */
public class IFLogger {
    private static boolean enabled = true;
    private static int logLevel = 0;

    /**
     * Logs a debug message with the specified default TAG
     *
     * @param message The message to be logged
     */
    public static void debug(String message) {
        debug("IF_1.0", message, null);
    }

    /**
     * Logs a debug message with the specified TAG
     *
     * @param tag The logging tag
     * @param message The message to be logged
     */
    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    /**
     * Logs a debug message with the specified TAG and throwable
     *
     * @param tag The logging tag
     * @param message The message to be logged
     * @param throwable A throwable to be logged with the message
     */
    public static void debug(String tag, String message, Throwable throwable) {
        if (logLevel > 1) {
            return;
        }

        Log.d(tag, formatMessage(message), throwable);
    }

    /**
     * Logs an error message with the specified default TAG
     *
     * @param message The error message to be logged
     */
    public static void error(String message) {
        error("IF_1.0", message, null);
    }

    /**
     * Logs an error message with the specified TAG
     *
     * @param tag The logging tag
     * @param message The error message to be logged
     */
    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    /**
     * Logs an error message with the specified TAG and throwable
     *
     * @param tag The logging tag
     * @param message The error message to be logged
     * @param throwable A throwable to be logged with the error message
     */
    public static void error(String tag, String message, Throwable throwable) {
        if (logLevel > 4) {
            return;
        }

        Log.e(tag, formatMessage(message), throwable);
    }

    /**
     * Logs an error message with the specified default TAG and throwable.
     *
     * @param message The error message to be logged
     * @param throwable A throwable to be logged with the error message
     */
    public static void error(String message, Throwable throwable) {
        error("IF_1.0", message, throwable);
    }

    /**
     * Gets information about the caller.
     * Returns formatted string with class, method, file name and line number.
     */
    private static String getCallerInfo() {
        if (!enabled) {
            return "";
        }

        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

            // Skip the frames of the stack trace call and of this logger
            for (int i = 5; i < stackTrace.length; i++) {
                final StackTraceElement element = stackTrace[i];
                final String className = element.getClassName();

                // Skip IFLogger methods
                if (!className.contains("IFLogger")) {
                    // Format the class name: remove package prefix and append method name
                    String simpleClassName = className.substring(className.lastIndexOf(".") + 1);
                    // Append filename and line number
                    return simpleClassName + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
                }
            }
        } catch (SecurityException e) {
            // Ignore if we don't have permission to access the stack trace
        }

        return "";
    }

    /**
     * Formats the message with caller information.
     */
    private static String formatMessage(String message) {
        final String caller = getCallerInfo();
        return message + " " + caller;
    }

    /**
     * Logs an info message with the specified default TAG
     *
     * @param message The message to be logged
     */
    public static void info(String message) {
        info("IF_1.0", message, null);
    }

    /**
     * Logs an info message with the specified TAG
     *
     * @param tag The logging tag
     * @param message The message to be logged
     */
    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    /**
     * Logs an info message with the specified TAG and throwable
     *
     * @param tag The logging tag
     * @param message The message to be logged
     * @param throwable A throwable to be logged with the message
     */
    public static void info(String tag, String message, Throwable throwable) {
        if (logLevel > 2) {
            return;
        }

        Log.i(tag, formatMessage(message), throwable);
    }

    /**
     * Logs an info message with the specified default TAG and throwable.
     *
     * @param message The info message to be logged
     * @param throwable A throwable to be logged with the message
     */
    public static void info(String message, Throwable throwable) {
        info("IF_1.0", message, throwable);
    }
    /**
     * Enables or disables appending caller information to logged messages.
     *
     * @param enabled true to append caller info, false to log only the message
     */
    public static void setEnabled(boolean enabled) {
        IFLogger.enabled = enabled;
    }

    /**
     * Set the log level to control which messages are logged.
     * Messages below this severity level are not logged.
     *
     * @param level The logging level (0=verbose, 1=debug, 2=info, 3=warn, 4=error)
     */
    public static void setLevel(int level) {
        IFLogger.logLevel = level;
    }

    /**
     * Logs a verbose message with the specified TAG
     *
     * @param tag The logging tag
     * @param message The message to be logged
     */
    public static void verbose(String tag, String message) {
        verbose(tag, message, null);
    }


    /**
     * Logs a verbose message with the specified TAG and throwable
     *
     * @param tag The logging tag
     * @param message The message to be logged
     * @param throwable A throwable to be logged with the message
     */
    public static void verbose(String tag, String message, Throwable throwable) {
        if (logLevel > 0) {
            return;
        }

        Log.v(tag, formatMessage(message), throwable);
    }

    /**
     * Logs a warning message with the specified TAG
     *
     * @param tag The logging tag
     * @param message The warning message to be logged
     */
    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    /**
     * Logs a warning message with the specified TAG and throwable
     *
     * @param tag The logging tag
     * @param message The warning message to be logged
     * @param throwable A throwable to be logged with the warning message
     */
    public static void warn(String tag, String message, Throwable throwable) {
        if (logLevel > 3) {
            return;
        }

        Log.w(tag, formatMessage(message), throwable);
    }

    /**
     * Logs a warning message with the specified default TAG and throwable.
     *
     * @param message The warning message to be logged
     * @param throwable A throwable to be logged with the warning message
     */
    public static void warn(String message, Throwable throwable) {
        warn("IF_1.0", message, throwable);
    }

}
