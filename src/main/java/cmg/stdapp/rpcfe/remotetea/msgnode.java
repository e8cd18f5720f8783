package cmg.stdapp.rpcfe.remotetea;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * XDR form of one list node: msg_item followed by next, with no length or tag of its own.
 */
public class msgnode implements XdrAble {
    public msgtype msg_item;
    public GSAmsgPtr next;

	/**
	 * Default constructor.
	 */
	public msgnode() {
		// Both fields start non-null, so a node built this way can be encoded straight away.
		msg_item = new msgtype();
		next = new GSAmsgPtr();
	}

	/**
	 * Constructs this object by decoding it from the given XDR stream.
	 * @param xdr the stream to decode from.
     * @throws OncRpcException in the case of an error.
     * @throws IOException in the case of an IO error.
	 */
    public msgnode(XdrDecodingStream xdr)
	     throws OncRpcException, IOException {

		xdrDecode(xdr);
	}

	/**
	 * Encodes this object into the given XDR stream.
	 * @param xdr the stream to encode into.
     * @throws OncRpcException in the case of an error.
     * @throws IOException in the case of an IO error.
	 */
	public void xdrEncode(XdrEncodingStream xdr)
     throws OncRpcException, IOException {
		msg_item.xdrEncode(xdr);
		next.xdrEncode(xdr);
	}

	/**
	 * Decodes this object from the given XDR stream.
	 * @param xdr the stream to decode from.
     * @throws OncRpcException in the case of an error.
     * @throws IOException in the case of an IO error.
	 */
	public void xdrDecode(XdrDecodingStream xdr)
	     throws OncRpcException, IOException {
		// Decode order must match the order in xdrEncode, msg_item first, or each field would read
		// the other's bytes.
		msg_item = new msgtype(xdr);
		next = new GSAmsgPtr(xdr);
	}
}
