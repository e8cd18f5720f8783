/*
 * Transport factory that hands out a single timeout-aware transport, created once per client.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactoryImpl;

public class XmlRpcTimeoutHttpTransportFactory extends XmlRpcTransportFactoryImpl {

  /** The instance of our transport. */
  private final XmlRpcTimeoutHttpTransport HTTP_TRANSPORT;

  public XmlRpcTimeoutHttpTransportFactory(XmlRpcClient pClient) {
    super(pClient);
    // This one instance is returned for every request rather than a new transport each time.
    HTTP_TRANSPORT = new XmlRpcTimeoutHttpTransport(pClient);
  }

  /**
   * Returns the shared {@link XmlRpcTimeoutHttpTransport} instance.
   */
  @Override
  public XmlRpcTransport getTransport() {
    return HTTP_TRANSPORT;
  }
}
