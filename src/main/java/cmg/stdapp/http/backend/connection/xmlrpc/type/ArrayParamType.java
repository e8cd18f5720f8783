/*
 * Maps an array parameter onto map-event entries whose names carry an element name and a running
 * index, and builds the element type that handles each entry. setup must run before initialize or
 * clone, because it creates the element type and stores the mapping that clone reuses. Reading
 * from a map event walks indexes upward from the counter start and stops at the first index with
 * no matching entry. Structure elements are matched by key prefix, and every other element type by
 * one exact key.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArrayParamType extends ParamType {

	/**
	 * Element name used inside indexed keys; it falls back to the parameter name when none is
	 * given.
	 */
	private String myElementName;
	/**
	 * First index; init always stores a BigInteger here, which the casts in initialize and clone
	 * rely on.
	 */
	private Number myCounterStart;
	/**
	 * Element type, created in setup from the same Param that describes the array.
	 */
	private ParamType myParamType;
	private Param myParam;
	/**
	 * Mapping kept from setup so that clone can build a fresh element type for each copy.
	 */
	private Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> mapParamMappedToMember;

	public void setMyParamType( ParamType myParamType ) {
		this.myParamType = myParamType;
	}

	public ArrayParamType( Param aParam, String elementName, BigInteger counterStart, Logger logger ) {
		super( aParam, logger );
		init( elementName, counterStart );
		myParam = aParam;
	}

	/**
	 * At construction no alias is set yet, so the fallback name is the plain parameter name. A
	 * null counter start becomes zero.
	 */
	private void init( String elementName, BigInteger counterStart ) {
		if ( null == elementName || "".equals( elementName ) ) {
			myElementName = super.getParamName();
		} else {
			myElementName = elementName;
		}
		myCounterStart = ( null == counterStart ) ? BigInteger.ZERO : counterStart;
	}

	@Override
	public Object initialize( Object parameterValue ) {

		// For an array input, one cloned element type is produced per entry, named by
		// getElementAndIndex; any other value is handed to the element type as a single value.
		if ( parameterValue instanceof Object[] ) {
			int numberObjects = ( ( Object[] )parameterValue ).length;
			List<ParamType> paramType = new ArrayList<ParamType>( numberObjects );
			int counter = ( ( BigInteger )myCounterStart ).intValue();
			for ( int i = 0; i < numberObjects; i++ ) {

				String newName = getElementAndIndex( i );
				paramType.add( myParamType.clone( newName ) );
				counter++;
			}
			return paramType;
		}
		return myParamType.initialize( parameterValue );
	}

	@Override
	public Object initialize( MapEvent theMapEvent ) {
		// Example with map-event name items, element name item and counter start 0: items_item_0
		// and items_item_1 are read, and if items_item_2 is missing the result holds two elements.
		// When even the first index is missing the result is an empty array, not null.
		int theCounter = myCounterStart.intValue();
		ArrayList<Object> list = new ArrayList<Object>();
		Object value;
		// Both prefixes end with an underscore so the index can be appended directly, as in
		// items_item_.
		String mapEventParameterName = createParameterName( getMapEventParamName() );
		String realParameterName = createParameterName( getRealParamName() );
		if ( myParamType instanceof StructureParamType ) {
			value = getStructureValue( theMapEvent, theCounter, mapEventParameterName, realParameterName );
		} else {
			value = getValue( theMapEvent, theCounter, mapEventParameterName );
		}

		// collect consecutive indexed elements until the first missing one
		while ( value != null ) {

			list.add( value );
			theCounter++;

			if ( myParamType instanceof StructureParamType ) {
				value = getStructureValue( theMapEvent, theCounter, mapEventParameterName, realParameterName );
			} else {
				value = getValue( theMapEvent, theCounter, mapEventParameterName );
			}
		}
		return list.toArray();
	}

	private String createParameterName( String parameterName ) {
		StringBuilder builder = new StringBuilder( parameterName );
		builder.append( "_" );
		builder.append( myElementName );
		builder.append( "_" );
		String mapEventParameterName = builder.toString( );
		return mapEventParameterName;
	}

	/**
	 * A null entry for this index ends the walk in initialize; a present entry goes through this
	 * type's own initialize(Object), which hands non-array values to the element type.
	 */
	private Object getValue( MapEvent theMapEvent, int theCounter, String parameterName ) {
		Object parameterValue = theMapEvent.getParameter( parameterName + theCounter );
		Object value;
		if ( null != parameterValue ) {
			value = initialize( parameterValue );
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * A structure element has no single key, so it counts as present when any key starts with the
	 * indexed prefix, such as items_item_0_. The structure element type is then pointed at that
	 * prefix and at the matching prefix built from the real name before it reads the event. The
	 * same element type object is reused for every index.
	 */
	private Object getStructureValue( MapEvent theMapEvent, int theCounter, String mapEventParameterName, String realParameterName ) {
		String mapEventArrayParameterName = new StringBuilder( mapEventParameterName ).append( theCounter ).append( "_" ).toString( );
		Set<String> keySet = theMapEvent.getParameterContainer( ).keySet( );
		boolean found = false;
		for ( String keyName : keySet ) {
			if ( keyName.startsWith( mapEventArrayParameterName ) ) {
				found = true;
				break;
			}
		}

		Object value;
		if ( found ) {
			String realArrayParameterName = new StringBuilder( realParameterName ).append( theCounter ).append( "_" ).toString( );
			( ( StructureParamType )myParamType ).setArraySettings( mapEventArrayParameterName, realArrayParameterName );
			value = ( ( StructureParamType )myParamType ).initialize( theMapEvent );
		} else {
			value = null;
		}
		return value;
	}

	@Override
	public void setup( Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> paramMappedToMember, String alias ) throws StructureLoopException, ActivitySetupException {
		// The alias is set first; the element type is then built with no alias and with this
		// array's parent list, so a reference back to a parent raises StructureLoopException here.
		super.setup( paramMappedToMember, alias );
		myParamType = ParamTypeFactory.create( myParam, paramMappedToMember, null, myParentsNames, getLogger() );

		mapParamMappedToMember = paramMappedToMember;
	}

	/**
	 * A failure to build the clone's element type is logged, and the clone is still returned
	 * without an element type.
	 */
	@Override
	public ParamType clone( String cloneName ) {

		ArrayParamType clone = new ArrayParamType( myParam, myElementName, ( BigInteger )myCounterStart, getLogger() );
		clone.setAlias( getAlias() );
		clone.setParameterName( cloneName );
		clone.setMapEventParameterName( getMapEventParamName( ) );
		try {
			clone.setMyParamType( ParamTypeFactory.create( myParam, mapParamMappedToMember, null, myParentsNames, getLogger() ) );
		} catch ( StructureLoopException e ) {
			getLogger().log( Level.SEVERE, "Error while cloning ArrayParamType:Not able to set paramType", e );
		} catch ( ActivitySetupException e ) {
			getLogger().log( Level.SEVERE, "Error while cloning ArrayParamType:Not able to set paramType", e );
		}

		return clone;
	}

	/**
	 * Example: map-event name items, element name item, counter start 1 and index 2 give
	 * items_item_3.
	 */
	public String getElementAndIndex( int index ) {
		return new StringBuilder( getMapEventParamName( ) ).append( "_" ).append( myElementName ).append( "_" ).append( myCounterStart.intValue( ) + index ).toString( );
	}

}
