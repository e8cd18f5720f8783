package cmg.stdapp.distributor;

import java.util.List;

/**
 * The records drained from the queue in one go, handed to the file worker together with the
 * source of the drain (the queue watcher's trigger or a distribution).
 */
public class Record {

	private List<Object> cdrRecords;

	private int source;

	public List<Object> getCdrRecords() {
		return cdrRecords;
	}

	public void setCdrRecords(List<Object> cdrRecords) {
		this.cdrRecords = cdrRecords;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
