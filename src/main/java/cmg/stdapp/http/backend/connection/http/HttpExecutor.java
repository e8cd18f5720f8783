/*
 * Executor for HTTP calls that passes its setup straight to Executor and narrows the callback to
 * HttpCallback, so HttpConnection can report body, status and headers.
 */
package cmg.stdapp.http.backend.connection.http;

import cmg.stdapp.http.backend.connection.Executor;
import cmg.stdapp.http.backend.connection.Preparable;

import java.util.logging.Logger;

public class HttpExecutor extends Executor {

    public HttpExecutor(Logger aLogger, Preparable aPreparable,
                        String aTransactionFQId, long aTimeoutTime) throws Exception {
        super(aLogger, aPreparable, aTransactionFQId, aTimeoutTime);
    }

    @Override
    public HttpCallback getCallback() {
        return (HttpCallback) myCallback;
    }
}
