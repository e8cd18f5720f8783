package cmg.stdapp.http.backend.connection.xmlrpc;

import cmg.stdapp.http.backend.connection.Callback;

import org.apache.xmlrpc.client.AsyncCallback;

/**
 * Takes the result or the error of an XML-RPC call back to the activity that made it.
 */
public interface XmlRpcCallback extends Callback, AsyncCallback {
}
