/*
 * Declares the operations on a tracked transaction: its id, flavour, sub-flavour, description,
 * application and transaction names, public and internal properties, configuration lookups with a
 * default, and a trapped throwable. It also covers links to other transactions, children and the
 * deepest active child, with both links and children given either as a numeric id or as another
 * ITransaction.
 */
package java.management.fusionreactor;

public interface ITransaction
{
  long getTransactionId();

  void setSubFlavour(String subFlavour);

  void setDescription(String description);

  void setProperty(String name, Object value);

  void setInternalProperty(String name, Object value);

  void close();

  void link(long pid);

  void link(ITransaction tracker);

  void addChild(long childPid);

  void addChild(ITransaction childTx);

  void setTrappedThrowable(Throwable e);

  <T> T getInternalProperty(String name);

  <T> T getConfiguration(String name, T def);

  Throwable getTrappedThrowable();

  void removeInternalProperty(String name);

  String getDescription();

  String getFlavour();

  String getSubFlavour();

  String getApplicationName();

  void setApplicationName(String application, String source);

  void setTransactionName(String transactionName, String source);

  void setFlat(boolean flat);

  ITransaction getDeepestActiveChild();

  Object unwrap();

  Object getProperty(String name);

}
