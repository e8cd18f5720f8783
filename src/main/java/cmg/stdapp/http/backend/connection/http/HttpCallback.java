/*
 * Callback that receives a successful HTTP response's body, transaction ID, status code and
 * headers.
 */
package cmg.stdapp.http.backend.connection.http;

import cmg.stdapp.http.backend.connection.Callback;

import org.apache.commons.httpclient.Header;

public interface HttpCallback extends Callback {

    public void handleHttpCallback(String response, String transactionId, int httpStatusCode, Header[] headers);

}
