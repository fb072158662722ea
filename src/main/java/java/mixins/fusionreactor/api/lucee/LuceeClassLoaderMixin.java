/*
 * Matches the Lucee PhysicalClassLoader and MemoryClassLoader classes. loadClass(name, bytes)
 * calls $fr$loadClass and then hands the returned class to $fr$fireEvent. That method notifies the
 * Lucee class-loader listener from Management when one exists.
 */
package java.mixins.fusionreactor.api.lucee;

import java.lang.instrument.UnmodifiableClassException;
import java.management.fusionreactor.ILuceeClassLoader;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = {"lucee/commons/lang/PhysicalClassLoader", "lucee/commons/lang/MemoryClassLoader"}, interfaceType = LuceeClassLoaderMixin.LuceeClassLoader.class, systemKey = "fr.lucee.class.loader.enabled")
public class LuceeClassLoaderMixin {

    @MethodReplacer
    public synchronized Class<?> loadClass(String name, byte[] barr) throws UnmodifiableClassException {

        // The event is sent only after $fr$loadClass returns; if it throws, including
        // UnmodifiableClassException, no event is sent and the exception reaches the caller.
        Class<?> c = $fr$loadClass(name, barr);
        $fr$fireEvent(c);
        return c;
    }

    // Also synchronized on the same instance; the lock is reentrant, so the nested call from
    // loadClass does not block.
    public synchronized Class<?> $fr$loadClass(String name, byte[] barr) throws UnmodifiableClassException {
        return null;
    }

    @MixinMethod
    public void $fr$fireEvent(Class c) {
        try {
            ILuceeClassLoader lcl = Management.getLuceeClassLoader();
            if (lcl != null) {
                lcl.classLoaded(c);
            }
        } catch (Throwable e) {

        }
    }

    public interface LuceeClassLoader {

    }
}
