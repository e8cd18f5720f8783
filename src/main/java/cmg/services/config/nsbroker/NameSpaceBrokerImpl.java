package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the NameSpaceBroker. Its main purpose is to redirect the parameter
 * requests to the right NameSpaceHandler. A parameter is usually defined like this:
 * <code>nameSpace1.member2.parameter5</code>. The parameter can also reside at root level:
 * <code>root_param</code> or manage it self: <code>manual/mylist(4)</code> depending on
 * how the NameSpaceHandler handles it's parameters.
 */
public class NameSpaceBrokerImpl implements NameSpaceBroker {

	/**
	 * Contains all the current NameSpaceHandlers.
	 */
	private final Map<String, NameSpaceHandler> nsHandlers;
	
	/**
	 * Constructor.
	 */
	public NameSpaceBrokerImpl() {
		nsHandlers = new HashMap<String, NameSpaceHandler>();
	}
	
	/**
	 * Adds a NameSpaceHandler to the broker. The NameSpaceHandler to be added must be 
	 * unique, i.e one NameSpaceHnadlers per namespace. 
	 * 
	 * @param nsHandler the NameSpaceHandler to be added to the broker. @throws IllegalArgumentException 
	 * if the NameSpaceHandler instance or/and its name sapce is/are null or empty or already has its 
	 * name sape handles by other NameSaoec broker.
	 */
	public void addNameSpaceHandler(NameSpaceHandler nsHandler) throws IllegalArgumentException {
		// Duplicates are refused here. Use updateNameSpacehandler to replace an existing handler.
		if ( nsHandler == null ) {
			throw new IllegalArgumentException("The NameSpaceHandler cannot be null.");
		}

		String nameSpace = nsHandler.getNameSpace();
		if ( ( nameSpace == null ) || "".equals(nameSpace) ) {
			throw new IllegalArgumentException("The NameSpaceHandler cannot handle empty namespace.");
		}
		
		if ( nsHandlers.containsKey(nameSpace) ) {
			throw new IllegalArgumentException("NameSpaceHandler for namespace " + nameSpace + " is already registred.");
		}
		
		nsHandlers.put(nameSpace, nsHandler);
	}
	
	/**
	 * Remove the namespace handler whose namespace is equals to <code>nameSpace</code> param.
	 * 
	 * @param nameSpace name to of the Name Sapce Handler to remove.
	 */
	public void removeNameSpaceHandler(String nameSpace) {
		// An unknown name space is ignored.
		nsHandlers.remove(nameSpace);
	}
	
	/**
	 * Attempts to locate the right NameSpaceHandler for the supplied namespace.
	 * 
	 * @param nameSpace the namespace for which to find the handler.
	 * 
	 * @return The found handler the full namespace or <code>null</code> if no handler was found.
	 */
	public NameSpaceHandler locateNameSpace(String nameSpace) {
		// e.g. "Server.java.version" locates the "Server" handler. A key matching no registered
		// name space gives null.
		String[] path = split(nameSpace);
		return ( path[0] == null ) ? null : nsHandlers.get(path[0]);
	}
	
	/**
	 * Split the provided key into the name space of a registered NameSpaceHandler
	 * and the remaining parameter part. The key matches a name space if it equals
	 * the name space or starts with the name space followed by a '.'.
	 * For example, with a registered name space "component1", split("component1.parameters")
	 * will return
	 * <br> array[0] == "component1" and
	 * <br> array[1] == "parameters"
	 * 
	 * @param key the "path" for a specific value.
	 * 
	 * @return an array of two element containing both essential parts of the "namespace".
	 *         This method allways returns two elements, even if the namespace does not 
	 *         exist in the namespace. Check for <code>null</code> to fincd out.
	 */
	public final String[] split(String key) {
		
		// Both slots stay null when no name space matches, so callers always get a two-element
		// array.
		String[] retVal = new String[]{null, null};
		
		if ( key == null ) {
			return retVal;
		}
		
		// Process all the NameSpaceHanlders and try to locat
		// the one that will handler the key. 
		for ( Map.Entry<String, NameSpaceHandler> entry: nsHandlers.entrySet() ) {
			String nameSpace = entry.getKey();
			
			// Only start validation if the name of the "Client part" matches the nameSpace.
			if ( !key.startsWith(nameSpace) ) {
				continue;
			}
			
			if ( key.length() == nameSpace.length() ) {
				retVal[0] = nameSpace;
				break;
			}
			else if ( key.length() > nameSpace.length() ) {
				// The dot check keeps "Configuration.x" from matching "Config", because the
				// character after the prefix is 'u'.
				if ( key.charAt(nameSpace.length()) == '.' ) {
					retVal[0] = nameSpace;
					// e.g. "Config.a.b" yields "Config" and "a.b". Only the matching name space is
					// cut off.
					retVal[1] = key.substring(nameSpace.length()+1);
					
					// A trailing dot, as in "Config.", gives a null parameter rather than "".
					retVal[1] = "".equals(retVal[1]) ? null : retVal[1]; 
					break;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * The handler receives the parameter without the name space prefix, e.g. get("Config.State")
	 * asks the Config handler for "State".
	 */
	public Object get(String parameter) {
		String[] path = split(parameter);
		return get(path[0], path[1]);
	}

	public Object get(String nameSpace, String parameter) {
		if ( nameSpace != null ) {
			NameSpaceHandler handler = nsHandlers.get(nameSpace);
			// A bare name space such as get("Config") yields null, not the handler.
			return ( ( parameter == null ) || ( handler == null ) ) ? null : handler.get(parameter);
		}
		else {
			return null;
		}
	}

	/**
	 * Unlike addNameSpaceHandler, an existing handler for the same name space is replaced without
	 * error.
	 */
	public void updateNameSpacehandler(NameSpaceHandler newNSHandler) {
		if ( newNSHandler == null ) {
			throw new IllegalArgumentException("The NameSpaceHandler cannot be null.");
		}

		String nameSpace = newNSHandler.getNameSpace();
		if ( ( nameSpace == null ) || "".equals(nameSpace) ) {
			throw new IllegalArgumentException("The NameSpaceHandler cannot handle empty namespace.");
		}
		
		nsHandlers.put(nameSpace, newNSHandler);
	}

}
