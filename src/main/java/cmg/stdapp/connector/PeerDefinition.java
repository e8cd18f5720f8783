/*
 * Immutable holder for a peer's identifier, connect timeout and reconnect interval, all set once
 * in the constructor.
 */
package cmg.stdapp.connector;

public class PeerDefinition {
  private final int connectTimeout;
  private final int reconnectInterval;
  private final String peerId;
  /**
   * The peer argument becomes peerId; no value is checked.
   */
  public PeerDefinition(String peer, int connectTimeout, int reconnectInterval) {
    super();
    this.peerId = peer;
    this.connectTimeout = connectTimeout;
    this.reconnectInterval = reconnectInterval;
  }
  
  public String getPeerId() {
    return peerId;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public int getReconnectInterval() {
    return reconnectInterval;
  }
}
