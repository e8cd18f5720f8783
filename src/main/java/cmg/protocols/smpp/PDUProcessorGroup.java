package cmg.protocols.smpp;

import java.util.ArrayList;
import java.util.List;

/**
 * The processors of the running sessions, in the order they joined. Its methods lock the group
 * itself, so a caller may hold that lock across several calls.
 */
public class PDUProcessorGroup {

	private final List<PDUProcessor> processors = new ArrayList<PDUProcessor>();

	public synchronized void add(PDUProcessor processor) {
		if (!processors.contains(processor)) {
			processors.add(processor);
		}
	}

	public synchronized void remove(PDUProcessor processor) {
		processors.remove(processor);
	}

	public synchronized int count() {
		return processors.size();
	}

	public synchronized PDUProcessor get(int index) {
		return processors.get(index);
	}
}
