/*
 * Converts a Base64 parameter value to bytes. A string becomes its bytes in the platform default
 * charset, null becomes the configured default, and any other value passes through unchanged.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class Base64ParamType extends ParamType {

	/**
	 * Stays null when the default is missing or empty, so a missing value then yields null.
	 */
	private byte[] defaultValue = null;

	private Base64ParamType( Logger logger ) {
		super( logger );
	}

	public Base64ParamType( Param param, Logger logger ) {
		super( param, logger );
		final String defaultString = param.getDefault();
		if ( ( null != defaultString ) && ( !"".equals( defaultString ) ) ) {
			defaultValue = defaultString.getBytes();
		}
	}

	@Override
	public Object initialize( final Object parameterValue ) {

		Object value = parameterValue;

		if ( null == parameterValue ) {
			value = defaultValue;
		} else if ( parameterValue instanceof String ) {
			value = ( ( String )parameterValue ).getBytes();
		}
		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		// The clone gets the same default array object, not a copy.
		Base64ParamType param = new Base64ParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}
}
