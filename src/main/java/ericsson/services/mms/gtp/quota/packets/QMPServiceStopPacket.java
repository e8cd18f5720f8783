/*
 * Builds the attribute tables for the service stop message once per class load, and exposes them
 * through four overridden getters. The static block fills the request attribute map and the
 * request mandatory map by looking each attribute up by name in QMPElementRepository. The two
 * response maps are created but never filled, so the response getters always return empty maps.
 * Class initialization runs before any constructor, and all instances share these maps.
 */
package ericsson.services.mms.gtp.quota.packets;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;

import java.util.HashMap;
import java.util.Map;

public class QMPServiceStopPacket extends QMPPacketBase
{
	/**
	 * Keyed by each attribute's code; an attribute whose code repeats an earlier one overwrites
	 * it.
	 */
	protected static  Map<Integer, QMPAttribute> requestAttributeModel;
	protected static  Map<Integer, Boolean> requestMandatoryModel;
	protected static  Map<Integer, QMPAttribute> responseAttributeModel;
	protected static  Map<Integer, Boolean> responseMandatoryModel;
	
	static {
		// Runs once when the class is initialized. An exception from a repository lookup appears
		// as ExceptionInInitializerError.
		init();
	}
	
	protected static void init(){
		// New maps are assigned on every call, so a repeated call replaces rather than extends the
		// tables.
		requestAttributeModel = new HashMap<Integer, QMPAttribute>();
		responseAttributeModel = new HashMap<Integer, QMPAttribute>();
		
		requestMandatoryModel = new HashMap<Integer, Boolean>();
		// Both response maps stay empty after init, because no put below targets them.
		responseMandatoryModel = new HashMap<Integer, Boolean>();
		
		// Twenty-one request names are added, covering usage, remaining quota, interval counters
		// and their tariff-switch variants. Quadrans, QualifiedQuadrans and SessionType from the
		// reauthorization request are not among them.
		QMPAttribute attribute = null;
		attribute = QMPElementRepository.getAttribute("UserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("SessionID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Usage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("RemainingQuota");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("Cause");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("BillingPlanID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ServiceStartTimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QualifiedUsage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("QualifiedQuotaRemaining");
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
		
		
		// The mandatory set matches the reauthorization request: UserIndex, SessionID, ServiceID
		// and Usage, each mapped to true and each also present in requestAttributeModel.
		requestMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("Usage").getCode(), true);
	
	}
	
	public QMPServiceStopPacket(){};
	
	public QMPServiceStopPacket(byte[] input) throws QMPValidationException{
		// Passes the bytes to the base constructor, which may throw QMPValidationException; the
		// tables are already built at that point.
		super(input);
	};

	@Override
	public Map<Integer, QMPAttribute> getRequestAttributeModel() {
		return requestAttributeModel;
	}
	
	@Override
	public Map<Integer, Boolean> getRequestMandatoryModel() {
		return requestMandatoryModel;
	}

	@Override
	public Map<Integer, QMPAttribute> getResponseAttributeModel() {
		// Returns the empty shared response map, the same object for every instance.
		return responseAttributeModel;
	}
	
	@Override
	public Map<Integer, Boolean> getResponseMandatoryModel() {
		return responseMandatoryModel;
	}
}
