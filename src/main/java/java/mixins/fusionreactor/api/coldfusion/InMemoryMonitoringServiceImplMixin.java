/*
 * Uses @ClassMatcher to pair the ColdFusion InMemoryMonitoringServiceImpl class name with the
 * nested interface and the fr.mixin.coldfusion.InMemoryMonitoringServiceImpl system key. The class
 * has no members beyond that interface. The interface lists the monitoring operations: starting
 * and stopping monitoring, toggling memory monitoring and profiling, reading statistics, load and
 * session figures, and resetting statistics.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.util.List;
import java.util.Map;

@ClassMatcher(value = "coldfusion/monitor/inmemory/InMemoryMonitoringServiceImpl",
              interfaceType = InMemoryMonitoringServiceImplMixin.$fr$IInMemoryMonitoringServiceImplMixin.class,
              systemKey = "fr.mixin.coldfusion.InMemoryMonitoringServiceImpl")
public class InMemoryMonitoringServiceImplMixin
{
  /**
   * Statistics getters use raw Map and List types, so callers get untyped elements and must cast
   * them themselves.
   */
  public interface $fr$IInMemoryMonitoringServiceImplMixin
  {
    void startMonitoring();

    void stopMonitoring();

    java.util.Map getMonitorStatus();

    boolean isMemoryMonitoringEnabled();

    void enableMemoryMonitoring();

    void disableMemoryMonitoring();

    boolean isProfilingEnabled();

    void enableProfiling();

    void disableProfiling();

    List getDbPoolStats();

    java.util.Map getHitCountStats();

    Map getHeartBeat();

    Map getCFThreadQueueStats();

    Map getCurrentThrottleStats();

    Map getQueryCacheStats();

    Map getTemplateCacheStats();

    Map getMemoryUtilizationSummary();

    Map getJVMMemoryStats();

    Map getRequestQueueStats();

    double getRequestLoad();

    double getAverageResponseTime();

    int getLoggedInUserCount();

    int getActiveSessionCount(String name);

    List getAllActiveSessions();

    int getActiveThreadCount();

    void resetStats();

    void resetDbPoolStats();

    boolean isMonitoringEnabled();
  }
}
