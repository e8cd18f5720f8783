package cmg.services.trace;

import java.io.Serializable;

/**
 * One batch of a trace collection's map events, as XML, and whether a further batch follows.
 */
public class TraceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int batchSize;
	private String data;
	private boolean iterationRequired;

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isIterationRequired() {
		return iterationRequired;
	}

	public void setIterationRequired(boolean iterationRequired) {
		this.iterationRequired = iterationRequired;
	}
}
