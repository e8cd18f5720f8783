/*
 * Exception built on CMGException that carries a message, a cause, or both; given only a cause,
 * the cause's toString text becomes the message.
 */
package cmg.services;

import com.ericsson.cm.common.util.CMGException;

public class PortException extends CMGException {
	private static final long serialVersionUID = 8454520323794719104L;
	public PortException(String aMessage) {
        super(aMessage);
    }

    public PortException(Exception e) {
        super(e.toString(), e);
    }
    
    public PortException(String message, Exception e) {
    	super(message, e);
    }
}
