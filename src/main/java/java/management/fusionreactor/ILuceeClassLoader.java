package java.management.fusionreactor;

/**
 * Told of each class that a Lucee class loader defines.
 */
public interface ILuceeClassLoader
{
  void classLoaded(Class c);
}
