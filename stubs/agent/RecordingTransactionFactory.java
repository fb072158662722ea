// Stand-in for the monitoring agent (the host), which is not part of this project; see README.md.
package agent;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the agent's own transaction factory: it keeps every transaction it creates.
 */
public class RecordingTransactionFactory implements ITransactionFactory
{
  public final List<RecordingTransaction> created = new CopyOnWriteArrayList<RecordingTransaction>();

  public ITransaction createTransaction(String flavour, String subFlavour, boolean track)
  {
    return keep(new RecordingTransaction(flavour, subFlavour, System.currentTimeMillis(), 0));
  }

  public ITransaction createSyntheticTransaction(String flavour, String subFlavour, long startTime, long endTime)
  {
    return keep(new RecordingTransaction(flavour, subFlavour, startTime, endTime));
  }

  private RecordingTransaction keep(RecordingTransaction transaction)
  {
    created.add(transaction);
    return transaction;
  }

  public RecordingTransaction last()
  {
    return created.get(created.size() - 1);
  }
}
