/*
 * Builds the attribute tables for the service reauthorization message once per class load, and
 * exposes them through four overridden getters. The static block fills a request pair and a
 * response pair of code-keyed maps: one map per pair gives the allowed attributes, the other marks
 * the mandatory ones. Every attribute is resolved by name through QMPElementRepository. Class
 * initialization precedes any constructor, so every instance sees filled tables, and all instances
 * share them.
 */
package ericsson.services.mms.gtp.quota.packets;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Class of ServiceReAuth packet.
 * 
 */
public class QMPServiceReAuthPacket extends QMPPacketBase
{
	/**
	 * Keyed by the code each attribute reports, so attributes sharing a code would collapse into
	 * one entry.
	 */
	protected static  Map<Integer, QMPAttribute> requestAttributeModel;
	/**
	 * Contains only true values; a code with no entry is optional. Every key here is also a key of
	 * requestAttributeModel.
	 */
	protected static  Map<Integer, Boolean> requestMandatoryModel;
	protected static  Map<Integer, QMPAttribute> responseAttributeModel;
	protected static  Map<Integer, Boolean> responseMandatoryModel;
	
	static {
		// Fills the tables once at class initialization. A failing repository lookup here raises
		// ExceptionInInitializerError, and the class cannot be used afterwards.
		init();
	}

	/**
	 * Starts by assigning fresh maps, so repeating the call drops whatever the previous maps held
	 * before refilling them.
	 */
	protected static void init()
	{
		requestAttributeModel = new HashMap<Integer, QMPAttribute>();
		responseAttributeModel = new HashMap<Integer, QMPAttribute>();

		requestMandatoryModel = new HashMap<Integer, Boolean>();
		responseMandatoryModel = new HashMap<Integer, Boolean>();

		// The request accepts twenty-four names, far more than the authorization request. The
		// additions include usage and remaining-quota figures, the interval usage counters and the
		// tariff-switch variants of those counters.
		QMPAttribute attribute = null;
		attribute = QMPElementRepository.getAttribute("UserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("SessionID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Usage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Quadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QualifiedQuadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QualifiedQuotaRemaining");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QualifiedUsage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("RemainingQuota");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("SessionType");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("BillingPlanID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceStartTimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QuotaServerFlags");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ExtendedUserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("IntervalUsageIpBytes");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("IntervalUsageSeconds");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("IntervalUsageTimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchTime");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchQualifiedUsage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchIntervalUsageIPBytes");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchIntervalUsageSeconds");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchIntervalUsageTimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Cause");
		requestAttributeModel.put(attribute.getCode(), attribute);

		// Four codes are mandatory: UserIndex, SessionID, ServiceID and Usage. Quadrans and
		// TimeStamp are accepted here but carry no mandatory entry, unlike in the authorization
		// request.
		requestMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("Usage").getCode(), true);

		// Response attributes

		attribute = QMPElementRepository.getAttribute("UserIndex");
		// The response names are the same thirteen that the authorization response lists, in the
		// same order.
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("SessionID");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceID");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Quadrans");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Cause");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceList");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TimeOut");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("AuthorizationAction");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceVerify");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ExtendedUserIndex");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TariffSwitchTime");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("GrantedQuadrans");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ReauthorizationDelay");
		responseAttributeModel.put(attribute.getCode(), attribute);

		// Only three response codes are mandatory. Quadrans is listed in the response map above
		// but, unlike in the authorization response, has no entry here.
		responseMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
	}
	
	
	/**
	 * Basic constructor.
	 */
	public QMPServiceReAuthPacket(){};

	/**
	 * Constructor of QMP packet.
	 * 
	 */
	public QMPServiceReAuthPacket(byte[] input) throws QMPValidationException{
		// Delegates parsing of the raw bytes to the base constructor; a QMPValidationException
		// from it propagates to the caller unchanged.
		super(input);
	};

	/**
	 * Hands out the shared static map itself, not a copy, so changes made through it affect every
	 * reauthorization packet.
	 */
	@Override
	public Map<Integer, QMPAttribute> getRequestAttributeModel() {
		return requestAttributeModel;
	}
	
	/**
	 * Has entries only for the four mandatory codes, each mapped to true.
	 */
	@Override
	public Map<Integer, Boolean> getRequestMandatoryModel() {
		return requestMandatoryModel;
	}

	@Override
	public Map<Integer, QMPAttribute> getResponseAttributeModel() {
		return responseAttributeModel;
	}
	
	@Override
	public Map<Integer, Boolean> getResponseMandatoryModel() {
		return responseMandatoryModel;
	}
}
