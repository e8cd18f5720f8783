/*
 * Checked exception that RateService.rate declares for rating failures, created with or without a
 * message.
 */
package ericsson.services.mms.common.rate;

public class RateException extends Exception {

    private static final long serialVersionUID = -3708198592411863634L;

    public RateException() {
        super();
    }

    public RateException(String message) {
        super(message);
    }

}
