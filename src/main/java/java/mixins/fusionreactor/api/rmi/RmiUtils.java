/*
 * Holds the current RMI transaction for each thread, so that the static marshalling hooks, which
 * receive no transaction, can append the values they see to it. A dispatch or invoke calls
 * setTransaction first. addMarshall and addUnmarshall then record onto whatever transaction the
 * thread holds. clearTransaction must run when the call ends, or a pooled thread would carry the
 * transaction into unrelated work.
 */
package java.mixins.fusionreactor.api.rmi;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.MixinUtils;

public class RmiUtils {
  private static final ThreadLocal<ITransaction> RMI_TXN_THREAD_LOCAL = new ThreadLocal<ITransaction>();

  public static void setTransaction(ITransaction txn){
    RMI_TXN_THREAD_LOCAL.set(txn);
  }

  public static ITransaction getTransaction(){
    return RMI_TXN_THREAD_LOCAL.get();
  }

  public static void clearTransaction(){
    RMI_TXN_THREAD_LOCAL.remove();
  }

  /**
   * Does nothing when the thread holds no transaction. Errors are logged and never thrown, so
   * unmarshalling goes on.
   */
  public static void addUnmarshall(Object o){
    try {
      final ITransaction t = RMI_TXN_THREAD_LOCAL.get();
      if (t != null) {
        updateTxnString("rmi_input", t, o);
      }
    } catch (Throwable t) {
      MixinUtils.debugLogError("addUnmarshall", t);
    }
  }

  /**
   * Same as addUnmarshall, but records into rmi_output, the list of values that were written out.
   */
  public static void addMarshall(Object o){
    try {
      final ITransaction t = RMI_TXN_THREAD_LOCAL.get();
      if (t != null) {
        updateTxnString("rmi_output", t, o);
      }
    } catch (Throwable t) {
      MixinUtils.debugLogError("addMarshall", t);
    }
  }

  /**
   * Keeps one StringBuilder per property and joins values with commas. For example, values 5 and
   * then a give 5,a, and a null value is appended as null. The builder is stored again on every
   * call, which only matters when it was just created.
   */
  public static void updateTxnString(String property, ITransaction txn,
                                     Object o) {
    StringBuilder str = (StringBuilder) txn.getProperty(property);
    if (str == null) {
      str = new StringBuilder();
      str.append(o);
    } else {
      str.append(',');
      str.append(o);
    }
    txn.setProperty(property, str);
  }


}
