// Stand-in for the monitoring agent (the host), which is not part of this project; see README.md.
package agent;

import java.management.fusionreactor.ITransaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the agent's own transaction: it keeps what the mixins give it, so tests and the
 * example can read it back.
 */
public class RecordingTransaction implements ITransaction
{
  private static final AtomicLong NEXT_ID = new AtomicLong(1);

  private final long id = NEXT_ID.getAndIncrement();
  private final String flavour;
  private String subFlavour;
  private String description;
  private final Map<String, Object> properties = new HashMap<String, Object>();
  private final Map<String, Object> internalProperties = new HashMap<String, Object>();
  private Throwable trapped;
  public final List<Object> links = new ArrayList<Object>();
  public final List<Object> children = new ArrayList<Object>();
  public final long startTime;
  public long endTime;
  public boolean closed;

  public RecordingTransaction(String flavour, String subFlavour, long startTime, long endTime)
  {
    this.flavour = flavour;
    this.subFlavour = subFlavour;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public long getTransactionId()
  {
    return id;
  }

  public void setSubFlavour(String subFlavour)
  {
    this.subFlavour = subFlavour;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
  }

  public void setInternalProperty(String name, Object value)
  {
    internalProperties.put(name, value);
  }

  public void close()
  {
    if (endTime == 0)
    {
      endTime = System.currentTimeMillis();
    }
    closed = true;
  }

  public void link(long pid)
  {
    links.add(pid);
  }

  public void link(ITransaction tracker)
  {
    links.add(tracker);
  }

  public void addChild(long childPid)
  {
    children.add(childPid);
  }

  public void addChild(ITransaction childTx)
  {
    children.add(childTx);
  }

  public void setTrappedThrowable(Throwable e)
  {
    trapped = e;
  }

  @SuppressWarnings("unchecked")
  public <T> T getInternalProperty(String name)
  {
    return (T)internalProperties.get(name);
  }

  public <T> T getConfiguration(String name, T def)
  {
    return def;
  }

  public Throwable getTrappedThrowable()
  {
    return trapped;
  }

  public void removeInternalProperty(String name)
  {
    internalProperties.remove(name);
  }

  public String getDescription()
  {
    return description;
  }

  public String getFlavour()
  {
    return flavour;
  }

  public String getSubFlavour()
  {
    return subFlavour;
  }

  public String getApplicationName()
  {
    return null;
  }

  public void setApplicationName(String application, String source)
  {
  }

  public void setTransactionName(String transactionName, String source)
  {
  }

  public void setFlat(boolean flat)
  {
  }

  public ITransaction getDeepestActiveChild()
  {
    return null;
  }

  public Object unwrap()
  {
    return this;
  }

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  @Override
  public String toString()
  {
    return flavour + "/" + subFlavour + " \"" + description + "\" properties=" + properties + " internal=" + internalProperties
      + (trapped == null ? "" : " trapped=" + trapped) + (closed ? " closed" : " open");
  }
}
