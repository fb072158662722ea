/*
 * Forwards JSON input and output payloads to the tracker registered in Management, and tests
 * whether a MIME type is JSON or Smile. Both track methods do nothing when no tracker is set and
 * swallow every Throwable, printing it only when debug mode is on.
 */
package java.mixins.fusionreactor.api;

import java.management.fusionreactor.IJsonDataTracker;
import java.management.fusionreactor.Management;

public class JsonDataTrackerUtils
{
  public static void trackJsonInput(byte[] inputData, String inputType, Object message)
  {
    try
    {
      IJsonDataTracker agentJsonDataTracker = Management.getJsonDataTracker();
      if (agentJsonDataTracker != null)
      {
        agentJsonDataTracker.trackJsonInput(inputData, inputType, message);
      }
    }
    catch (Throwable t)
    {
      MixinUtils.debugLogError("JsonDataTrackerUtils.trackJsonInput", t);
    }
  }

  public static void trackJsonOutput(byte[] outputData, String outputType, Object message)
  {
    try
    {
      IJsonDataTracker agentJsonDataTracker = Management.getJsonDataTracker();
      if (agentJsonDataTracker != null)
      {
        agentJsonDataTracker.trackJsonOutput(outputData, outputType, message);
      }
    }
    catch (Throwable t)
    {
      MixinUtils.debugLogError("JsonDataTrackerUtils.trackJsonOutput", t);
    }
  }

  public static boolean isCorrectType(String mimeType)
  {
    if (mimeType == null)
    {
      return false;
    }
    // Trimming first lets " application/json; charset=UTF-8" match; the prefix test is
    // case-sensitive, so "Application/JSON" does not.
    mimeType = mimeType.trim();
    return mimeType.startsWith("application/json") || mimeType.startsWith("application/smile");
  }
}
