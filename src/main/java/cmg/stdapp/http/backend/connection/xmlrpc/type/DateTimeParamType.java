/*
 * Wraps a date-time parameter as text in a holder object, so the value keeps its string form
 * whatever type it arrived as. A missing value takes the configured default string, and stays null
 * if none was configured. Clones copy the name, alias and default but read nothing from a Param.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

public class DateTimeParamType extends ParamType {

	/**
	 * Null when the default is missing or empty.
	 */
	String defaultValue = null;

	public DateTimeParamType( Param param, Logger logger ) {
		super( param, logger );
		final String defaultString = param.getDefault();
		if ( ( null != defaultString ) && ( !"".equals( defaultString ) ) ) {
			defaultValue = defaultString;
		}
	}

	private DateTimeParamType( Logger logger ) {
		super( logger );
	}

	@Override
	public Object initialize( final Object parameterValue ) {

		Object value = parameterValue;
		if ( value == null ) {
			value = defaultValue;
		}
		// Null without a configured default stays null. Any other value, whatever its type, is kept
		// as its toString text inside a holder.
		if ( value != null ) {
			value = new DateTypeValueHolder( value.toString() );
		}

		return value;
	}

	@Override
	public ParamType clone( String cloneName ) {
		DateTimeParamType param = new DateTimeParamType( getLogger() );
		param.setParameterName( cloneName );
		param.setAlias( getAlias() );
		param.defaultValue = defaultValue;
		return param;
	}

	/**
	 * Being an inner class, each holder also keeps a reference to the DateTimeParamType that
	 * created it.
	 */
	public class DateTypeValueHolder {

		private String myValue;

		public DateTypeValueHolder( String aValue ) {
			myValue = aValue;

		}

		public String getValue() {
			return myValue;
		}

		@Override
		public String toString() {
			return myValue;
		}
	}
}
