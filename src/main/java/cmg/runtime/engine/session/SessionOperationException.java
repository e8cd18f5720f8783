package cmg.runtime.engine.session;

/**
 * Thrown to indicate the problems that appear when performing an operation on a session.
 */
public class SessionOperationException extends Throwable {

    /**
     * This class extends Throwable rather than Exception. It is still checked, but a catch
     * (Exception e) block does not catch it, so handlers must name it or Throwable.
     */
    private static final long serialVersionUID = -4788641558289816459L;

    /**
     * Constructs an <code>SessionOperationException</code> with the specified detail message.
     * The error message string <code>info</code> can later be retrieved by the
     * <code>{@link java.lang.Throwable#getMessage}</code> method of class <code>java.lang.Throwable</code>.
     *
     * @param info  the detail message.
     */
    public SessionOperationException(String info) {
        super(info);
    }

    /**
     * Constructs a new exception with the specified cause and a detail message
     * of <code>(cause==null ? null : cause.toString())</code> (which typically
     * contains the class and detail message of cause). This constructor is useful for
     * exceptions that are little more than wrappers for other throwables.
     *
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public SessionOperationException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * Note that the detail message associated with cause is not automatically incorporated
     * into this exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public SessionOperationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
