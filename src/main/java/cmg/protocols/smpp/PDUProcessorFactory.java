/*
 * Contract for building the PDUProcessor for a session, given a cache size.
 */
package cmg.protocols.smpp;

public interface PDUProcessorFactory {

	public abstract PDUProcessor createPDUProcessor(SMSCSession session, int sizeOfCache);

}
