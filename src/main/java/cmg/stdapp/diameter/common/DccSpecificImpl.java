/*
 * Supplies the credit-control form of DiameterVariant: fixed AVP templates for incoming requests,
 * a template answer built by createAvpsOut, and the record type and number codes and values used
 * to classify requests. createAvpsOut places the shared default record type and number AVPs at
 * indices 5 and 6. updateRecordType later finds them there by identity and replaces them with the
 * request's own AVPs or removes them. The interim interval methods read a positive period from a
 * MapEvent, store it on a start record and recall it on an interim one.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.session.SessionData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.CCRequestNumberAvp;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols.CCRequestTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diameter Credit Control App specific implementation for Diameter specific tasks. 
 * 
 *
 */

public class DccSpecificImpl implements DiameterVariant {
	private final Avp[] defAvpsIn;

	/**
	 * Null until createAvpsOut is first called; each call replaces it, and getAvpsOut returns the
	 * latest array.
	 */
	private Avp[] defAvpsOut = null;

	/**
	 * Single placeholder instances reused in every answer template, so updateRecordType can
	 * recognise them with ==.
	 */
	private final Avp defaultRecordTypeAvp;

	private final Avp defaultRecordNumAvp;

	private final Logger myLogger;

	public DccSpecificImpl(Logger logger) {
		/**
		 * Define single reference to Logger
		 */
		this.myLogger = logger;

		defaultRecordTypeAvp = new CCRequestTypeAvp();
		defaultRecordNumAvp = new CCRequestNumberAvp();
		defAvpsIn = new Avp[] { new SessionIdAvp(), new OriginHostAvp(),
				new OriginRealmAvp(), new DestinationRealmAvp(),
				new AuthApplicationIdAvp(), new AcctApplicationIdAvp(),
				new CCRequestTypeAvp(), new CCRequestNumberAvp(),
				new DestinationHostAvp(), new OriginStateIdAvp() };
	}

	public Avp getDefaultRecordTypeAvp() {
		return defaultRecordTypeAvp;
	}

	public Avp getDefaultRecordNumberAvp() {
		return defaultRecordNumAvp;
	}

	public Avp[] getAvpsIn() {
		return defAvpsIn;
	}

	public Avp[] createAvpsOut(String originHost, String originRealm,
			int appId, int originStateId) {
		// Indices 5 and 6 hold the shared record type and number placeholders that
		// updateRecordType expects. Every AVP gets the M bit except the last one (origin state id)
		// and index 1 (the result code). Because the placeholders are shared, their flag is
		// rewritten on each call.
		this.defAvpsOut = new Avp[] { new SessionIdAvp(), new ResultCodeAvp(5012),
				new OriginHostAvp(originHost),
				new OriginRealmAvp(originRealm), new AuthApplicationIdAvp(appId),
				defaultRecordTypeAvp, defaultRecordNumAvp,
				new OriginStateIdAvp(originStateId) };
		for (int i = 0; i < defAvpsOut.length - 1; i++) {
			defAvpsOut[i].setMBit(true);
		}

		defAvpsOut[defAvpsOut.length - 1].setMBit(false);
		defAvpsOut[1].setMBit(false);
		return defAvpsOut;
	}
	
	public Avp[] getAvpsOut() {
		return this.defAvpsOut;
	}

	public void updateRecordType(List<Avp> avps, boolean isEFlagSet,
			DiameterRequest tmpDiamReq) {
		// Precondition: avps has at least seven entries laid out as in createAvpsOut. Index 6 is
		// handled before index 5 so that removing it does not shift the record type entry. A
		// placeholder is replaced by the request's AVP with the same code, or removed when
		// isEFlagSet is true or the request lacks that AVP.
		if (avps.get(6) == getDefaultRecordNumberAvp()) {
			Avp recordNumberAvp = null;
			if (!isEFlagSet) {
				recordNumberAvp = tmpDiamReq.getAvp(getRecordNumberCode());
			}
			if (isEFlagSet || recordNumberAvp == null) {
				avps.remove(6);
			} else {
				avps.set(6, recordNumberAvp);
			}
		}
		if (avps.get(5) == getDefaultRecordTypeAvp()) {
			Avp recordType = null;
			if (!isEFlagSet) {
				recordType = tmpDiamReq.getAvp(getRecordTypeCode());
			}
			if (isEFlagSet || recordType == null) {
				avps.remove(5);
			} else {
				avps.set(5, recordType);
			}
		}
	}

	public long getAcctInterim(DiameterAnswer answer, DiameterRequest request,
			MapEvent mapEvent) {
		// Check if the mapevent has corresponding interim parameter.
		Object o = mapEvent.getParameter(DiameterProfile.DCC_INTERIM_PERIOD);
		// Only a positive integer is used: "300" returns 300, while "0", "-5" or an unparsable
		// value fall through to -1, and an unparsable one also logs a severe message.
		if (o != null) {
			try {
				int tmp = Integer.parseInt(o.toString());
				if (tmp > 0) {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger
								.finer("Using Accounting Interim Interval in MapEvent. Value is: "
										+ tmp);
					}
					return tmp;
				}
			} catch (NumberFormatException ne) {
				myLogger
						.severe("Problem parsing Accounting Interim Interval in MapEvent :"
								+ ne);
			}
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Using default Accounting Interim Interval");
		}
		return -1;
	}

	public int getRecordNumberCode() {
		return 415;
	}

	public int getRecordTypeCode() {
		return 416;
	}

	public long updateAcctInterimInterval(SessionData session,
			long accountingInterimInterval, int recordType) {
		// A start record (1) stores the interval on the session, truncated to int, and an interim
		// record (2) with -1 recalls it. Example: a start with 600 stores 600, and a later interim
		// with -1 returns 600. Any other record type returns the input unchanged.
		if (recordType == 1) { // Start
			session.setInterimPeriod((int) accountingInterimInterval);
		} else if (recordType == 2 && accountingInterimInterval == -1) { // Interim
			accountingInterimInterval = session.getInterimPeriod();
		}
		return accountingInterimInterval;
	}

	public boolean willSessionContinue(DiameterRequest request) {
		Avp recordTypeAvp = request.getAvp(getRecordTypeCode());
		boolean continueSession = true;
		// With no record type AVP, or one that cannot be read, the result stays true. Otherwise
		// only the interim value 2 continues the session, so start, stop and event records all
		// return false.
		if (recordTypeAvp != null) {
			try {
				int recordType = recordTypeAvp.getAsInt();
				continueSession = recordType == getInterimRecordTypeValue();
			} catch (AvpDataException e) {
				// ignore.
			}
		}
		return continueSession;
	}

	public int getStartRecordTypeValue() {
		return 1;
	}

	public int getInterimRecordTypeValue() {
		return 2;
	}

	public int getStopRecordTypeValue() {
		return 3;
	}

	public int getEventRecordTypeValue() {
		return 4;
	}

	public int getCommandCodeValue() {
		return 0;
	}

}
