package cmg.logging.records;

import cmg.runtime.engine.transaction.MasterTransaction;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This log record class is used for Trace Collection. It stores
 * the master transaction object whose logs can be captured.
 * 
 */
public class TransactionRecord extends LogRecord {

	/**
	 * Unique identifier used for serialization
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is not checked for null; the trace handler passes it on as it is.
	 */
	private MasterTransaction mTransaction;

	/**
	 * Creates the log record with an empty message and the specified level
	 * @param mt Master transaction object whose log is captured.
	 * @param currentLevel level to be assigned to the log record
	 */
	public TransactionRecord(MasterTransaction mt, Level currentLevel) {
		// The message is empty rather than null. TraceDatabaseHandler reads only the transaction,
		// through getMTransaction.
		super(currentLevel, "");
		mTransaction = mt;
	}
	
	/**
	 * 	Gets the MasterTransaction object whose log is captured
	 * @return Master Transaction object whose logs are captured
	 */
	public MasterTransaction getMTransaction() {
		return mTransaction;
	}
}
