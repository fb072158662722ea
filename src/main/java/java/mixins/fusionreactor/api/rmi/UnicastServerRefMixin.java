/*
 * Wraps server-side RMI dispatch in a transaction. dispatch skips distributed garbage collection
 * calls. For any other call it creates an RMI/dispatch transaction and keeps it both on the
 * thread, through RmiUtils, and on the field. It tags the transaction local or remote, and adds
 * the client host, when this ref exposes those views. logCall only changes a transaction on a
 * thread that is inside dispatch, and replaces the first description with the method name. After
 * dispatch, the comma-joined rmi_input list is copied to an internal property, and the finally
 * block closes the transaction and clears both holders.
 */
package java.mixins.fusionreactor.api.rmi;

import java.io.IOException;
import java.lang.reflect.Method;
import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.MixinUtils;
import java.rmi.Remote;
import java.rmi.server.RemoteCall;
import java.rmi.server.ServerNotActiveException;

@ClassMatcher(value = "sun/rmi/server/UnicastServerRef",
  interfaceType = UnicastServerRefMixin.IUnicastServerRef.class,
  active = false,
  systemKey = "fr.mixin.rmi")
public class UnicastServerRefMixin {

  /**
   * The transaction of the latest dispatch on this ref, reset in the finally block. logCall takes
   * the calling thread's own from RmiUtils instead, as one ref dispatches on many threads at once.
   */
  @FieldMixin
  private ITransaction $fr$transaction;

  public interface IUnicastServerRef {
    String getClientHost() throws ServerNotActiveException;
  }

  @MethodReplacer
  public void dispatch(Remote obj, RemoteCall call) throws IOException {
    // Matched by class name; such calls go straight to the original dispatch with no transaction
    // and no thread state.
    if (obj != null && obj.getClass().getName().equals("sun.rmi.transport.DGCImpl")){
      // Don't track distributed garbage collection calls
      $fr$dispatch(obj, call);
      return;
    }
    ITransaction transaction = null;
    try {
      final ITransactionFactory transactionFactory = Management.getTransactionFactory();
      if (transactionFactory != null){
        transaction = transactionFactory.createTransaction("RMI", "dispatch", true);
        if (transaction != null) {
          // Set before the call, so the static unmarshalValue can record the incoming arguments
          // and logCall can rename the transaction.
          RmiUtils.setTransaction(transaction);
          $fr$transaction = transaction;
          // A first description, e.g. dispatch(example.HelloImpl, ...) followed by the call's
          // toString; logCall replaces it once the method is known.
          transaction.setDescription("dispatch(" + (obj == null ? "null" : obj.getClass().getName()) + ", " + call + ")");
          // The default data source, kept only when this ref lacks the IUnicastRef view.
          transaction.setInternalProperty("__txn_data_source", "localhost");
          transaction.setInternalProperty("__txn_ds_type", "framework");
          // Checked at runtime because this class does not itself implement IUnicastRef.
          if (this instanceof UnicastRefMixin.IUnicastRef) {
            UnicastRefMixin.IUnicastRef unicastRef = (UnicastRefMixin.IUnicastRef)this;
            LiveRefMixin.ILiveRef r = unicastRef.$fr$getLiveRef();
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
            // Anything getClientHost throws lands in the catch below; what was set so far stays on
            // the transaction, and dispatch still runs.
            if (this instanceof UnicastServerRefMixin.IUnicastServerRef) {
              UnicastServerRefMixin.IUnicastServerRef unicastServerRef = (UnicastServerRefMixin.IUnicastServerRef)this;
              transaction.setProperty("rmi_client", unicastServerRef.getClientHost());
            }
          }
        }
      }
    }catch(Throwable t){
      MixinUtils.debugLogError("Exception creating RMI transaction", t);
    }
    try {
      $fr$dispatch(obj, call);
      try {
        if (transaction != null) {
          // On the server side, the unmarshalled values are the incoming arguments, so rmi_input
          // is copied here rather than rmi_output.
          StringBuilder str = (StringBuilder)transaction.getProperty("rmi_input");
          if (str != null) {
            transaction.setInternalProperty("__txn_extra", str.toString());
          }
        }
      }catch (Throwable t){
        MixinUtils.debugLogError("Failed to update args", t);
      }
    }catch(Throwable t) {
      if (transaction != null) {
        transaction.setTrappedThrowable(t);
      }
      throw t;
    }finally{
      if (transaction != null) {
        transaction.close();
      }
      $fr$transaction = null;
      // Runs on every exit path, so logCall on a later reuse of this thread finds no transaction.
      RmiUtils.clearTransaction();
    }
  }

  public void $fr$dispatch(Remote obj, RemoteCall call) throws IOException {

  }

  @MethodReplacer
  public void logCall(Remote obj, Object methodObject) {
    // Only a java.lang.reflect.Method can supply a name; any other object passes through without a
    // rename.
    if (methodObject instanceof Method){
      Method method = (Method)methodObject;
      ITransaction transaction = RmiUtils.getTransaction();
      if (transaction != null){
        // Uses the same Class.method form as the client side, e.g. example.Hello.sayHi, so both
        // ends of a call share a pivot.
        transaction.setDescription(method.getDeclaringClass().getName() + "." + method.getName());
        transaction.setInternalProperty("__txn_pivot", method.getDeclaringClass().getName() + "." + method.getName());
      }
    }
    // The original logCall runs whether or not a transaction was renamed.
    $fr$logCall(obj, methodObject);
  }

  private void $fr$logCall(Remote obj, Object method){
  }
}
