/*
 * Checked exception type that carries nothing beyond an optional detail message.
 */
package cmg.stdapp.routers.valuerouter;

public class ExecutionException extends Exception {

	private static final long serialVersionUID = 8778751122091089622L;

	public ExecutionException() {
		super();
	}

	public ExecutionException(String msg) {
		super(msg);
	}

}
