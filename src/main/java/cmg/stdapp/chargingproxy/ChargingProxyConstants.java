/*
 * Package-private constants shared by the charging proxy classes: message lengths, the
 * result-petition codes sent back when a field check fails, the field names used as map event
 * keys, the accepted command and transaction-type values, a keep-alive marker and two fixed byte
 * fields.
 */
package cmg.stdapp.chargingproxy;

public class ChargingProxyConstants {
	
	
	/**
	 * Number of leading request bytes copied into each new transaction's header and into each
	 * error response.
	 */
	static final int HEADER_LENGTH = 57;
	
	/**
	 * Number of leading request bytes echoed back as the keep-alive reply.
	 */
	static final int KPA_HEADER_LENGTH =7 ;
	
	static final int RESULT_PETITION_LENGTH = 2;
	
	/**
	 * ChargingProxyData.validateFields returns one code per checked field, from 21 for
	 * Command/Response through 27 for Policy; 23 is also sent when a debit or refund finds no
	 * stored reservation.
	 */
	static final String RESULT_PETITION_21 = "21";
	static final String RESULT_PETITION_22 = "22";
	static final String RESULT_PETITION_23 = "23";
	static final String RESULT_PETITION_24 = "24";
	static final String RESULT_PETITION_25 = "25";
	static final String RESULT_PETITION_26 = "26";
	static final String RESULT_PETITION_27  = "27";
	
	
	static final String TRANSACTION_TYPE = "Transaction-Type";
	static final String TRANSACTION_NUMBER = "Transaction-Number";
	static final String MSISDN = "Msisdn";
	static final String CARRIER = "Carrier";
	static final String TARIFF = "Tariff";
	static final String POLICY = "Policy";
	static final String RESULT_PETITION = "Result-Petition";
	static final String COMMAND_RESPONSE = "Command/Response";
	
	
	static final String KPA = "KPA";
	static final String KPR = "KRP";
	
	static final String RSP = "RSP";
	static final String RSV = "RSV";
	static final String CMD = "CMD";
	static final String DEB = "DEB";
	static final String RFD = "RFD";
	static final String SMS = "SMS";
	static final String MMS = "MMS";
	static final String WAP = "WAP";
	static final String CP = "CP";
	
	
	
	/**
	 * Never read from the wire; validateFields returns it to tell decode to answer with a
	 * keep-alive instead of an error.
	 */
	static final String KEEP_ALIVE = "KeepAlive";
	
	static final byte[] RSP_FIELD = {0x52, 0x53, 0x50};
	static final byte[] LENGTH_FIELD = {0x30, 0x30, 0x35, 0x39};
	
	


}
