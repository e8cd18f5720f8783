package cmg.stdapp.cdrdistributor;

/**
 * The encoded records drained from the queue in one go, with their count and the source of the
 * drain (1 when a distribution forced it, which closes the file). A count of 0 stops the writer.
 */
public class Record {

	private byte[] cdrRecord;

	private int numberOfRecords;

	private int source;

	public byte[] getCdrRecord() {
		return cdrRecord;
	}

	public void setCdrRecord(byte[] cdrRecord) {
		this.cdrRecord = cdrRecord;
	}

	public int getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(int numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
