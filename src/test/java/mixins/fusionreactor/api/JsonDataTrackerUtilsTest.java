/*
 * Checks that JsonDataTrackerUtils forwards JSON input and output to the tracker installed by
 * Agent as separate events in call order. The byte arrays reach the tracker as the same objects.
 * It also checks that isCorrectType accepts only the JSON and Smile media types.
 */
package mixins.fusionreactor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agent.Agent;

import java.mixins.fusionreactor.api.JsonDataTrackerUtils;

import org.junit.After;
import org.junit.Test;

public class JsonDataTrackerUtilsTest
{
  /**
   * Clearing after each test stops the tracker installed by one test from receiving another test's
   * events.
   */
  @After
  public void clear()
  {
    Agent.clear();
  }

  @Test
  public void inputAndOutputReachTheTrackerUnchangedAndApart()
  {
    Agent agent = Agent.install();
    byte[] in = "{\"a\":1}".getBytes();
    byte[] out = "[2]".getBytes();
    Object message = new Object();
    JsonDataTrackerUtils.trackJsonInput(in, "application/json", message);
    JsonDataTrackerUtils.trackJsonOutput(out, "application/smile", null);

    // Input was tracked first, so it is event 0; assertSame shows each event holds the caller's
    // own array.
    assertEquals(2, agent.json.events.size());
    Agent.Event input = agent.json.events.get(0);
    assertEquals("input", input.kind);
    assertSame(in, input.parts[0]);
    assertEquals("application/json", input.parts[1]);
    assertSame(message, input.parts[2]);
    Agent.Event output = agent.json.events.get(1);
    assertEquals("output", output.kind);
    assertSame(out, output.parts[0]);
    assertEquals("application/smile", output.parts[1]);
  }

  @Test
  public void onlyJsonAndSmileTypesAreCorrect()
  {
    // Leading spaces and parameters after a semicolon are accepted, but matching is case-sensitive
    // and null gives false.
    assertTrue(JsonDataTrackerUtils.isCorrectType("application/json; charset=utf-8"));
    assertTrue(JsonDataTrackerUtils.isCorrectType(" application/smile"));
    assertFalse(JsonDataTrackerUtils.isCorrectType("text/html"));
    assertFalse(JsonDataTrackerUtils.isCorrectType("Application/JSON"));
    assertFalse(JsonDataTrackerUtils.isCorrectType(null));
  }
}
