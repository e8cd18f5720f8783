/*
 * Passes string parameter values through unchanged; only null is replaced, by the Param's default.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class StringParamType extends ParamType {

	String defaultValue = null;

	public StringParamType( Param param, Logger logger ) {
		super( param, logger );
		// Unlike the other simple types, an empty default is kept as the empty string rather than
		// turned into null.
		defaultValue = param.getDefault();
	}

	private StringParamType( Logger logger ) {
		super( logger );
	}

	@Override
	public Object initialize( final Object parameterValue ) {

		Object value = parameterValue;

		if ( null == parameterValue ) {
			value = defaultValue;
		} else if ( parameterValue instanceof String ) {
		}
		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		StringParamType param = new StringParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}

}
