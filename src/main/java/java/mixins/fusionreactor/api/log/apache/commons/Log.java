/*
 * Matches classes that implement org/apache/commons/logging/Log, limited to that package and
 * switched by the fr.mixin.apache.commons.logging key. Each warn, error and fatal overload first
 * reports its arguments to LogUtils at the matching level. It then calls the $fr$ method of the
 * same shape with the same arguments. ILogger is the interface type the matcher names.
 */
package java.mixins.fusionreactor.api.log.apache.commons;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.log.LogUtils;

@ClassMatcher(implementz = {"org/apache/commons/logging/Log"}, systemKey = "fr.mixin.apache.commons.logging", interfaceType = Log.ILogger.class, packageRestraint = "org/apache/commons/logging")
public class Log {
    @MethodReplacer
    public void warn(Object msg) {
        // Tracking runs first; because LogUtils swallows its own failures, $fr$warn is still
        // called when tracking fails.
        LogUtils.trackLogWarn(msg);
        $fr$warn(msg);
    }

    @MethodReplacer
    public void warn(Object message, Throwable t) {
        // The throwable goes to the tracker as the second element of the argument array.
        LogUtils.trackLogWarn(message, t);
        $fr$warn(message, t);
    }

    public void $fr$warn(Object msg) {
    }

    public void $fr$warn(Object message, Throwable t) {
    }

    @MethodReplacer
    public void error(Object msg) {
        LogUtils.trackLogError(msg);
        $fr$error(msg);
    }

    @MethodReplacer
    public void error(Object message, Throwable t) {
        LogUtils.trackLogError(message, t);
        $fr$error(message, t);
    }

    public void $fr$error(Object msg) {
    }

    public void $fr$error(Object message, Throwable t) {
    }

    @MethodReplacer
    public void fatal(Object msg) {
        LogUtils.trackLogFatal(msg);
        $fr$fatal(msg);
    }

    @MethodReplacer
    public void fatal(Object message, Throwable t) {
        LogUtils.trackLogFatal(message, t);
        $fr$fatal(message, t);
    }

    public void $fr$fatal(Object msg) {
    }

    public void $fr$fatal(Object message, Throwable t) {
    }

    public interface ILogger {

    }
}
