/*
 * Declares the attribute model for a quota return and leaves parsing, validation and output to the
 * base class. Incoming TLVs whose codes are in the request model become elements, and four of
 * those codes are mandatory. The response models stay empty. As a result, generated outgoing bytes
 * form an empty array, and a parsed response holding any TLV other than code 48 is rejected as
 * unknown.
 */
package ericsson.services.mms.gtp.quota.packets;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;

import java.util.HashMap;
import java.util.Map;

public class QMPQuotaReturnPacket extends QMPPacketBase{
	
	/**
	 * These maps are not final because init assigns new ones. The base constructor keeps the
	 * references it receives, so instances created before a later init call keep the old maps.
	 */
	protected static Map<Integer, QMPAttribute> requestAttributeModel;
	protected static Map<Integer, Boolean> requestMandatoryModel;
	protected static Map<Integer, QMPAttribute> responseAttributeModel;
	protected static Map<Integer, Boolean> responseMandatoryModel;
	
	static{
		init();
	}
	
	/**
	 * Each call starts from fresh maps. Keys are codes, so two names sharing a code would keep
	 * only the later attribute. During parsing, a header of 0x01 0x2C reads as code 1 * 256 + 44 =
	 * 300, and that TLV is kept only if 300 is one of these twenty-one keys.
	 */
	protected static void init(){
		
		requestAttributeModel = new HashMap<Integer, QMPAttribute>();
		responseAttributeModel = new HashMap<Integer, QMPAttribute>();
		requestMandatoryModel = new HashMap<Integer, Boolean>();
		responseMandatoryModel = new HashMap<Integer, Boolean>();
		QMPAttribute attribute = null;
		
		attribute = QMPElementRepository.getAttribute("UserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("SessionID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("ServiceID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("Quadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("Usage");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("RemainingQuota");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("QualifiedQuadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("QualifiedQuotaRemaining");
		requestAttributeModel.put(attribute.getCode(), attribute);
				
		attribute = QMPElementRepository.getAttribute("TimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("BillingPlanID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("ServiceStartTimeStamp");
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
		
		// Only these four codes carry a flag. checkMandatory walks just the present entries, so
		// every other request attribute is optional.
		requestMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("Quadrans").getCode(), true);
	}
	
	/**
	 * Stores input without parsing it. prepareInstance(byte[]) still has to fill the request list
	 * and validate it.
	 */
	public QMPQuotaReturnPacket(byte [] input) throws QMPValidationException{
		super(input);
	}
	
	public QMPQuotaReturnPacket(){
		
	}

	/**
	 * Returns the live static map, so a change made through it is seen by every instance.
	 */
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
		return responseAttributeModel;
	}

	@Override
	public Map<Integer, Boolean> getResponseMandatoryModel() {
		return responseMandatoryModel;
	}
	
}
