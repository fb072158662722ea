/*
 * Declares read access to the wrapped object's future field, exposed through FRFutureWrapper so
 * code holding only that interface can reach the inner Future.
 */
package java.mixins.fusionreactor.api.httpclient;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.util.concurrent.Future;

@ClassMatcher(value = "org/apache/http/impl/nio/client/FutureWrapper", interfaceType = FutureWrapper.FRFutureWrapper.class, systemKey = "fr.mixin.http.client.futurewrapper")
public abstract class FutureWrapper<T> {

	@FieldGetter(value = "future")
	public abstract Future<T> $fr$getFuture();

	public interface FRFutureWrapper {
		<T> Future<T> $fr$getFuture();
	}
}
