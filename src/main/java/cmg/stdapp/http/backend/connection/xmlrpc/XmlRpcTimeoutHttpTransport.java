/*
 * Sun HTTP transport that reads the client's current reply and connection timeouts and applies
 * them to each URLConnection it opens.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

/**
 * Sun HTTP transport that applies the configured reply and connection timeouts to each connection.
 */
public class XmlRpcTimeoutHttpTransport extends XmlRpcSunHttpTransport {

  public XmlRpcTimeoutHttpTransport(XmlRpcClient pClient) {
    super(pClient);
  }

  @Override
  protected URLConnection newURLConnection(URL pURL) throws IOException {
    // Each timeout is read again from the config on every call, so config changes affect later
    // connections; URLConnection treats 0 as no timeout.
    URLConnection urlConnection = pURL.openConnection();
    urlConnection.setReadTimeout(((XmlRpcClientConfigImpl) getClient().getClientConfig()).getReplyTimeout());
    urlConnection.setConnectTimeout(((XmlRpcClientConfigImpl) getClient().getClientConfig()).getConnectionTimeout());
    return urlConnection;
  }

}
