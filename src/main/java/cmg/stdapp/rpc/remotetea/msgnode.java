package cmg.stdapp.rpc.remotetea;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * The <code>msgnode</code> class represents a node in a linked RPC message.
 */

public class msgnode implements org.acplt.oncrpc.XdrAble   {

  /**
   * Holds value of property item.
   */
  public msgtype msg_item;

  /**
   * Holds value of property next.
   */
  public GSAmsgPtr next;

  /**
   * Creates a new instance of msgnode
   */
  public msgnode() {
    // Both fields start as fresh objects, never null, so xdrEncode can call them on a node that
    // was never decoded.
    msg_item = new msgtype (  );
    next = new GSAmsgPtr (  );
  }

  /**
   * Creates a new instance of msgnode with initialized XDR stream
   * @param xdr XDR stream used to create a msgnode
   * @exception OncRpcException if a serialization error occurs
   * @exception IOException if an I/O error occurs
   */
  public msgnode(org.acplt.oncrpc.XdrDecodingStream xdr) throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    // The default constructor runs first; xdrDecode then replaces both fields with decoded
    // objects.
    this (  );
    xdrDecode ( xdr );
  }

  /**
   * Serialize object to XDR stream
   * @param xdr the XDR stream to write to
   * @exception OncRpcException if a serialization error occurs
   * @exception IOException if an I/O error occurs
   */
  @Override
  public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr) throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    // The item is written before the next pointer, and xdrDecode reads in the same order; changing
    // one side alone breaks the wire format.
    msg_item . xdrEncode ( xdr );
    next . xdrEncode ( xdr );
  }

  /**
   * Deserialize object from XDR stream
   * @param xdr the XDR stream to read from
   * @exception OncRpcException if a serialization error occurs
   * @exception IOException if an I/O error occurs
   */
  @Override
  public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr) throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    msg_item = new msgtype (xdr);
    next = new GSAmsgPtr (xdr);
  }

}
