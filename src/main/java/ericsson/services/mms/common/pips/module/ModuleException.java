package ericsson.services.mms.common.pips.module;

import ericsson.services.mms.common.pips.exceptions.PipsException;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Module risen exception class.
 * 
 *
 */
public class ModuleException extends PipsException {

	private static final long serialVersionUID = 8099231110179554564L;

	/**
	 * Null unless set through the two-argument constructor or setPipsResult, so callers of
	 * getPipsResult must handle null.
	 */
	private PipsResult pipsResult = null;

	/**
	 * Create the exception.
	 * 
	 * @param message
	 *            exception message
	 */
	public ModuleException(final String message) {
		// As a PipsException subclass it can be thrown from the ChargingService methods without
		// changing their throws clauses.
		super(message);
	}
	
	/**
	 * Create the exception.
	 * 
	 * @param pipsResult
	 *            PipsResult instance
	 * @param message
	 *            exception message
	 */
	public ModuleException(final PipsResult pipsResult, final String message) {
		super(message);
		this.pipsResult = pipsResult;
	}

	/**
	 * Set exception PipsResult instance
	 * 
	 * @param thePipsResult
	 *            PipsResult instance
	 */
	public void setPipsResult(final PipsResult thePipsResult) {
		pipsResult = thePipsResult;
	}
	
	/**
	 * Get exception PipsResult instance 
	 * 
	 * @return PipsResult instance
	 */
	public PipsResult getPipsResult() {
		return pipsResult;
	}
}
