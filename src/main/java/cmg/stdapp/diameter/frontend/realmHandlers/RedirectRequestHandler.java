/*
 * Turns an incoming Diameter request for a realm into a redirect answer in place, and counts it.
 * The constructor prebuilds the answer AVPs, the per-realm counter and the pricing-parameter
 * counter. processMessage then flips the request and error bits, appends result code 3006 and the
 * prebuilt AVPs, and increments three counters; one of them is keyed by the peer's first IP
 * address and the message's Origin-Host. The same AVP instances go into every answer this handler
 * produces.
 */
package cmg.stdapp.diameter.frontend.realmHandlers;

import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.counter.ValueType;
import cmg.stdapp.diameter.frontend.DiameterActivity;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.RedirectHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.RedirectHostUsageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.RedirectMaxCacheTimeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RedirectRequestHandler implements RealmMessageListener{
	
	public static  final int ORIGIN_HOST         = 264;

	private final Avp redirectHostAvp;
	private final Avp redirectHostUsageAvp;
	private final Avp redirectMaxCacheTimeAvp;
	private final Logger myLogger;
	private CounterHandler counterHandler = CounterHandler.getInstance();
	private GranularCounterHandler granularCounterHandler = GranularCounterHandler.getInstance();
	private Counter redirectRequestCounter ;
	/**
	 * Reassigned on every processMessage call, so it only holds the counter for the latest
	 * message's peer.
	 */
	private Counter granularRedirectRequestCounter ;
	private Counter pricingParameterCounter;
	private SupportSystemType supportSystemType;

	private ConfigId configId ;
	/**
	 * Granular counter name, built once in the constructor as "<system>;Redirect
	 * Request;<realm>;success"; for example, system "sys" and realm "r1" give "sys;Redirect
	 * Request;r1;success".
	 */
	private String counterName;
	private String counterDef;
	
	
	public RedirectRequestHandler(DiameterActivity activity, String serverIdentifier, int redirectHostUsage,
			int redirectMaxCacheTime, String realm, int applicationId, Logger logger) {
		myLogger = logger;
		this.configId = activity.getSystem().getConfig().getConfigId();
		this.supportSystemType = SupportSystemType.checkSupportSystemType(activity.getSystem()
				.getConfig().getProfile().supportSystem.getValueAsString());
		// A host-usage value of 7 leaves this field null. processMessage then also omits
		// Redirect-Max-Cache-Time, because it adds both AVPs only when this one is non-null.
		redirectHostUsageAvp = redirectHostUsage != 7 ? new RedirectHostUsageAvp(redirectHostUsage) : null;
		
		redirectMaxCacheTimeAvp = new RedirectMaxCacheTimeAvp(redirectMaxCacheTime);
		counterName = new StringBuilder().append(activity.getActivity().getSystem().getName())
																.append(";")
																.append("Redirect Request")
																.append(";")
																.append(realm)
																.append(";")
																.append("success")
																.toString();
		counterDef = activity.getActivity().getSystem().getName()+".Redirect Request Counter..";
		redirectRequestCounter = this.counterHandler.createCounter( activity.belongsTo(), "Redirect Request,"+realm+","+applicationId+",SUCCESS", ValueType.PEG, this.counterDef);
		RedirectHostAvp avp;
		// If the server identifier cannot be encoded, the error is logged and an empty
		// Redirect-Host AVP is used instead, so construction still completes.
		try {
			avp = new RedirectHostAvp(serverIdentifier);
		} catch (AvpDataException e) {
			myLogger.severe("Failed while creating RedirectHost AVP using the serverIdentifier="+serverIdentifier+". " +
					"(Would cause the Redirect Host AVP to go blank in REDIRECT Requests responses.) " +
					"Reason:"+e.getMessage());
			avp = new RedirectHostAvp();
		}
		redirectHostAvp = avp;
		// Must run after configId and supportSystemType are assigned above, since both feed the
		// counter it creates.
		initPricingParameterCounter();
	}

	@Override
	public DiameterMessage processMessage(DiameterMessage msg) {
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("Inside RedirectRequestHandler.processMessage()");
		// The request object itself becomes the answer. Clearing the request bit and setting the
		// error bit mark it as an error answer, and the same reference is returned.
		msg.setRequestBit(false);
		msg.setErrorBit(true);
		msg.add(new ResultCodeAvp(3006));
		msg.add(redirectHostAvp);
		if (redirectHostUsageAvp != null) {
			msg.add(redirectHostUsageAvp);
			msg.add(redirectMaxCacheTimeAvp);
		}
		this.redirectRequestCounter.inc();
		// Stays empty if the Origin-Host data cannot be decoded: the stack trace is printed and
		// counting continues with an empty host part.
		String originHostName = "";
		try {
			originHostName = msg.getAvp(ORIGIN_HOST).getAsUTF8String().toString();
		} catch (AvpDataException e1) {
			e1.printStackTrace();
		}
		String ipAddress = "";
		ipAddress = msg.getPeerInfo().getIpAddresses()[0].toString().substring(1);
		this.granularRedirectRequestCounter = this.granularCounterHandler.createCounter(this.configId, 
				this.counterName, ValueType.PEG,this.counterDef, new NetworkElementInfoImpl(ipAddress+"#"+originHostName));
		this.granularRedirectRequestCounter.inc();
		this.pricingParameterCounter.inc();
		return msg;
	}
	
	
	
	/**
	 * BSS support systems count under "bss.transactions"; every other type counts under
	 * "srm.transactions".
	 */
	private void initPricingParameterCounter() {
		if (this.supportSystemType == SupportSystemType.SUPPORTSYSTEM_TYPE_BSS) {
			this.pricingParameterCounter = CounterHandler.getInstance().createCounter(this.configId, 
					"bss.transactions", ValueType.PEG, "bss.transactions");
		}else{
			this.pricingParameterCounter = CounterHandler.getInstance().createCounter(this.configId,
					"srm.transactions", ValueType.PEG, "srm.transactions");
		}
	}

}
