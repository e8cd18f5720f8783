package cmg.stdapp.smpp.exception;

/**
 * To be thrown when there's a problem retrieving the secured header
 */
public class SecuredHeaderNotFoundException extends Exception {

    /**
     * Checked exception, so callers of IEFinder.findIEs must catch or declare it.
     */
    public SecuredHeaderNotFoundException(String s) {
        super(s);
    }

}
