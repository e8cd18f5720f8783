package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.util.logging.Logger;

/**
 * Concrete implementation of the ParamType for the types that are not specified
 * in the specification document.
 */
public class UnspecParamType extends ParamType {
	/**
	 * Null when the Param has no default, and then null input stays null.
	 */
	Object defaultValue;
	
	/**
	 * Will store the specified values and get the default value if present.
	 * @param param The param specifying this parameter.
	 * @param logger The logger which will be stored locally and used.
	 */	
	public UnspecParamType(Param param, Logger logger) {
		super(param,logger);
		Object def = param.getDefault();
		if(null != def){
			defaultValue=def;
		}
	}

	/**
	 * Default constructor for internal use only, used when cloning.
	 * @param logger The logger which will be stored locally and used.
	 */
	private UnspecParamType(Logger logger){
		super(logger);
	}
	

	@Override
	public Object initialize(Object parameterValue){
		// Only null is replaced. Any other value is returned unchanged and unconverted.
		if(null == parameterValue){
			parameterValue = defaultValue;
		}
		return parameterValue;
	}
	
	/**
	 * Will create and return a clone of this parameter. The label is changed to the specified
	 * name since all derivates of a base parameter use the same parameter as base.
	 * All internal values specific for this type are cloned.
	 * @param name The current name of this parameter.
	 * @return The clone.
	 */
	@Override
	public ParamType clone(String name){
		UnspecParamType param = new UnspecParamType(getLogger());
		param.setParameterName(name);
		param.setAlias(getAlias());
		// The clone shares the same default object rather than a copy.
		param.defaultValue=this.defaultValue;
		return param;
	}//clone
}
