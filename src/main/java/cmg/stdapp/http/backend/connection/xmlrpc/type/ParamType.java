package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base of all parameter types. Three names are kept: the real name, an alias that replaces it in
 * getParamName, and a map-event name that overrides both when a map event is read.
 */
public abstract class ParamType {
	private String myParamName = null;
	private String myAlias = null;
	private String myMapEventParamName = null;
	protected ArrayList<String> myParentsNames = new ArrayList<String>( );
	private Logger myLogger;

	protected ParamType( Logger logger ) {
		myLogger = logger;
	}

	public ParamType( Param aParam, Logger logger ) {
		myParamName = aParam.getName( );
		myLogger = logger;
	}

	public void setMapEventParameterName( String name ) {
		this.myMapEventParamName = name;
	}

	public String getMapEventParamName() {
		// An empty map-event name counts as unset.
		if ( null == myMapEventParamName || "".equals( myMapEventParamName ) ) {
			return getParamName( );
		}
		return myMapEventParamName;
	}

	public Logger getLogger() {
		return myLogger;
	}

	protected String getAlias() {
		return myAlias;
	}

	public String getParamName() {
		if( null == myAlias || "".equals( myAlias ) ) {
			return myParamName;
		}
		return myAlias;
	}

	/**
	 * This ignores the alias, and loop detection compares this name.
	 */
	protected String getRealParamName() {
		return myParamName;
	}

	/**
	* Use the current value from the mapEvent to initialize the value
	*
	* @param theMapEvent
	*/
	public Object initialize( MapEvent theMapEvent ) {
		// The value is read under the map-event name, then converted and given its default by the
		// subclass.
		Object value = theMapEvent.getParameter( getMapEventParamName( ) );
		value = initialize( value );
		return value;
	}

	/**
	* Initialize the value for use. This objects might do default stuff with null as parameter
	* depending on its type...
	*
	* @param parameterValue
	*            The value initially in the map event that we initialize the instance with.
	* @return the object for the default value.
	*/
	public abstract Object initialize( Object parameterValue );

	/**
	* Called to give control to the object for needed setup operations.
	*
	* @param paramBondedToMember
	*            Mapping between members and parameters.
	* @param alias
	*            the alias to be setup.
	* @throws ActivitySetupException
	*/
	public void setup( Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> paramBondedToMember, String alias ) throws StructureLoopException, ActivitySetupException {
		myAlias = alias;
	}

	public void addParents( ArrayList<String> aParentsNameList ) {
		// The given list is stored, not copied, so later changes to it are seen here.
		myParentsNames = aParentsNameList;
	}

	/**
	* Change the parameter name. Made to override parameter name inside Array and StructureParamType classes
	*
	* @param newParamName
	*            The NEW name.
	*/
	protected void setParameterName( String newParamName ) {
		myParamName = newParamName;
	}

	/**
	* Change the alias.
	*
	* @param newAlias
	*            The NEW alias.
	*/
	protected void setAlias( String newAlias ) {
		myAlias = newAlias;
	}

	public abstract ParamType clone( String cloneName );
}
