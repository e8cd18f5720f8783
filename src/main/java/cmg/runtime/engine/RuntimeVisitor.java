package cmg.runtime.engine;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;

/**
 *Class that holds one instance of a ProcessingStrategy and sends events 
 *to the strategy instance.
 */
public class RuntimeVisitor {

    /**
     * the strategy used
     */
  private final ProcessingStrategy strategy;

  /**
   * Each visitor wraps one strategy for its lifetime.
   */
  public RuntimeVisitor(ProcessingStrategy strategy)
  {
    this.strategy = strategy;
  }

  /**
   * visit a new master transaction
   * @param master the new master transaction
   */
  public void visit(MasterTransaction master)
  {
    strategy.handleMasterTransaction(master);
  }

  /**
   * Trigger strategy to finish; this enables you to resume suspended transactions for example
   */
  public void release()
  {
    // Calls disposeStrategy once; FrontEndLatchStrategy counts down by one per release.
    strategy.disposeStrategy();
  }

  /**
   * visit one of the master transaction's transactions
   * @param trans the transaction to visit
   */
  public void visit(Transaction trans)
  {
    strategy.handleTransaction(trans);
  }
}
