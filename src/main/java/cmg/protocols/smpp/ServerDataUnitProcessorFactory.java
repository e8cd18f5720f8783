/*
 * Creates one DataUnitHandler per SMSC session and passes it the configuration this factory holds:
 * the user/password table, the encoding type, the seven-bit packing and fragment flags, the server
 * and a message logger. Every handler it makes is placed in the same processor group, and the
 * caller chooses the cache size for each session.
 */
package cmg.protocols.smpp;

import cmg.stdapp.smsserver.SmsServer;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Factory creating the PDU processors for server sessions
 */
public class ServerDataUnitProcessorFactory implements PDUProcessorFactory {
	
	private PDUProcessorGroup procGroup;
	/**
	 * The same table object is passed to every handler created here.
	 */
	private HashMap<String, String> esmeUserPasswordTable;
	private String encodingType;
	private boolean sevenBitPacking;
	private boolean passAsFragments;
	private SmsServer smsServer;
	private Logger myMessageProcessingLogger;
	
	public ServerDataUnitProcessorFactory(PDUProcessorGroup procGroup, HashMap<String, String> esmeUserPasswordTable,
			String encodingType, boolean sevenBitPacking, boolean passAsFragments,
			SmsServer smsServer, Logger messageProcessingLogger
			) {
		this.procGroup = procGroup;
		this.esmeUserPasswordTable = esmeUserPasswordTable;
		this.encodingType = encodingType;
		this.sevenBitPacking = sevenBitPacking;
		this.passAsFragments = passAsFragments;
		this.smsServer = smsServer;
		myMessageProcessingLogger = messageProcessingLogger;
	}
	
	@Override
	public PDUProcessor createPDUProcessor (SMSCSession session, int sizeOfCache) {
		DataUnitHandler dataUnitHandler=new DataUnitHandler(session, esmeUserPasswordTable, sizeOfCache, encodingType, sevenBitPacking, passAsFragments, smsServer, myMessageProcessingLogger);
		dataUnitHandler.setGroup(procGroup);
		return dataUnitHandler;
	}
}
