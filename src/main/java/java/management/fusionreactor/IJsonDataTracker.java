/*
 * Receives JSON byte payloads, their type and related message, both inbound and outbound.
 */
package java.management.fusionreactor;

public interface IJsonDataTracker
{
  void trackJsonInput(byte[] jsonData, String type, Object blazeDSMessage);
  void trackJsonOutput(byte[] jsonData, String type, Object blazeDSMessage);
}
