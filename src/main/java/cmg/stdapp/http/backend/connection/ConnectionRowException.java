/*
 * Checked exception base whose subclasses also supply a prepared message.
 */
package cmg.stdapp.http.backend.connection;

public abstract class ConnectionRowException extends Exception {
	public ConnectionRowException (String message) {
		super(message);
		
	}
	
	public abstract String getPreparedMessage();
}
