/*
 * Forwards log arguments at fatal, error and warn level to the log tracker returned by Management,
 * and does nothing when no tracker is present. Each method catches any Throwable, including
 * Errors. It reports it through MixinUtils.debugLogError, tagged with its own method name. A
 * tracking failure therefore never reaches the caller's logging call.
 */
package java.mixins.fusionreactor.api.log;

import java.management.fusionreactor.ILogTracker;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.api.MixinUtils;

public class LogUtils {
    public static void trackLogFatal(Object... args) {
        try {
            // The tracker is looked up on each call, so each call uses whatever Management returns
            // at that moment.
            ILogTracker agentLogTracker = Management.getLogTracker();
            if (agentLogTracker != null) {
                // The varargs array is passed as one unit; trackLogFatal(msg, t) hands fatal a
                // two-element array.
                agentLogTracker.fatal(args);
            }
        } catch (Throwable t) {
            MixinUtils.debugLogError("LogUtils.trackLogFatal", t);
        }
    }

    public static void trackLogError(Object... args) {
        try {
            ILogTracker agentLogTracker = Management.getLogTracker();
            if (agentLogTracker != null) {
                agentLogTracker.error(args);
            }
        } catch (Throwable t) {
            MixinUtils.debugLogError("LogUtils.trackLogError", t);
        }
    }

    public static void trackLogWarn(Object... args) {
        try {
            ILogTracker agentLogTracker = Management.getLogTracker();
            if (agentLogTracker != null) {
                agentLogTracker.warn(args);
            }
        } catch (Throwable t) {
            MixinUtils.debugLogError("LogUtils.trackLogWarn", t);
        }
    }
}
