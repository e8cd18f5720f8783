package cmg.stdapp.http.backend.connection.xmlrpc;

import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcCommonsTransport;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.apache.xmlrpc.client.XmlRpcTransport;

/**
 * Commons HttpClient transport that also sends the HTTP headers an HttpXmlRpcRequest carries:
 * its header parameters (HttpExtraParam of the map event) replace a header of the same name, and
 * its headers are sent with every value.
 */
public class ExtendedXmlRpcCommonsTransportFactory extends XmlRpcCommonsTransportFactory {

	public ExtendedXmlRpcCommonsTransportFactory(XmlRpcClient aClient) {
		super(aClient);
	}

	@Override
	public XmlRpcTransport getTransport() {
		return new XmlRpcCommonsTransport(this) {
			@Override
			protected void initHttpHeaders(XmlRpcRequest aRequest) throws XmlRpcClientException {
				super.initHttpHeaders(aRequest);
				if (aRequest instanceof HttpXmlRpcRequest) {
					HttpXmlRpcRequest theRequest = (HttpXmlRpcRequest) aRequest;
					if (theRequest.getHeaderParameters() != null) {
						for (Map.Entry<String, String> theEntry : theRequest.getHeaderParameters().entrySet()) {
							method.setRequestHeader(theEntry.getKey(), theEntry.getValue());
						}
					}
					if (theRequest.getHeaders() != null) {
						for (Map.Entry<String, List<String>> theEntry : theRequest.getHeaders().entrySet()) {
							boolean isFirst = true;
							for (String theValue : theEntry.getValue()) {
								if (isFirst) {
									method.setRequestHeader(theEntry.getKey(), theValue);
									isFirst = false;
								} else {
									method.addRequestHeader(theEntry.getKey(), theValue);
								}
							}
						}
					}
				}
			}
		};
	}
}
