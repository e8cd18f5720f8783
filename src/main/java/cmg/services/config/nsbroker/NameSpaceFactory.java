package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;

/**
 * The factory for the creation of the different types of NameSpaceHandlers.
 * You should never instantiate the below NameSpaceHandler types directly,
 * thei should be manufactured via this factory class. Please check the 
 * documentation of the different methods to see how to manufacture a
 * NameSpaceHandler.
 */
public class NameSpaceFactory {

	/**
	 * One instance is shared by every broker, so setReadOnly(false) on it would affect all of
	 * them.
	 */
	private static SystemPropertyNameSpace systemNameSpace = null;
  
	/**
	 * Only the static factory methods are meant to be used, so no instances are created.
	 */
	private NameSpaceFactory() {
		;
	}

	/**
	 * Constructs a Parameter namespace handler. The created object allows 
	 * the handled namespace parameters to be modified, added and removed. 
	 * However, it is possible to set this namespace to read only. Default is
	 * read-write.
	 * 
	 * @param nameSpace the name of the name space that this namespace handler 
	 *        will handler, i.e. "Propery".
	 * 
	 * @return the created NameSpaceHandler to attach to a NameSpaceService.
	 * 
	 * @see NameSpaceHandler#setReadOnly(boolean)
	 */
	public static NameSpaceHandler createConfigurationHandler(String nameSpace) {
		// Returns a new handler on every call. It stays read-write until the caller locks it.
		NameSpaceHandler handler = new ConfigurationNameSpace(nameSpace);
		handler.setFaultHandler(new FaultReceiverImpl());
		return handler;
	}

	/**
	 * Returns the shared read-only namespace handler for the system properties,
	 * creating it on first use.
	 * 
	 * @return the NameSpaceHandler that is only occupied with the system properties.
	 */
	public static synchronized NameSpaceHandler createSystemPropertyHandler() {		
      // synchronized ensures that concurrent first calls create a single instance. The handler is
      // locked before it is returned, so no caller sees it writable.
      if ( systemNameSpace == null ) {
      	systemNameSpace =  new SystemPropertyNameSpace();
      	systemNameSpace.setFaultHandler(new FaultReceiverImpl());
      	systemNameSpace.setReadOnly(true);
      }

      return systemNameSpace;
	} 
}
