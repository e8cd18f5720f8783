package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.backend.xmlrpc_specification.Member;
import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A parameter whose value is a named structure. Its members are built in setup from the entries
 * mapped to structName. They are then given a map-event name of their own during each
 * initialize(MapEvent) call.
 */
public class StructureParamType extends ParamType {
	/** The name as specified in the spec document. */
	private String structName=null;
	/** My content. */
	private List<ParamType> myMembers = new LinkedList<ParamType>();
	/** Indicates if I have been cloned as a member in an array, or I know I am in an array. */
	private boolean inArray;
	 /** MapEvent name of my member being processed. */
	private String arrayMapEventParamName;
	/** Real name of my member being processed. */
	private String arrayRealParamName;

	/**
	 * Default constructor used for cloning purposes. All variables should be set using
	 * specific set-methods or direct access using this class.
	 * @param logger The logger which will be stored locally and used.
	 */
	private StructureParamType(Logger logger){
		super(logger);
	}

	/**
	 * Will create an instance of an StructureParamType.
	 * @param param The param values.
	 * @param logger The logger which will be stored locally and used.
	 */
	public StructureParamType(Param param, Logger logger) {
		super(param,logger);
		structName = param.getStructName();
	}
	
	@Override
	public Object initialize(Object parameterValue){
		// Stays null when parameterValue is not a Map, so callers get null for a missing struct.
		// The returned map pairs each member's real name with the member object.
		Map<String,Object> returnMap = null;
		if(parameterValue instanceof Map<?,?>){
			//create a map so we can put all the values in it
			returnMap = new HashMap<String,Object>();
			for (ParamType member : myMembers) {
				returnMap.put(member.getRealParamName(), member);
			}
		}
		else{
			Logger logger = getLogger();
			// The logger can be null, and then the warning is silently dropped.
			if(logger!=null){
				logger.warning("Missing struct tag in response.");
			}
		}
		return returnMap;
	}
	
	@Override
	public Object initialize(MapEvent theMapEvent){
		Map<String,Object> map = new HashMap<String,Object>();
		for (ParamType member : myMembers) {
			String temp = member.getRealParamName();
			// Inside an array the prefix is prepended as it stands, so it must already end with
			// any separator wanted. Outside an array the names are joined with "_": "order" and
			// "id" give "order_id".
			if( inArray ){
				/** Calculate cloned-member-name from parent-map-name and member-name. */ 
				String newParameterName = new StringBuilder(arrayMapEventParamName).append(temp).toString();
				member.setMapEventParameterName(newParameterName);
			} else {
				/** Calculate cloned-member-name from parent-map-name and member-name. */ 
				String newParameterName = new StringBuilder(getMapEventParamName()).
				append("_").append(temp).toString();
				member.setMapEventParameterName(newParameterName);
			}
			// The composed name must be set before the member initializes and cleared after it.
			// Otherwise a member would keep this structure's name into its next use.
			map.put(member.getRealParamName(),member.initialize(theMapEvent));
			/** Reset the map-event-name after processing of each member. */
			member.setMapEventParameterName(null);
		}
		/** Reset the array-properties. */
		resetArraySettings();
		// The array settings were cleared just above, so setArraySettings must be called again
		// before every initialization as an array element.
		return map;
	}

	/**
	 * Marks this structure as a member in an array, so that the members know
	 * which array they belong to.
	 * @param aMapEventParamName The map-event-name of the array.
	 * @param aRealParamName The real-name of the array.
	 */
	protected void setArraySettings(String aMapEventParamName,String aRealParamName) {
		// These settings last for one initialize(MapEvent) call only, which resets them at its
		// end.
		inArray = true;
		arrayMapEventParamName = aMapEventParamName;
		arrayRealParamName = aRealParamName;
	}

	/**
	 * Resets the array setting to not be an array.
	 */
	private void resetArraySettings() {
		inArray = false;
		arrayMapEventParamName = null;
		arrayRealParamName = null;
	}
	
	@Override
	public void setup(Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> paramMappedToMember, String alias) throws StructureLoopException, ActivitySetupException {
		super.setup(paramMappedToMember,alias);
		
		/** Setup members. */
		List<HttpXmlRpcSpecificationFactory.ParamBondedToMember> paramList = paramMappedToMember.get(structName);
		/**
		 * Instead of creating a new list with members of this structures'
		 * parents for every param, the same list is used on every param.
		 */
		ArrayList<String> myChildrensParentsList = new ArrayList<String>(myParentsNames.size()+1);
		/** Add all this structure's parents. */
		for(String parentName:myParentsNames){
			myChildrensParentsList.add(parentName);
		}
		/** Add this structure. */
		myChildrensParentsList.add(getRealParamName());
		// If structName has no entry in paramMappedToMember, paramList is null and this loop
		// throws NullPointerException. Every member receives the same ancestor list, ancestors
		// plus this structure, sized so it never grows. Any change one member made to it would be
		// seen by its siblings.
		for(HttpXmlRpcSpecificationFactory.ParamBondedToMember param : paramList){
			/** Get member for param to see if it is an array. */
			Member member = param.getTheMember();
			// Array members take the element name and counter start from Member. Those getters
			// fall back to "element" and 0.
			if(member.isArray()){
				myMembers.add(ParamTypeFactory.createArray(param.getTheParam(), paramMappedToMember, member.getElementName(), member.getCounterStart(),null,myChildrensParentsList,getLogger()));
			} else {
				myMembers.add(ParamTypeFactory.create(param.getTheParam(), paramMappedToMember, null,myChildrensParentsList,getLogger()));
			}
		}
	}//setup
	
	/**
	 * Will create and return a clone of this parameter. The label is changed to the specified
	 * name since all derivates of a base parameter use the same parameter as base.
	 * Internal values are cloned so recursive data structures are possible.
	 * @param name The current name of this parameter.
	 * @return The clone.
	 */
	@Override
	public ParamType clone(String name){
		// The logger-only constructor skips reading a Param. Every field is copied by hand below,
		// so a new field must be added here too.
		StructureParamType param = new StructureParamType(getLogger());
		param.setAlias(getAlias());
		param.setParameterName(name);
		param.arrayMapEventParamName=this.arrayMapEventParamName; 
		param.arrayRealParamName=this.arrayRealParamName;
		param.inArray=this.inArray;
		// Members are copied deeply because initialize(MapEvent) renames them in place. Shared
		// members would let one clone's names leak into another.
		param.myMembers = cloneList(this.myMembers);
		param.structName = this.structName;
		return param;
	}//clone
	
    /**
     * Will return a deep clone of the specified list of parameters. For every parameter its type and position in the list
     * is preserved. For internal use only.
     * @param listParamType The list of parameters to clone.
     * @return The cloned list.
     */
	private List<ParamType> cloneList(List<ParamType> listParamType) {
		// Order is kept, but the copy is an ArrayList while a new instance starts with a
		// LinkedList. Each member is cloned under its own real name.
		List<ParamType> clonedList = new ArrayList<ParamType>();
		for(ParamType paramType : listParamType){
			/** Clone the param. */
			clonedList.add(paramType.clone(paramType.getRealParamName()));
		}
		return clonedList;
	}
}//StructureParamType
