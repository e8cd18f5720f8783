/*
 * Base for GTP request types: it holds the request name and logger given at construction and
 * leaves instance creation and both validation steps to subclasses. It also offers printList,
 * which logs an element list at FINER.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.gtpattributes.GTPElement;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.List;
import java.util.logging.Logger;

public abstract class AbstractGTPRequest implements GTPRequest {
	protected final String requestName;
	protected Logger myLogger;

	public AbstractGTPRequest(String requestName, Logger logger) {
		this.requestName = requestName;
		this.myLogger = logger;

	}

	/**
	 * Returns the name of the Request Type
	 * */
	@Override

	public String getName() {
		return requestName;
	}

	@Override
	public abstract GTPRequest getInstance(byte[] input) throws GTPValidationException;

	protected abstract void validateResponse() throws GTPValidationException, IllegalTypeFormatException;

	protected abstract void validateRequest() throws GTPValidationException, IllegalTypeFormatException;

	/**
	 * Builds a throwaway map event keyed by attribute name, so a repeated name keeps only its last
	 * value, and logs it at FINER after prefix s. The map is built even when FINER is off, so
	 * callers check isLoggable first.
	 */
	protected void printList(String s, List<GTPElement> itList) throws IllegalTypeFormatException {
		MapEvent map = MapEventFactory.createDummyMapEvent();
		for (GTPElement current : itList) {
			map.put(current.getAttribute().getName(), current.getIntValue());
		}
		myLogger.finer(s + map.toString());
	}

}
