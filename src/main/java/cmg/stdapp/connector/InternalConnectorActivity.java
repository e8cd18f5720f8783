/*
 * Relays transactions between this activity and a connected peer activity, using the transaction's
 * activity stack to tell requests from responses. localProcess pushes this activity when it is not
 * on top of the stack, marking an incoming request, and pops it when it is, marking a response.
 * route then either pushes the associate obtained from ownPeer and forwards the outgoing request
 * to it, or pops the top entry and, if it is a ConnectorPeerAdapter, hands the response back
 * through its remoteRoute. remoteRoute runs the engine's normal routing.
 */
package cmg.stdapp.connector;

import cmg.runtime.engine.activity.AbstractProcessingActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalConnectorActivity extends AbstractProcessingActivity implements ConnectorPeerAdapter, MapInput, MapOutput {

  /**
   * The AVP code in which the MapEvent parameters are sent.
   */
  public static final int MAP_EVENT_AVP_CODE = 998;
  
  //Logger to be used to log the debug content.
  private Logger logger; 
  
  /**
   * Created in localInitialize and used by route and runtime changes; localCleanup clears the
   * field before terminating the peer.
   */
  private ConnectorPeer ownPeer;
  
  // The connect timeout
  private int connectTimeout = 10;

  @Override
  protected void localInitialize() throws ActivitySetupException {
    logger = getLogger();
    ConnectorProfile profile = (ConnectorProfile) (Object) getProfile();
    // Only a connecting activity gets a PeerDefinition naming the receiver peer, using the
    // profile's timeouts; otherwise null is passed and the default connect timeout of 10 is kept.
    if(profile.connectToPeer.getBooleanValue()) {
      connectTimeout = profile.connectTimeout.getIntValue();
      int reconnectInterval = profile.reconnectInterval.getIntValue();
      String receiverPeerId = ConnectorHelper.createName(profile.activityName.getValueAsString(),
          profile.configName.getValueAsString(), profile.configCollectionName.getValueAsString());
      ownPeer = new ConnectorPeerImpl(this, new PeerDefinition(receiverPeerId, connectTimeout, reconnectInterval), 
          connectTimeout, getName(), logger);
    } else {
      ownPeer = new ConnectorPeerImpl(this, null, connectTimeout, getName(), logger);
    }
  }
  
  @Override
  protected void localCleanup() {
    ConnectorPeer peer = ownPeer;
    ownPeer = null;
    peer.terminate();
    
  }
  
  @Override
  public String getConnectorID() {
    // Built with the same ConnectorHelper.createName scheme that localInitialize uses for the
    // receiver peer id, so the two can be matched.
    return ConnectorHelper.createName(getSystem().getName(), getSystem().getConfig().getName(),
        getSystem().getConfig().getCollectionName());
  }
  
  @Override
  protected ProcessingResults localProcess(Transaction transaction) {
    // Seeing itself on top means this activity already handled the request, so the transaction is
    // now coming back as a response.
    if (!equals(transaction.peekStack())) {
      // Incoming request
      transaction.pushStack(this);
    }
    else {
      // Incoming response
      transaction.popStack();
    }
    return ProcessingResults.SUCCESS;
  }
  
  @Override
  protected void route(Transaction transaction) {
    // A null adapter means there is no associate or no adapter to return to, and the transaction
    // is not routed.
    ConnectorPeerAdapter adapter = getAdapter(transaction);
    if (null != adapter) {
      adapter.remoteRoute(transaction);
    }
  }

  private ConnectorPeerAdapter getAdapter(Transaction transaction) {
    if (equals(transaction.peekStack())) {
      // Outgoing request
      ConnectorPeerAdapter adapter = ownPeer.getOrWaitForAssociate();
      if (adapter != null)
      {
        transaction.pushStack(adapter.getActivity());
      }
      return adapter;
    }
     
    // Outgoing response
    if (transaction.peekStack() != null)
    {
      // The popped entry is consumed even when it is not an adapter, in which case null is
      // returned.
      Activity element = transaction.popStack();
      if (element instanceof ConnectorPeerAdapter)
        return (ConnectorPeerAdapter) element;
    }
    return null;
  }
  
  @Override
  public void remoteRoute(Transaction transaction) {
    // Calls the base routing directly, skipping this class's stack-based route, so the receiving
    // side processes the transaction normally.
    super.route(transaction);
  }

  public SignatureMetaData getSignature(Transaction transaction) {
    return ConnectorRequest.REQUEST_SIGNATURE;
  }

  public Collection<SignatureMetaData> listSupportedSignatures() {
    return Arrays.asList(new SignatureMetaData[]{ConnectorRequest.REQUEST_SIGNATURE});
  }

  @Override
  protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message runtimeProfile)
      throws RuntimeProfileChangedException {
    try{
      loadRuntimeSettings(aBunchOfChanges, runtimeProfile);
      
      ConnectorProfile connectorProfile = getSystem().getProfile(ConnectorProfile.class);
      
      for (String variable: aBunchOfChanges.getVariables(getShortName()) ){
        if( variable.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile, connectorProfile.connectTimeout.getFieldName()))){
          // A connect timeout change goes to the live peer; a reconnect interval change updates
          // its association checker.
          ownPeer.setConnectTimeout(connectorProfile.connectTimeout.getIntValue());
        } else if(variable.equals(RuntimeIniValues.creatKeyPrefix(connectorProfile, connectorProfile.reconnectInterval.getFieldName()))){
          ownPeer.updateAssociationChecker(connectorProfile.reconnectInterval.getIntValue());
        }
      }
      
    } catch (Exception e) {
      String msg = "An error occurred when applying runtime changes to " + getName() + " :\n"
          + e.getMessage();

      logger.log(Level.SEVERE, msg, e);
      // Only the message is rethrown; the cause is kept just in the log entry above.
      throw new RuntimeProfileChangedException(msg);
    }
  }
}
