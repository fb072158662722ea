/*
 * Holds process-wide static slots for agent components: an InvocationHandler, transaction factory,
 * system utilities, class-loader hooks, log tracker, interposer factory and JSON data tracker.
 * Each slot is null until its setter runs and then keeps only the last value set. Callers such as
 * JsonDataTrackerUtils and the Grizzly request and response classes read a slot and skip their
 * work when it is null.
 */
package java.management.fusionreactor;

import java.lang.reflect.InvocationHandler;

public class Management
{
  private static InvocationHandler __fusionreactorAgent;

  private static ITransactionFactory transactionFactory;

  private static ISystemUtils systemUtils;

  private static ILuceeClassLoader luceeClassLoader;

  private static ICatalinaClassLoaderLogManager catalinaClassLoaderLogManager;

  private static ILogTracker logTracker;

  private static IInterposerFactory iInterposerFactory;

  private static IJsonDataTracker iJsonDataTracker;
  
  public static InvocationHandler getFusionReactorAgent()
  {
    return __fusionreactorAgent;
  }

  public static void setFusionReactorAgent(InvocationHandler agent)
  {
    __fusionreactorAgent = agent;
  }

  /**
   * Takes Object and casts it, so an argument not implementing ITransactionFactory fails here with
   * ClassCastException, while null passes the cast and clears the slot; the other Object-taking
   * setters behave the same way.
   */
  public static void setTransactionFactory(Object factory)
  {
    transactionFactory = (ITransactionFactory)factory;
  }

  public static ITransactionFactory getTransactionFactory()
  {
    return transactionFactory;
  }

  public static void setSystemUtils(Object utils)
  {
    systemUtils = (ISystemUtils)utils;
  }

  public static ISystemUtils getSystemUtils()
  {
    return systemUtils;
  }

  /**
   * Typed setter, so the compiler checks the argument, unlike the Object-taking setters.
   */
  public static void setLuceeClassLoader(ILuceeClassLoader luceeClassLoader)
  {
    Management.luceeClassLoader = luceeClassLoader;
  }

  public static ILuceeClassLoader getLuceeClassLoader()
  {
    return luceeClassLoader;
  }

  public static ICatalinaClassLoaderLogManager getCatalinaClassLoaderLogManager()
  {
    return catalinaClassLoaderLogManager;
  }

  public static void setCatalinaClassLoaderLogManager(ICatalinaClassLoaderLogManager catalinaClassLoaderLogManager)
  {
    Management.catalinaClassLoaderLogManager = catalinaClassLoaderLogManager;
  }

  public static IInterposerFactory getInterposerFactory()
  {
    return iInterposerFactory;
  }

  public static void setiInterposerFactory(Object iInterposerFactory)
  {
    Management.iInterposerFactory = (IInterposerFactory)iInterposerFactory;
  }

  public static ILogTracker getLogTracker()
  {
    return logTracker;
  }

  public static void setLogTracker(Object logTracker)
  {
    Management.logTracker = (ILogTracker)logTracker;
  }

  public static IJsonDataTracker getJsonDataTracker()
  {
    return iJsonDataTracker;
  }

  public static void setJsonDataTracker(Object jsonDataTracker)
  {
    Management.iJsonDataTracker = (IJsonDataTracker)jsonDataTracker;
  }
}
