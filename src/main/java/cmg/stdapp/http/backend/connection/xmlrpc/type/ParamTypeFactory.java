/*
 * Builds parameter type handlers from specification Params by mapping the type name to a handler
 * class and calling its constructor reflectively. Both create and createArray then run a shared
 * setup step. Array and structure handlers are checked against their parent names to catch a
 * structure that contains itself, and are then given the parent list. Only after that is the
 * handler's own setup called with the member mapping and the alias. Any failure other than a loop
 * is wrapped as an ActivitySetupException.
 */
package cmg.stdapp.http.backend.connection.xmlrpc.type;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.backend.xmlrpc_specification.Param;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ParamTypeFactory {

	/**
	 * Several names map to the same class, such as integer, int and i4; names are matched exactly,
	 * including case.
	 */
	public static enum Type {
		INTEGER( "integer", IntegerParamType.class ),
		INT( "int", IntegerParamType.class ), // Same as integer
		I4( "i4", IntegerParamType.class ), // Same as integer
		BOOLEAN( "boolean", BooleanParamType.class ),
		STRING( "string", StringParamType.class ),
		DATE_TIME_ISO( "dateTime.iso8601", DateTimeParamType.class ),
		DATE_TIME( "dateTime", DateTimeParamType.class ),
		DATE( "date", DateTimeParamType.class ),
		BASE_64( "base64", Base64ParamType.class ),
		DOUBLE( "double", DoubleParamType.class ),
		UNSPEC( "unspec", UnspecParamType.class ),
		UNSPECIFIED( "unspecified", UnspecParamType.class ),

		STRUCTURE( "structure", StructureParamType.class ),
		ARRAY( "array", ArrayParamType.class );

		private String myName;
		private Class<ParamType> myClass;
		/**
		 * Filled once when the enum loads, keyed by each constant's name.
		 */
		private static final Map<String, Type> lookup;
		static {
			lookup = new HashMap<String, Type>( );

			for ( Type theType : EnumSet.allOf( Type.class ) ) {
				lookup.put( theType.getName( ), theType );
			}
		}

		private Type( String aName, Class theImplementingClass ) {
			myName = aName;
			myClass = theImplementingClass;
		}

		public String getName() {
			return myName;
		}

		@Override
		public String toString() {
			return myName;
		}

		public Class<ParamType> getParamTypeClass() {
			return myClass;
		}

		/**
		 * Each name is stored at its constant's ordinal, so the array follows declaration order,
		 * starting with integer.
		 */
		public static String[] getNames() {
			final String[] theNames = new String[values( ).length];
			for ( final Type theEnum : values( ) ) {
				theNames[theEnum.ordinal( )] = theEnum.myName;
			}
			return theNames;
		}

		/**
		 * An unknown name throws NullPointerException; create and createArray catch it and rethrow
		 * it as ActivitySetupException.
		 */
		public static Type lookup( final String aString ) {
			if ( lookup.containsKey( aString ) ) {
				return lookup.get( aString );
			} else {
				throw new NullPointerException( aString + " is not a valid Type name." );
			}
		}
	}

	/**
	 * The handler class needs a public constructor taking Param and Logger. ArrayParamType has
	 * none, so arrays must go through createArray. Constructor and setup failures are wrapped,
	 * except StructureLoopException, which passes through unchanged.
	 */
	public static ParamType create( Param param, Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> structParam, String alias, ArrayList<String> aParentsNameList, Logger logger ) throws StructureLoopException, ActivitySetupException {
		try {
			final Constructor theConstructor = Type.lookup( param.getType( ) ).getParamTypeClass( ).getConstructor( new Class[] { Param.class, Logger.class } );

			final ParamType paramType = ( ParamType )theConstructor.newInstance( param, logger );
			setup( structParam, alias, aParentsNameList, paramType );
			return paramType;
		} catch ( StructureLoopException sle ) {
			throw sle;
		} catch ( final Exception e ) {
			throw new ActivitySetupException( e );
		}
	}

	public static ParamType createArray( Param param, Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> structParam, String elementName, BigInteger counterStart, String alias, ArrayList<String> aParentsNameList, Logger logger ) throws StructureLoopException, ActivitySetupException {
		try {
			// The array class is found by its fixed name and built with the element name and
			// counter start, either of which may be null.
			final Constructor theConstructor = Type.lookup( "array" ).getParamTypeClass( ).getConstructor( new Class[] { Param.class, String.class, BigInteger.class, Logger.class } );
			final ParamType paramType = ( ParamType )theConstructor.newInstance( param, elementName, counterStart, logger );
			setup( structParam, alias, aParentsNameList, paramType );
			return paramType;
		} catch ( StructureLoopException sle ) {
			throw sle;
		} catch ( final Exception e ) {
			throw new ActivitySetupException( e );
		}
	}

	/**
	 * Order matters: the parent list is attached before the handler's own setup, because
	 * ArrayParamType.setup builds its element type from that list. The list object itself is
	 * attached, not a copy.
	 */
	private static void setup( Map<String, List<HttpXmlRpcSpecificationFactory.ParamBondedToMember>> structParam, String alias, ArrayList<String> aParentsNameList, ParamType paramType ) throws StructureLoopException, ActivitySetupException {
		if( ( paramType instanceof StructureParamType ) || ( paramType instanceof ArrayParamType ) ) {
			if( searchForLoops( aParentsNameList, paramType ) ) {
				throw new StructureLoopException( paramType.getRealParamName( ) );
			} else {
				paramType.addParents( aParentsNameList );
			}
		}
		paramType.setup( structParam, alias );
	}

	/**
	 * Example: with parents order and item, a handler whose real name is order is reported as a
	 * loop. Only the real name is compared, never the alias.
	 */
	private static boolean searchForLoops( ArrayList<String> parents, ParamType paramType ) throws StructureLoopException {
		if( parents.contains( paramType.getRealParamName( ) ) ) {
			return true;
		}
		return false;
	}

}
