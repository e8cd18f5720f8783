/*
 * Checked exception that Queue.push throws when the queue is at its limit.
 */
package cmg.protocols.dutp;

public class QueueFullException extends Exception {
	
	private static final long serialVersionUID = 4713400235659677676L;

	public QueueFullException(String msg) {
		super(msg);
	}
}
