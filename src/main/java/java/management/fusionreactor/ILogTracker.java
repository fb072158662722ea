/*
 * Logging sink with fatal, error and warn levels, each taking varargs objects.
 */
package java.management.fusionreactor;

public interface ILogTracker
{
  public void fatal(Object... messageStr);
  public void error(Object... messageStr);
  public void warn(Object... messageStr);
}
