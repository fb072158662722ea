/*
 * Holds a debug flag, set when the _FR_DEBUG system property exists with any value, and the JVM
 * class-file version; errors go to stderr only in debug mode.
 */
package java.mixins.fusionreactor.api;

public class MixinUtils
{
  public static final boolean FR_DEBUG = System.getProperty("_FR_DEBUG") != null;
  public static int JVM_JAVA_VERSION;
  static
  {
    try
    {
      // Truncates the class version, so "52.0" becomes 52; isJava7 holds from 51 upward.
      JVM_JAVA_VERSION = (int)Float.parseFloat(System.getProperty("java.class.version"));
    }
    catch (NumberFormatException nfe)
    {
      nfe.printStackTrace();
      JVM_JAVA_VERSION = 49;
    }
  }

  public static boolean isJava7()
  {
    return JVM_JAVA_VERSION >= 51;
  }

  public static void debugLogError(String msg, Throwable t)
  {
    if (FR_DEBUG)
    {
      System.err.println("FusionReactor Mixin ERROR: " + msg);
      if (t != null)
      {
        t.printStackTrace(System.err);
      }
    }
  }
}
