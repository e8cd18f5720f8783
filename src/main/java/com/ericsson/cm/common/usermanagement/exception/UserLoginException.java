package com.ericsson.cm.common.usermanagement.exception;

import javax.security.auth.login.LoginException;

/**
 * Thrown when a user may not log in, with the reason when it is known.
 */
public class UserLoginException extends LoginException {

	private static final long serialVersionUID = 1L;

	/** Why a login was refused. */
	public enum Reason {
		NO_SUCH_USER,
		USER_LOCKED,
		ALREADY_LOGGED_IN,
		PASSWORD_EXPIRED,
		SERVICE_UNAVAILABLE
	}

	private final Reason myReason;

	public UserLoginException(String aMessage, Reason aReason) {
		super(aMessage);
		myReason = aReason;
	}

	public UserLoginException(Reason aReason) {
		this(aReason.name(), aReason);
	}

	public UserLoginException(Throwable aCause, Reason aReason) {
		this(aCause.getMessage(), aReason);
		initCause(aCause);
	}

	public UserLoginException(String aMessage, Throwable aCause) {
		this(aMessage, (Reason) null);
		initCause(aCause);
	}

	public UserLoginException(Throwable aCause) {
		this(aCause.getMessage(), aCause);
	}

	/** Returns the reason of the refusal, or null when it is not known. */
	public Reason getReason() {
		return myReason;
	}
}
