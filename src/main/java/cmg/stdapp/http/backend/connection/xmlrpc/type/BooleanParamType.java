/*
 * Converts a boolean parameter. Null gives the configured default, a string gives true only when
 * it equals true ignoring case and false otherwise, and other values pass through unchanged.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class BooleanParamType extends ParamType {

	private Boolean defaultValue;

	public BooleanParamType( Param param, Logger logger ) {
		super( param, logger );
		final String defaultString = param.getDefault();
		if ( ( null != defaultString ) && ( !"".equals( defaultString ) ) ) {
			// A missing or empty default leaves the default null rather than false.
			defaultValue = Boolean.valueOf( defaultString );
		}
	}

	private BooleanParamType( Logger logger ) {
		super( logger );
	}

	@Override
	public Object initialize( final Object parameterValue ) {

		Object value = parameterValue;

		if ( null == parameterValue ) {
			value = defaultValue;
		} else if ( parameterValue instanceof String ) {
			value = Boolean.valueOf( ( String )parameterValue );
		}
		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		// The private constructor reads no Param; the name, alias and default are copied in
		// afterwards.
		BooleanParamType param = new BooleanParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}

}
