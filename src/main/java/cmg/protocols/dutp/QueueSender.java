package cmg.protocols.dutp;

public abstract class QueueSender<T> extends Thread {

	private volatile boolean isAlive = true;
	private Queue<T> myQueue;

	private T item = null;

	public QueueSender(int size) {
		super("QueueSender");
		myQueue = new Queue<T>(size);
	}

	public void send(T data) throws QueueFullException {
		myQueue.push(data);
		wake();
	}

	public boolean hasItems() {
		if (item != null) {
			return true;
		} else if (getQueueUsage() != 0) {
			return true;
		} else
			return false;
	}

	public int getQueueUsage() {
		return myQueue.getSize();
	}

	/**
	 * @param size -
	 *            The max number of elements the queue (not counting the one
	 *            currently being sent) is able to hold.
	 */
	public void setQueueSize(int size) {
		myQueue.setSize(size);
	}

	/**
	 * Let's the Thread exit the send loop and dies...
	 *
	 * @param doWait -
	 *            wait for queue to be empty before terminating.
	 */
	public void terminate(boolean doWait) {
		myQueue.setSize(0); // No more incoming elements.
		if (doWait) {
			while (myQueue.getSize() > 0) {
				try {
					sleep(500); // Finish queued data first.
				} catch (InterruptedException e) {

				}
			}
		}
		isAlive = false;
		wake(); // Get going "while(isAlive)" -loop...
		if (doWait) {
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Send thread; exits on terminate();
	 */
	public void run() {
		while (isAlive) {
			if (item == null)
				item = myQueue.pull();
			if (item == null)
				pause(); // Sleep until something arrives in the queue.

			if (item != null) {
				try {
					if (basicSend(item)) {
						item = null; // basicSend was successful.
						sleep(100);
					} else {
						if (isAlive)
							sleep(5000); // retry in 5s.
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Sends one item.
	 *
	 * @param msg
	 *            the payload
	 * @return true if the item was sent
	 */
	protected abstract boolean basicSend(T msg);

	/**
	 * Wake up the thread, doesn't interrupt work in progress.
	 */
	synchronized private void wake() {
		notify();
	}

	/**
	 * Wait untill wake() is called. The queue is checked under the lock that wake() takes, so an
	 * item pushed after run() found the queue empty is not left waiting for the next send.
	 */
	synchronized private void pause() {
		try {
			if (isAlive && myQueue.getSize() == 0)
				wait();
		} catch (InterruptedException e) {
		}
	}
}
