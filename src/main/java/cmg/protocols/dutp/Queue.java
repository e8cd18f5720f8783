/*
 * Thread-safe FIFO bounded by a limit that can be changed at any time; push throws
 * QueueFullException once the limit is reached, and pull returns null when the queue is empty.
 */
package cmg.protocols.dutp;

import java.util.ArrayList;
import java.util.List;

public class Queue<T> {

	private List<T> myQueue = new ArrayList<T>();
	private int mySize;

	public Queue(int size) {
		mySize = size;
	}

	synchronized public int getSize() {
		return myQueue.size();
	}

	synchronized public void setSize(int size) {
		mySize = size;
	}

	synchronized public void push(T data) throws QueueFullException {
		if (myQueue.size() < mySize) {
			myQueue.add(data);
		} else {
			throw new QueueFullException("Queue full!");
		}
	}

	synchronized public T pull() {
		T data = null;
		if (myQueue.size() > 0) {
			data = myQueue.get(0);
			myQueue.remove(0);
		}
		return data;
	}
}
