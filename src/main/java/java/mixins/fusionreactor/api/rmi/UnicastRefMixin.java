/*
 * Wraps client-side RMI calls made through UnicastRef in a transaction. invoke creates an
 * RMI/invoke transaction, publishes it through RmiUtils, names it after the called method, and
 * tags it local or remote from the LiveRef, then runs the original call. The replaced static
 * marshalValue and unmarshalValue add each value they handle to that thread's transaction. After a
 * successful call, the comma-joined rmi_output string is copied into an internal property. The
 * finally block closes the transaction and clears the thread slot on every exit path.
 */
package java.mixins.fusionreactor.api.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.MixinUtils;
import java.rmi.Remote;

@ClassMatcher(value = "sun/rmi/server/UnicastRef",
  interfaceType = UnicastRefMixin.IUnicastRef.class,
  active = false,
  systemKey = "fr.mixin.rmi")
public class UnicastRefMixin {

  public interface IUnicastRef{
    public LiveRefMixin.ILiveRef $fr$getLiveRef();
  }

  @MethodReplacer
  public Object invoke(Remote obj,
                       Method method,
                       Object[] params,
                       long opnum
  ) throws Exception {
    // Stays null when there is no factory or when creation returns null or throws; every later
    // step checks for null, so the call goes ahead untracked.
    ITransaction transaction = null;
    try {
      final ITransactionFactory transactionFactory = Management.getTransactionFactory();
      if (transactionFactory != null){
        transaction = transactionFactory.createTransaction("RMI", "invoke", true);
        if (transaction != null) {
          // Published before the call, so the static marshalValue, which has no this, can find it.
          RmiUtils.setTransaction(transaction);
          // For a method sayHi on interface example.Hello, both the description and the pivot
          // become example.Hello.sayHi.
          transaction.setDescription(method.getDeclaringClass().getName() + "." + method.getName());
          transaction.setInternalProperty("__txn_pivot", method.getDeclaringClass().getName() + "." + method.getName());
          transaction.setInternalProperty("__txn_ds_type", "framework");
          // A null LiveRef, or a local one, is reported as Local; only a remote ref adds its host
          // and port, e.g. db1:1099.
          LiveRefMixin.ILiveRef r = $fr$getLiveRef();
          if (r != null && !r.$fr$isLocal()){
            TCPEndpointMixin.ITCPEndpoint endpoint = r.$fr$getEndPoint();
            transaction.setProperty("rmi_endpoint", endpoint.getHost() + ":" + endpoint.getPort());
            transaction.setInternalProperty("__txn_data_source", endpoint.getHost());
            transaction.setSubFlavour("remote");
          }else{
            transaction.setProperty("rmi_endpoint", "Local");
            transaction.setInternalProperty("__txn_data_source", "Local");
            transaction.setSubFlavour("local");
          }

        }
      }
    }catch(Throwable t){
      // Failures while setting up tracking are logged and swallowed, so the remote call still
      // runs.
      MixinUtils.debugLogError("Exception creating RMI transaction", t);
    }
    try {
      // The arguments are marshalled inside this call, which fills rmi_output on the thread's
      // transaction.
      Object rtn = $fr$invoke(obj, method, params, opnum);

      try {
        if (transaction != null) {
          // The comma-joined list of marshalled arguments, built by RmiUtils.updateTxnString.
          StringBuilder str = (StringBuilder)transaction.getProperty("rmi_output");
          if (str != null) {
            transaction.setInternalProperty("__txn_extra", str.toString());
          }
        }
      }catch (Throwable t){
        MixinUtils.debugLogError("Failed to update args", t);
      }

      return rtn;
    }catch(Throwable t) {
      if (transaction != null) {
        transaction.setTrappedThrowable(t);
      }
      throw t;
    }finally{
      if (transaction != null) {
        transaction.close();
      }
      // Cleared even when no transaction was created, so nothing stays behind on the thread after
      // the call.
      RmiUtils.clearTransaction();
    }
  }

  public Object $fr$invoke(Remote obj,
                       Method method,
                       Object[] params,
                       long opnum) throws Exception{
      return null;
  }

  @MethodReplacer
  protected static void marshalValue(Class<?> type, Object value, ObjectOutput out)
    throws IOException{
    // Recorded before writing, so a value that then fails to serialise is still listed.
    RmiUtils.addMarshall(value);
    $fr$marshalValue(type, value, out);
  }


  protected static void $fr$marshalValue(Class<?> type, Object value, ObjectOutput out)
    throws IOException{}


  @MethodReplacer
  protected static Object unmarshalValue(Class<?> type, ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    Object o =  $fr$unmarshalValue(type, in);
    // Recorded after reading, since the value only exists once it has been unmarshalled; it goes
    // into rmi_input.
    RmiUtils.addUnmarshall(o);
    return o;
  }

  protected static Object $fr$unmarshalValue(Class<?> type, ObjectInput in)
    throws IOException, ClassNotFoundException{ return null;}

  public class Proxy$LiveRef{}
  private Proxy$LiveRef ref;


  @MixinMethod(
    mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/rmi/UnicastRefMixin$Proxy$LiveRef",
                        newName = "sun/rmi/transport/LiveRef")
  )
  public LiveRefMixin.ILiveRef $fr$getLiveRef(){
    // Null unless the ref field carries the ILiveRef view; invoke treats null as a local call.
    if (ref instanceof LiveRefMixin.ILiveRef){
      return (LiveRefMixin.ILiveRef)ref;
    }
    return null;
  }

  public class Proxy$Remote {
  }
}
