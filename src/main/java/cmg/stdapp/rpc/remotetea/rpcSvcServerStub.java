package cmg.stdapp.rpc.remotetea;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrVoid;

/**
 * Class <code>rpcSvcServerStub</code> encapsulates on server RPC endpoint
 * which handles the following ONC RPC program:
 * <pre>
 * program rpcSvc {
 *        version version1 {
 *                GSAmsgPtr send_gsa_msg(GSAmsgPtr) = 1;
 *        } = 1;
 * } = 536871424;
 * </pre>
 */
public abstract class rpcSvcServerStub extends org.acplt.oncrpc.server.OncRpcServerStub implements org.acplt.oncrpc.server.OncRpcDispatchable   {

  /**
   * Creates a new RPC server endpoint. The server will listen on both
   * the TCP and UDP ONC RPC transports. The actual port number used
   * will be selected by the port mapper.
   * @exception OncRpcException if an ONC/RPC error has been detected
   * @exception IOException if an I/O error has been detected
   * @see org.acplt.oncrpc.apps.jportmap.jportmap
   */
  public rpcSvcServerStub ()
         throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    // Port 0 leaves the port choice to the port mapper, as described above.
    this ( null , 0 );
  }

  /**
   * Creates a new RPC server endpoint. The server will listen on both
   * the TCP and UDP ONC RPC transports.
   * @param port UDP and TCP port number used by server, if port equals 0,
   * the port used is selected by the port mapper
   * @exception OncRpcException if an ONC/RPC error has been detected
   * @exception IOException if an I/O error has been detected
   * @see org.acplt.oncrpc.apps.jportmap.jportmap
   */
  public rpcSvcServerStub ( int port )
         throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    this ( null , port );
  }

  /**
   * Creates a new RPC server endpoint. The server will listen on both
   * the TCP and UDP ONC RPC transports.
   * @param bindAddr Internet address to which server will bind
   * @param port UDP and TCP port number used by server, if port equals 0,
   * the port used is selected by the port mapper
   * @exception OncRpcException if an ONC/RPC error has been detected
   * @exception IOException if an I/O error has been detected
   * @see org.acplt.oncrpc.apps.jportmap.jportmap
   */
  public rpcSvcServerStub ( java.net.InetAddress bindAddr, int port )
         throws org.acplt.oncrpc.OncRpcException, java.io.IOException {
    // Program 536871424 version 1 must match the program definition above; dispatchOncRpcCall only
    // serves version 1.
    info = new org.acplt.oncrpc.server.OncRpcServerTransportRegistrationInfo [] {
      new org.acplt.oncrpc.server.OncRpcServerTransportRegistrationInfo ( 536871424 , 1 ) };
    // Both transports share this dispatcher, bind address, port and registration info, and each
    // gets the same 32768 size argument.
    transports = new org.acplt.oncrpc.server.OncRpcServerTransport [] {
      new org.acplt.oncrpc.server.OncRpcUdpServerTransport ( this, bindAddr, port,
                                                             info, 32768 ),
      new org.acplt.oncrpc.server.OncRpcTcpServerTransport ( this, bindAddr, port,
                                                             info, 32768 ) };
  }

  /**
   * Dispatch incoming ONC RPC call to appropriate process stub.
   * Implementation helper, may be safely ignored by clients.
   * @param call information about incoming ONC RPC call
   * @exception OncRpcException if an ONC/RPC error occurs
   * @exception IOException if an I/O error occurs
   */
  @Override
  public void dispatchOncRpcCall ( org.acplt.oncrpc.server.OncRpcCallInformation call,
                                   int program,
                                   int version,
                                   int procedure )
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException {

    // Only the version is checked here; any other version gets a program-unavailable reply.
    if (version==1) {
      switch ( procedure ) {
        // Procedure 0 is the ONC RPC null procedure: the empty argument is decoded and echoed
        // back, so clients can ping the server.
        case 0: {
          XdrVoid argument = new XdrVoid ();
          call . retrieveCall ( argument );
          call . reply ( argument );
          break;
        }
        case 1: {
          GSAmsgPtr argument = new GSAmsgPtr ();
          // The argument must be fully retrieved before replying; the reply carries whatever the
          // subclass returns.
          call . retrieveCall ( argument );
          argument=send_gsa_msg_1 ( argument);
          call . reply ( argument );
          break;
        }
        // Any other procedure number gets a procedure-unavailable reply.
        default:
          call . failProcedureUnavailable ();
      }
    } else {
      call . failProgramUnavailable ();
    }
  }

  /**
   * Implements procedure 1; the returned value is encoded directly as the reply.
   */
  public abstract GSAmsgPtr send_gsa_msg_1 ( GSAmsgPtr argument);
}
