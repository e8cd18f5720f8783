/*
 * Signals that a structure or array refers back to one of its parents, and carries that
 * parameter's real name.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

public class StructureLoopException extends Exception {
	private static final long serialVersionUID = 8555404243926790240L;

	public StructureLoopException( final String realParamName ) {
		super( realParamName );
	}

	@Override
	public String getMessage( ) {
		// The prefix is added on each call, so the stored message holds only the name.
		return "Found loop in structure definition used by the method. Structure name: " + super.getMessage();
	}



}
