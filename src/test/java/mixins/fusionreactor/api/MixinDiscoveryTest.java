/*
 * Reads the mixin annotations back through reflection. This shows they are kept at run time and
 * carry the settings the weaving depends on: the class matchers, type mappings, field getter names
 * and added fields.
 */
package mixins.fusionreactor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.jedis.JedisConnection;
import java.mixins.fusionreactor.api.kafka.KafkaProducer;
import java.mixins.fusionreactor.api.okhttp.OkHttpCall;
import java.mixins.fusionreactor.api.rmi.UnicastRefMixin;

import org.junit.Test;

public class MixinDiscoveryTest
{
  @Test
  public void classMatchersAreReadAtRunTime()
  {
    // The RMI mixin matches one named class and adds IUnicastRef. It stays off unless the
    // fr.mixin.rmi property turns it on.
    ClassMatcher rmi = UnicastRefMixin.class.getAnnotation(ClassMatcher.class);
    assertArrayEquals(new String[] {"sun/rmi/server/UnicastRef"}, rmi.value());
    assertEquals(UnicastRefMixin.IUnicastRef.class, rmi.interfaceType());
    assertEquals("fr.mixin.rmi", rmi.systemKey());
    assertFalse(rmi.active());

    // OkHttpCall matches by interface: any class that implements okhttp3/Call inside the okhttp3/
    // package. It names no classes directly.
    ClassMatcher call = OkHttpCall.class.getAnnotation(ClassMatcher.class);
    assertArrayEquals(new String[] {"okhttp3/Call"}, call.implementz());
    assertArrayEquals(new String[] {"okhttp3/"}, call.packageRestraint());
    assertEquals(0, call.value().length);
    assertTrue(call.active());

    // A mixin that adds no interface reports void.class, the annotation's default.
    assertEquals(void.class, JedisConnection.class.getAnnotation(ClassMatcher.class).interfaceType());
  }

  @Test
  public void memberAnnotationsAreReadAtRunTime() throws Exception
  {
    MethodReplacer doSend = null;
    // Searching getMethods by name avoids spelling out doSend's parameter types; if several
    // methods share the name, the last one found is kept.
    for (java.lang.reflect.Method m : KafkaProducer.class.getMethods())
    {
      if (m.getName().equals("doSend"))
      {
        doSend = m.getAnnotation(MethodReplacer.class);
      }
    }
    assertNotNull(doSend);
    // The second mapping renames the Proxy$2 type of the mixin to Kafka's ProducerRecord when
    // doSend is woven.
    Mapping record = doSend.mappings()[1];
    assertEquals("java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$2", record.oldName());
    assertEquals("org/apache/kafka/clients/producer/ProducerRecord", record.newName());

    assertEquals("host", JedisConnection.class.getMethod("$fr$getHost").getAnnotation(FieldGetter.class).value());
    assertNotNull(OkHttpCall.class.getField("$fr$txn").getAnnotation(FieldMixin.class));
  }
}
