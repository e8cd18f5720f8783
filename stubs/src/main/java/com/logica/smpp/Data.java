/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

/** SMPP 3.4 command ids and command statuses. */
public class Data {
	public static final int BIND_RECEIVER = org.smpp.Data.BIND_RECEIVER;
	public static final int BIND_TRANSMITTER = org.smpp.Data.BIND_TRANSMITTER;
	public static final int BIND_TRANSCEIVER = org.smpp.Data.BIND_TRANSCEIVER;
	public static final int SUBMIT_SM = org.smpp.Data.SUBMIT_SM;
	public static final int DELIVER_SM_RESP = org.smpp.Data.DELIVER_SM_RESP;
	public static final int UNBIND = org.smpp.Data.UNBIND;
	public static final int ENQUIRE_LINK = org.smpp.Data.ENQUIRE_LINK;

	public static final int ESME_ROK = org.smpp.Data.ESME_ROK;
	public static final int ESME_RINVCMDID = org.smpp.Data.ESME_RINVCMDID;
	public static final int ESME_RINVBNDSTS = org.smpp.Data.ESME_RINVBNDSTS;
	public static final int ESME_RBINDFAIL = org.smpp.Data.ESME_RBINDFAIL;
	public static final int ESME_RINVPASWD = org.smpp.Data.ESME_RINVPASWD;
	public static final int ESME_RSUBMITFAIL = org.smpp.Data.ESME_RSUBMITFAIL;
}
