/*
 * Checked exception that FileWorker.enqueue can throw; the (Throwable, String) constructor takes
 * the cause first but hands Exception the message first.
 */
package cmg.stdapp.cdrdistributor.exception;

public class QueueingException extends Exception {
	
	private static final long serialVersionUID = -3880769984374888391L;

	public QueueingException() {
		super();
	}

	public QueueingException(String message) {
		super(message);
	}

	public QueueingException(Throwable e) {
		super(e);
	}

	public QueueingException(Throwable e, String message) {
		super(message, e);
	}

}
