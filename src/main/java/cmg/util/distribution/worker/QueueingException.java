/*
 * A checked exception that signals a record could not be queued, optionally carrying a message and
 * the underlying cause.
 */
package cmg.util.distribution.worker;

public class QueueingException extends Exception {

    private static final long serialVersionUID = -3880769984374888391L;

    public QueueingException() {
        super();
    }
    public QueueingException(String message){
        super(message);
    }
    public QueueingException(Throwable e){
        super(e);
    }
    public QueueingException(Throwable e, String message){
        super(message, e);
    }
}
