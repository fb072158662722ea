package java.management.fusionreactor;

/**
 * Creates the transactions that the mixins record; the agent supplies it through Management.
 */
public interface ITransactionFactory
{
  ITransaction createTransaction(String flavour, String subFlavour, boolean track);

  /**
   * Creates a transaction that is already timed, from start to end in milliseconds.
   */
  ITransaction createSyntheticTransaction(String flavour, String subFlavour, long startTime, long endTime);
}
