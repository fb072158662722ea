/*
 * Exposes a coordinator's group id, and its coordinator node as a host:port string, through
 * IConsumerCoordinator.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/internals/AbstractCoordinator", interfaceType = ConsumerCoordinator.IConsumerCoordinator.class, systemKey = "fr.mixin.kafka")
public abstract class ConsumerCoordinator {
	
	public interface IConsumerCoordinator {
		String $fr$getGroupId();
		
		String $fr$getCoordinatorNode();
	}
	
	/**
	 * Copied into a local before use, so the null check and the host and port calls all see the
	 * same object.
	 */
	Proxy$1 coordinator;

	@FieldGetter(value = "groupId")
	abstract String $fr$getGroupId();

	@MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerCoordinator$Proxy$1", newName = "org/apache/kafka/common/Node") })
	String $fr$getCoordinatorNode() {
		// Any failure while reading, including an exception from host() or port(), yields null
		// rather than propagating. A node with host broker1 and port 9092 gives broker1:9092.
		try {
			Proxy$1 coordinator = this.coordinator;

			if (coordinator == null) {
				return null;
			}

			return coordinator.host() + ":" + coordinator.port();
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	// stands in for org/apache/kafka/common/Node
	private class Proxy$1 {
		
		String host() {
			return null;
		}

		int port() {
			return -1;
		}
	}
}
