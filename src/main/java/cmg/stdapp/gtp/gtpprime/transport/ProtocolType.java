package cmg.stdapp.gtp.gtpprime.transport;

/**
 * Transport that GTP' messages travel over.
 */
public enum ProtocolType {
	UDP, TCP
}
