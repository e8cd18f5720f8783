/*
 * Builds the attribute tables for the user profile message once per class load, and exposes them
 * through four overridden getters. Each attribute is looked up by name in QMPElementRepository and
 * keyed by its code. The tables are shared by all instances and are ready before any constructor
 * runs.
 */
package ericsson.services.mms.gtp.quota.packets;

import ericsson.services.mms.gtp.quota.QMPElementRepository;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;

import java.util.HashMap;
import java.util.Map;

public class QMPUserProfilePacket extends QMPPacketBase
{
	protected static  Map<Integer, QMPAttribute> requestAttributeModel;
	protected static  Map<Integer, Boolean> requestMandatoryModel;
	protected static  Map<Integer, QMPAttribute> responseAttributeModel;
	protected static  Map<Integer, Boolean> responseMandatoryModel;
	
	static {
		init();
	}
	
	protected static void init(){
		// Fresh maps are assigned on each call, discarding earlier contents.
		requestAttributeModel = new HashMap<Integer, QMPAttribute>();
		responseAttributeModel = new HashMap<Integer, QMPAttribute>();
		
		requestMandatoryModel = new HashMap<Integer, Boolean>();
		responseMandatoryModel = new HashMap<Integer, Boolean>();
		
		QMPAttribute attribute = null;
		// The request accepts three names, and only UserIndex is mandatory.
		attribute = QMPElementRepository.getAttribute("UserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("TimeStamp");
		requestAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ExtendedUserIndex");
		requestAttributeModel.put(attribute.getCode(), attribute);
		
		
		requestMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		
		//Response attributes
		attribute = QMPElementRepository.getAttribute("BillingPlanID");
		// The response uses a different set from the request: BillingPlanID, ConnectServiceID,
		// AuthorizationAction and UserIndex.
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("ConnectServiceID");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("AuthorizationAction");
		responseAttributeModel.put(attribute.getCode(), attribute);
		attribute = QMPElementRepository.getAttribute("UserIndex");
		responseAttributeModel.put(attribute.getCode(), attribute);
		
		// Two response codes are mandatory, UserIndex and BillingPlanID. BillingPlanID does not
		// appear in the request at all.
		responseMandatoryModel.put(QMPElementRepository.getAttribute("UserIndex").getCode(), true);
		responseMandatoryModel.put(QMPElementRepository.getAttribute("BillingPlanID").getCode(), true);
		
	}
	
	public QMPUserProfilePacket(){};
	
	public QMPUserProfilePacket(byte[] input) throws QMPValidationException{
		// Delegates the raw bytes to the base constructor; its QMPValidationException passes
		// straight through.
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
		return responseAttributeModel;
	}
	
	@Override
	public Map<Integer, Boolean> getResponseMandatoryModel() {
		return responseMandatoryModel;
	}
}
