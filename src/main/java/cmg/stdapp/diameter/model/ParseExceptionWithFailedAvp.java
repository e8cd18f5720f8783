package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/**
 * Exception thrown directly within a <code>com.ericsson.pps.diameter.rfcapi.base.Avp</code> callback 
 * to return an <code>Avp</code> (typically original AVP) to include in a
 * <code>com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.FailedAvp</code>,
 * besides the result-code to return in the <code>com.ericsson.pps.diameter.rfcapi.base.avp.ResultCode</code> AVP.
 */
public class ParseExceptionWithFailedAvp extends ParseException {
	private static final long serialVersionUID = -5125615960840688194L;

	private final Avp m_failedAvp;
	
	private final int m_resultCode;

	/**
	 * Unlike the other constructors, a null failedAvp raises IllegalStateException here, not
	 * NullPointerException.
	 */
	public ParseExceptionWithFailedAvp(Avp failedAvp, int resultCode, String message) throws ModelException {
		super(message);
		if (failedAvp == null) {
			throw new IllegalStateException("Failed-AVP must not be empty");
		}
		// Only 5000 to 5999 is accepted: 5009 and 5014 pass, while 4999 and 6000 raise
		// IllegalArgumentException.
		if (resultCode < 5000 || 6000 <= resultCode) {
			throw new IllegalArgumentException("Result-Code must be a permanent Failure code 5xxx");
		}
		m_failedAvp = failedAvp;
		m_resultCode = resultCode;
	}

	/**
	 * Constructs an exception.
	 * 
	 * @param failedAvp
	 *            Failing <code>Avp</code>
	 * @param resultCode
	 *            Result-Code
	 * @param cause
	 *            Cause Exception
	 */
	public ParseExceptionWithFailedAvp(Avp failedAvp, int resultCode,
			Throwable cause) {
		// Java requires the super call first, so the checks below run after the exception object
		// is built.
		super(cause);
		if (failedAvp == null) {
			throw new NullPointerException("failedAvp is null");
		}
		if (resultCode < 5000 || 6000 <= resultCode) {
			throw new IllegalArgumentException(
					"Result-Code must be a permanent Failure code 5xxx");
		}
		m_failedAvp = failedAvp;
		m_resultCode = resultCode;
	}

	/**
	 * Constructs an exception.
	 *
	 * @param failedAvp
	 *            Failing <code>Avp</code>
	 * @param resultCode
	 *            Result-Code
	 * @param message
	 *            Textual cause
	 * @param cause
	 *            Wrapped Exception
	 */
	public ParseExceptionWithFailedAvp(Avp failedAvp, int resultCode,
			String message, Throwable cause) {
		// Same checks as above; both message and cause are kept.
		super(message, cause);
		if (failedAvp == null) {
			throw new NullPointerException("failedAvp is null");
		}
		if (resultCode < 5000 || 6000 <= resultCode) {
			throw new IllegalArgumentException(
					"Result-Code must be a permanent Failure code 5xxx");
		}
		m_failedAvp = failedAvp;
		m_resultCode = resultCode;
	}

	/**
	 * Returns the failed <code>Avp</code>.
	 *
	 * @return <code>Avp</code>
	 */
	public Avp getFailedAvp() {
		return m_failedAvp;
	}

	/**
	 * Returns the Result-Code.
	 *
	 * @return Result-Code
	 */
	public int getResultCode() {
		return m_resultCode;
	}
}
