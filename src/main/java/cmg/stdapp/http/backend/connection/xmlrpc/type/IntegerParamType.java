/*
 * Converts an integer parameter. Null gives the configured default, a string is parsed with
 * Integer.valueOf, and other values pass through unchanged.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class IntegerParamType extends ParamType {

	Integer defaultValue = null;

	private IntegerParamType( Logger logger ) {
		super( logger );

	}

	public IntegerParamType( Param param, Logger logger ) {
		super( param, logger );
		final String defaultString = param.getDefault();
		if ( ( null != defaultString ) && ( !"".equals( defaultString ) ) ) {
			// Only whole numbers parse, so a default such as 3.5 throws NumberFormatException,
			// which ParamTypeFactory.create turns into an ActivitySetupException.
			defaultValue = Integer.valueOf( defaultString );
		}
	}

	@Override
	public Object initialize( final Object parameterValue ) {

		Object value = parameterValue;

		if ( null == parameterValue ) {
			value = defaultValue;
		} else if ( parameterValue instanceof String ) {
			// An unparsable string throws NumberFormatException to the caller.
			value = Integer.valueOf( ( String )parameterValue );
		}
		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		IntegerParamType param = new IntegerParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}

}
