/*
 * Hooks the completion of a Redisson promise so that each success or failure records a short
 * synthetic Redis Callback transaction, linked to whatever transaction was attached. Callers
 * attach state first, through $fr$setTransaction and $fr$setStartTime on IFRRedissonPromise. The
 * replaced trySuccess and tryFailure then read both fields before handing off to $fr$trySuccess
 * and $fr$tryFailure, whose boolean result they return unchanged.
 */
package java.mixins.fusionreactor.api.redisson;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(
  value = "org/redisson/misc/RedissonPromise",
  interfaceType = RedissonPromise.IFRRedissonPromise.class,
  systemKey = "fr.mixin.redisson"
)
public class RedissonPromise<T> {

  /**
   * Holds the transaction to link callbacks to. A null, or any object that is not an ITransaction,
   * means no callback is recorded.
   */
  @FieldMixin
  public Object $fr$transaction;

  /**
   * Used as a millisecond timestamp next to System.currentTimeMillis(); it stays 0 if never set.
   */
  @FieldMixin
  public long $fr$startTime;

  public interface IFRRedissonPromise {
    void $fr$setTransaction(Object transaction);

    void $fr$setStartTime(long startTime);
  }

  @MixinMethod
  public void $fr$setTransaction(Object transaction) {
    this.$fr$transaction = transaction;
  }

  @MixinMethod
  public void $fr$setStartTime(long startTime) {
    this.$fr$startTime = startTime;
  }

  @MethodReplacer
  public boolean trySuccess(T result) {
    try {
      // instanceof is false for null, so a promise that was never given a transaction goes
      // straight to completion.
      if ($fr$transaction instanceof ITransaction) {
        // The callback spans from one millisecond after the stored start up to now. For example, a
        // start of 1000 and a completion at 1250 give a span of 1001 to 1250.
        ITransaction callback =
          Management.getTransactionFactory()
            .createSyntheticTransaction(
              "Redis",
              "Callback",
              $fr$startTime + 1,
              System.currentTimeMillis());

        // Copies the parent's description, so a parent described as GET key yields Callback: GET
        // key, then links the callback to the parent.
        callback.setDescription("Callback: " + ((ITransaction) $fr$transaction).getDescription());
        ((ITransaction) $fr$transaction).link(callback);

        callback.setInternalProperty("__txn_hc_ignore", "Ignore me.");
        // Closed immediately, so the callback covers only the span given at creation.
        callback.close();
      }
    } catch (Throwable e) {
      // An exception here should not prevent us trying success!
    }
    // Reached whether or not recording failed, because the catch swallows every Throwable.
    return $fr$trySuccess(result);
  }

  public boolean $fr$trySuccess(T result) {
    return false;
  }

  @MethodReplacer
  public boolean tryFailure(Throwable cause) {
    try {
      // Records the same linked callback as trySuccess, so a failed command still shows a callback
      // span.
      if ($fr$transaction instanceof ITransaction) {
        ITransaction callback =
          Management.getTransactionFactory()
            .createSyntheticTransaction(
              "Redis",
              "Callback",
              $fr$startTime + 1,
              System.currentTimeMillis());

        callback.setDescription("Callback: " + ((ITransaction) $fr$transaction).getDescription());
        ((ITransaction) $fr$transaction).link(callback);

        callback.setInternalProperty("__txn_hc_ignore", "Ignore me.");
        callback.close();
      }
    } catch (Throwable e) {
      // An exception here should not prevent us trying failure!
    }
    // Always reached, so an error while recording cannot stop the promise from failing.
    return $fr$tryFailure(cause);
  }

  public boolean $fr$tryFailure(Throwable cause) {
    return false;
  }
}
