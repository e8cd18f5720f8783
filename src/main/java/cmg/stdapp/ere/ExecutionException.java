/*
 * Checked exception raised when an event's max cost parameter is missing or unreadable.
 */
package cmg.stdapp.ere;

public class ExecutionException extends Exception {

	private static final long serialVersionUID = 5126554488963355389L;

	public ExecutionException(){
        super();
    }
    
    public ExecutionException(String string) {
        super(string);
    }

}
