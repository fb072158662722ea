/*
 * Adds three per-instance slots to a future (a linked transaction, a callback transaction id and a
 * context map), with getters and setters exposed through FRBasicFuture. Completion and failure are
 * routed through $fr$completed and $fr$failed. A transaction set before completion is cleared once
 * completed has run, so the link lasts at most until the first completed call.
 */
package java.mixins.fusionreactor.api.httpclient;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Map;

@ClassMatcher(value = "org/apache/http/concurrent/BasicFuture", interfaceType = BasicFuture.FRBasicFuture.class, systemKey = "fr.mixin.http.client.basicfuture")
public class BasicFuture<T> {

    /**
     * Set through $fr$setTxn and cleared by completed once it has delegated, whether or not that
     * delegation throws.
     */
    @FieldMixin
    private ITransaction $fr$txn;

    @FieldMixin
    private long $fr$callbackTxnId = -1;

    @FieldMixin
    private Map<Object, Object> $fr$jsonContextPayload = null;


    public interface FRBasicFuture {
        void $fr$setTxn(ITransaction txn);

        ITransaction $fr$getTxn();

        long $fr$getCallbackTxnId();

        void $fr$setCallbackTxnId(long txn);

        Map<Object, Object> $fr$getJsonContextPayload();

        void $fr$setJsonContextPayload(Map payload);
    }

    @MixinMethod()
    public ITransaction $fr$getTxn() { return this.$fr$txn; }

    @MixinMethod()
    public void $fr$setTxn(ITransaction txn) {
        this.$fr$txn = txn;
    }

    @MixinMethod()
    public void $fr$setCallbackTxnId(long txn) {
        this.$fr$callbackTxnId = txn;
    }

    @MixinMethod()
    public long $fr$getCallbackTxnId() { return this.$fr$callbackTxnId; }

    @MixinMethod()
    public Map<Object, Object> $fr$getJsonContextPayload() { return this.$fr$jsonContextPayload; }

    @MixinMethod()
    public void $fr$setJsonContextPayload(Map<Object, Object> payload) {
        this.$fr$jsonContextPayload = payload;
    }

    /**
     * Both branches return whatever $fr$completed returns; the only difference is that a linked
     * transaction is cleared afterwards, so a later call finds none and takes the first branch.
     */
    @MethodReplacer()
    public boolean completed(T result) {
        ITransaction parentTxn = $fr$getTxn();

        if (parentTxn == null) {
            // no transaction
            return $fr$completed(result);
        }
        else {
            // transaction
            boolean hasCompleted = false;

            // The finally block clears the link even when $fr$completed throws, so the exception
            // still propagates but the transaction is not left attached.
            try {

                hasCompleted = $fr$completed(result);
            }

            finally {
                // clear link
                $fr$setTxn(null);
            }

            return hasCompleted;
        }
    }

    /**
     * Failure passes straight through and, unlike completed, leaves any linked transaction in
     * place.
     */
    @MethodReplacer()
    public boolean failed(final Exception exception) {

        return $fr$failed(exception);
    }

    public boolean $fr$completed(Object result) {

        return false;
    }

    public boolean $fr$failed(final Exception exception) {

        return false;
    }
}
