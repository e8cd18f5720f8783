/*
 * Builds the attribute tables for the service authorization message once per class load, and
 * exposes them through four overridden getters. The static block fills two pairs of maps, one for
 * the request and one for the response. In each pair one map is keyed by attribute code and one
 * marks the mandatory codes. Every attribute is looked up by name in QMPElementRepository. Class
 * initialization finishes before any constructor runs, so both constructors can rely on the tables
 * being filled, and all instances share the same four maps.
 */
package ericsson.services.mms.gtp.quota.packets;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;

import java.util.HashMap;
import java.util.Map;

public class QMPServiceAuthPacket extends QMPPacketBase
{
	/**
	 * Keyed by the integer code each attribute reports, so two attributes with the same code would
	 * leave a single entry, the later one winning.
	 */
	protected static  Map<Integer, QMPAttribute> requestAttributeModel;
	/**
	 * Holds only true values. A code that is not mandatory simply has no entry, and each code
	 * placed here is also a key of requestAttributeModel.
	 */
	protected static  Map<Integer, Boolean> requestMandatoryModel;
	protected static  Map<Integer, QMPAttribute> responseAttributeModel;
	protected static  Map<Integer, Boolean> responseMandatoryModel;
	
	static {
		// Runs init once, when the class is initialized. Any exception thrown by the repository
		// lookups surfaces as an ExceptionInInitializerError and leaves the class unusable.
		init();
	}
	
	/**
	 * Assigns four new maps before filling them, so a second call discards anything added to the
	 * old maps through the getters.
	 */
	protected static void init(){
		requestAttributeModel = new HashMap<Integer, QMPAttribute>();
		responseAttributeModel = new HashMap<Integer, QMPAttribute>();
		
		requestMandatoryModel = new HashMap<Integer, Boolean>();
		responseMandatoryModel = new HashMap<Integer, Boolean>();
		
		// Ten attribute names go into the request map. Five of them are mandatory: UserIndex,
		// SessionID, ServiceID, TimeStamp and Quadrans.
		QMPAttribute attribute = null;
		attribute = QMPElementRepository.getAttribute("UserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("SessionID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("ServiceID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("Quadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("QualifiedQuadrans");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("TimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("SessionType");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("BillingPlanID");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("ExtendedUserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		attribute = QMPElementRepository.getAttribute("Cause");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		
		// Mandatory entries use the same getCode value as the attribute map, so a code can be
		// checked against both maps with one key.
		requestMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("TimeStamp").getCode(), true);
		requestMandatoryModel.put(QMPElementRepository.getAttribute("Quadrans").getCode(), true);
		
		//Response attributes
		
		attribute = QMPElementRepository.getAttribute("UserIndex");
		// The response map takes thirteen names, of which UserIndex, SessionID, ServiceID and
		// Quadrans are mandatory. TimeStamp, required in the request, does not appear in the
		// response at all.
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
		
		
		
		responseMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("SessionID").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("ServiceID").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("Quadrans").getCode(), true);
		
		
	}
	
	public QMPServiceAuthPacket(){};
	
	/**
	 * Passes the raw bytes to the base constructor, which may reject them with
	 * QMPValidationException. The static tables are already filled by the time this runs.
	 */
	public QMPServiceAuthPacket(byte[] input) throws QMPValidationException{
		super(input);
	};

	/**
	 * Returns the shared static map itself rather than a copy, so a caller that modifies it
	 * changes the model for every instance of this class.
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
