package cmg.logging.records;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log record that always has level ALL and no message.
 */
public class NullLogRecord extends LogRecord {

	private static final long serialVersionUID = 4933796086276407194L;

	public NullLogRecord() {
		// Every instance has level ALL and a null message, whichever constructor is used.
		super(Level.ALL,null);
	}

	/**
	 * Constructor that ignores the given values and uses level ALL with no message.
	 * @param l level of the message (ignored)
	 * @param s text of the message (ignored)
	 */
	public NullLogRecord(Level l,String s){
		super(Level.ALL,null);
	}
}
