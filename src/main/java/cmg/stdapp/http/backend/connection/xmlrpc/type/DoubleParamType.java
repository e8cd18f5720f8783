/*
 * Converts a double parameter. Null gives the configured default, a string is parsed with
 * Double.valueOf, and other values pass through unchanged.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class DoubleParamType extends ParamType {

	Double defaultValue = null;

	public DoubleParamType( Param param, Logger logger ) {
		super( param, logger );
		final String defaultString = param.getDefault();
		if ( ( null != defaultString ) && ( !"".equals( defaultString ) ) ) {
			// A default that is not a number throws NumberFormatException from the constructor;
			// through ParamTypeFactory.create it surfaces as an ActivitySetupException.
			defaultValue = Double.valueOf( defaultString );
		}
	}

	private DoubleParamType( Logger logger ) {
		super( logger );
	}

	@Override
	public Object initialize( final Object parameterValue ) {
		Object value = parameterValue;

		if ( null == parameterValue ) {
			value = defaultValue;
		} else if ( parameterValue instanceof String ) {
			// An unparsable string throws NumberFormatException to the caller.
			value = Double.valueOf( ( String )parameterValue );
		}
		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		DoubleParamType param = new DoubleParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}

}
