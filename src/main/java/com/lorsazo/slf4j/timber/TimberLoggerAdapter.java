package com.lorsazo.slf4j.timber;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import timber.log.Timber;

/**
 * A simple implementation that delegates all log requests to Timber.
 */
@SuppressWarnings("WeakerAccess")
class TimberLoggerAdapter extends MarkerIgnoringBase {
    /**
     * Fixed value so serialized instances stay compatible, since the SLF4J base class is
     * serializable.
     */
    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * The name is kept in the inherited field and becomes the Timber tag of every message this
     * logger writes.
     */
    TimberLoggerAdapter(final String name) {
        this.name = name;
    }

    /**
     * Is this logger instance enabled for the trace level?
     *
     * @return True if this Logger is enabled for the trace level,
     * false otherwise.
     */
    public boolean isTraceEnabled() {
        // Always true. Level filtering is left to the Timber trees, so callers that guard with
        // this check always build their message.
        return true;
    }

    /**
     * SLF4J replaces each {} with the next argument. A trailing Throwable that no placeholder uses
     * is returned separately. For example, "a {} b" with (1, ex) gives the message "a 1 b" and the
     * throwable ex.
     */
    private void formatAndLog(final LogType type, final String format, final Object... arguments) {
        final FormattingTuple tp = MessageFormatter.arrayFormat(format, arguments);
        // A null throwable here means the arguments supplied none, so log() takes the message-only
        // branch.
        log(type, tp.getMessage(), tp.getThrowable());
    }

    /**
     * Timber applies a tag to the next logging call only. The tag is therefore requested again for
     * every message rather than once per logger.
     */
    private void log(final LogType type, final String msg, final Throwable t) {
        final Timber.Tree tree = Timber.tag(name);
        // There is no default case, so a LogType value without a case here is silently dropped.
        switch (type) {
            // SLF4J TRACE maps to Timber's verbose level.
            case TRACE: {
                // Without a throwable the message-only overload is used, so no stack trace is
                // attached.
                if (t == null)
                    tree.v(msg);
                else
                    tree.v(t, msg);
                break;
            }
            // The DEBUG, INFO, WARN and ERROR cases each map to the Timber method of the same
            // level.
            case DEBUG: {
                if (t == null) {
                    tree.d(msg);
                } else {
                    tree.d(t, msg);
                }
                break;
            }
            case INFO: {
                if (t == null) {
                    tree.i(msg);
                } else {
                    tree.i(t, msg);
                }
                break;
            }
            case WARN: {
                if (t == null) {
                    tree.w(msg);
                } else {
                    tree.w(t, msg);
                }
                break;
            }
            case ERROR: {
                if (t == null) {
                    tree.e(msg);
                } else {
                    tree.e(t, msg);
                }
                break;
            }
        }
    }

    /**
     * Log a message at the TRACE level.
     *
     * @param msg the message string to be logged
     */
    public void trace(final String msg) {
        // The plain-message path skips formatting, so a literal "{}" in msg is logged unchanged.
        log(LogType.TRACE, msg, null);
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * argument.
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void trace(final String format, final Object arg) {
        // A single argument still goes through formatting. If the argument is a Throwable and no
        // placeholder consumes it, it is logged as the exception.
        formatAndLog(LogType.TRACE, format, arg);
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * arguments.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void trace(final String format, final Object arg1, final Object arg2) {
        // Both arguments go through the same formatting path, and only the last one can become the
        // logged throwable.
        formatAndLog(LogType.TRACE, format, arg1, arg2);
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the TRACE level.
     * </p>
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    public void trace(final String format, final Object... arguments) {
        // The array is formatted as given. Arguments beyond the number of placeholders are ignored
        // unless the last is a Throwable.
        formatAndLog(LogType.TRACE, format, arguments);
    }

    /**
     * Log an exception (throwable) at the TRACE level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void trace(final String msg, final Throwable t) {
        // The throwable is passed explicitly and msg is not formatted, so placeholders in msg stay
        // literal.
        log(LogType.TRACE, msg, t);
    }

    /**
     * Is this logger instance enabled for the DEBUG level?
     *
     * @return True if this Logger is enabled for the DEBUG level,
     * false otherwise.
     */
    public boolean isDebugEnabled() {
        // Always true, for the same reason as isTraceEnabled().
        return true;
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg the message string to be logged
     */
    public void debug(final String msg) {
        // Not formatted; braces in msg are kept as written.
        log(LogType.DEBUG, msg, null);
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void debug(final String format, final Object arg) {
        formatAndLog(LogType.DEBUG, format, arg);
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void debug(final String format, final Object arg1, final Object arg2) {
        formatAndLog(LogType.DEBUG, format, arg1, arg2);
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    public void debug(final String format, final Object... arguments) {
        formatAndLog(LogType.DEBUG, format, arguments);
    }


    /**
     * Log an exception (throwable) at the DEBUG level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void debug(final String msg, final Throwable t) {
        // Explicit throwable; msg is logged verbatim.
        log(LogType.DEBUG, msg, t);
    }

    /**
     * Is this logger instance enabled for level INFO?
     *
     * @return True if this Logger is enabled for level INFO, false otherwise.
     */
    public boolean isInfoEnabled() {
        return true;
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg the message string to be logged
     */
    public void info(final String msg) {
        // Not formatted; braces in msg are kept as written.
        log(LogType.INFO, msg, null);
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void info(final String format, final Object arg) {
        formatAndLog(LogType.INFO, format, arg);
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void info(final String format, final Object arg1, final Object arg2) {
        formatAndLog(LogType.INFO, format, arg1, arg2);
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    public void info(final String format, final Object... arguments) {
        formatAndLog(LogType.INFO, format, arguments);
    }

    /**
     * Log an exception (throwable) at the INFO level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void info(final String msg, final Throwable t) {
        log(LogType.INFO, msg, t);
    }

    /**
     * Is this logger instance enabled for the WARN level?
     *
     * @return True if this Logger is enabled for the WARN level, false
     * otherwise.
     */
    public boolean isWarnEnabled() {
        return true;
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg the message string to be logged
     */
    public void warn(final String msg) {
        // Not formatted; braces in msg are kept as written.
        log(LogType.WARN, msg, null);
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void warn(final String format, final Object arg) {
        formatAndLog(LogType.WARN, format, arg);
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void warn(final String format, final Object arg1, final Object arg2) {
        formatAndLog(LogType.WARN, format, arg1, arg2);
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    public void warn(final String format, final Object... arguments) {
        formatAndLog(LogType.WARN, format, arguments);
    }

    /**
     * Log an exception (throwable) at the WARN level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void warn(final String msg, final Throwable t) {
        log(LogType.WARN, msg, t);
    }

    /**
     * Is this logger instance enabled for level ERROR?
     *
     * @return True if this Logger is enabled for level ERROR, false otherwise.
     */
    public boolean isErrorEnabled() {
        return true;
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param msg the message string to be logged
     */
    public void error(final String msg) {
        // Not formatted; braces in msg are kept as written.
        log(LogType.ERROR, msg, null);
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void error(final String format, final Object arg) {
        formatAndLog(LogType.ERROR, format, arg);
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void error(final String format, final Object arg1, final Object arg2) {
        formatAndLog(LogType.ERROR, format, arg1, arg2);
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    public void error(final String format, final Object... arguments) {
        formatAndLog(LogType.ERROR, format, arguments);
    }

    /**
     * Log an exception (throwable) at the ERROR level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void error(final String msg, final Throwable t) {
        log(LogType.ERROR, msg, t);
    }

    /**
     * Selects the Timber method in log(). Every value needs a matching case there or its messages
     * are lost.
     */
    private enum LogType {
        TRACE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
