/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.util.ByteBuffer;

/** submit_sm: a short message that an ESME submits. */
public class SubmitSM extends Request {

	/**
	 * Unlike the Logica library, whose SubmitSM has a public constructor without arguments, this
	 * stub can be made only inside its package and only around an existing org.smpp SubmitSM,
	 * which every getter and setEsmClass then read and write in place.
	 */
	SubmitSM(org.smpp.pdu.SubmitSM request) {
		super(request);
	}

	private org.smpp.pdu.SubmitSM sm() {
		return (org.smpp.pdu.SubmitSM) pdu;
	}

	public String getServiceType() {
		return sm().getServiceType();
	}

	public String getScheduleDeliveryTime() {
		return sm().getScheduleDeliveryTime();
	}

	public String getValidityPeriod() {
		return sm().getValidityPeriod();
	}

	public byte getEsmClass() {
		return sm().getEsmClass();
	}

	public byte getProtocolId() {
		return sm().getProtocolId();
	}

	public byte getPriorityFlag() {
		return sm().getPriorityFlag();
	}

	public byte getRegisteredDelivery() {
		return sm().getRegisteredDelivery();
	}

	public byte getReplaceIfPresentFlag() {
		return sm().getReplaceIfPresentFlag();
	}

	public byte getDataCoding() {
		return sm().getDataCoding();
	}

	public byte getSmDefaultMsgId() {
		return sm().getSmDefaultMsgId();
	}

	public Address getSourceAddr() {
		return new Address(sm().getSourceAddr());
	}

	public Address getDestAddr() {
		return new Address(sm().getDestAddr());
	}

	public void setEsmClass(byte esmClass) {
		sm().setEsmClass(esmClass);
	}

	public short getSmLength() {
		return sm().getSmLength();
	}

	public String getShortMessage() {
		return sm().getShortMessage();
	}

	public boolean hasUserMessageReference() {
		return sm().hasUserMessageReference();
	}

	public short getUserMessageReference() throws ValueNotSetException {
		return call(sm()::getUserMessageReference);
	}

	public boolean hasSourcePort() {
		return sm().hasSourcePort();
	}

	public short getSourcePort() throws ValueNotSetException {
		return call(sm()::getSourcePort);
	}

	public boolean hasSourceAddrSubunit() {
		return sm().hasSourceAddrSubunit();
	}

	public byte getSourceAddrSubunit() throws ValueNotSetException {
		return call(sm()::getSourceAddrSubunit);
	}

	public boolean hasDestinationPort() {
		return sm().hasDestinationPort();
	}

	public short getDestinationPort() throws ValueNotSetException {
		return call(sm()::getDestinationPort);
	}

	public boolean hasDestAddrSubunit() {
		return sm().hasDestAddrSubunit();
	}

	public byte getDestAddrSubunit() throws ValueNotSetException {
		return call(sm()::getDestAddrSubunit);
	}

	public boolean hasSarMsgRefNum() {
		return sm().hasSarMsgRefNum();
	}

	public short getSarMsgRefNum() throws ValueNotSetException {
		return call(sm()::getSarMsgRefNum);
	}

	public boolean hasSarTotalSegments() {
		return sm().hasSarTotalSegments();
	}

	public short getSarTotalSegments() throws ValueNotSetException {
		return call(sm()::getSarTotalSegments);
	}

	public boolean hasSarSegmentSeqnum() {
		return sm().hasSarSegmentSeqnum();
	}

	public short getSarSegmentSeqnum() throws ValueNotSetException {
		return call(sm()::getSarSegmentSeqnum);
	}

	public boolean hasMoreMsgsToSend() {
		return sm().hasMoreMsgsToSend();
	}

	public byte getMoreMsgsToSend() throws ValueNotSetException {
		return call(sm()::getMoreMsgsToSend);
	}

	public boolean hasPayloadType() {
		return sm().hasPayloadType();
	}

	public byte getPayloadType() throws ValueNotSetException {
		return call(sm()::getPayloadType);
	}

	public boolean hasMessagePayload() {
		return sm().hasMessagePayload();
	}

	public ByteBuffer getMessagePayload() throws ValueNotSetException {
		return new ByteBuffer(call(sm()::getMessagePayload));
	}

	public boolean hasPrivacyIndicator() {
		return sm().hasPrivacyIndicator();
	}

	public byte getPrivacyIndicator() throws ValueNotSetException {
		return call(sm()::getPrivacyIndicator);
	}

	public boolean hasCallbackNum() {
		return sm().hasCallbackNum();
	}

	public ByteBuffer callbackNum() throws ValueNotSetException {
		return new ByteBuffer(call(sm()::callbackNum));
	}

	public boolean hasCallbackNumPresInd() {
		return sm().hasCallbackNumPresInd();
	}

	public byte getCallbackNumPresInd() throws ValueNotSetException {
		return call(sm()::getCallbackNumPresInd);
	}

	public boolean hasCallbackNumAtag() {
		return sm().hasCallbackNumAtag();
	}

	public ByteBuffer getCallbackNumAtag() throws ValueNotSetException {
		return new ByteBuffer(call(sm()::getCallbackNumAtag));
	}

	public boolean hasSourceSubaddress() {
		return sm().hasSourceSubaddress();
	}

	public ByteBuffer getSourceSubaddress() throws ValueNotSetException {
		return new ByteBuffer(call(sm()::getSourceSubaddress));
	}

	public boolean hasDestSubaddress() {
		return sm().hasDestSubaddress();
	}

	public ByteBuffer getDestSubaddress() throws ValueNotSetException {
		return new ByteBuffer(call(sm()::getDestSubaddress));
	}

	public boolean hasUserResponseCode() {
		return sm().hasUserResponseCode();
	}

	public byte getUserResponseCode() throws ValueNotSetException {
		return call(sm()::getUserResponseCode);
	}

	public boolean hasDisplayTime() {
		return sm().hasDisplayTime();
	}

	public byte getDisplayTime() throws ValueNotSetException {
		return call(sm()::getDisplayTime);
	}

	public boolean hasSmsSignal() {
		return sm().hasSmsSignal();
	}

	public short getSmsSignal() throws ValueNotSetException {
		return call(sm()::getSmsSignal);
	}

	public boolean hasMsValidity() {
		return sm().hasMsValidity();
	}

	public byte getMsValidity() throws ValueNotSetException {
		return call(sm()::getMsValidity);
	}

	public boolean hasMsMsgWaitFacilities() {
		return sm().hasMsMsgWaitFacilities();
	}

	public byte getMsMsgWaitFacilities() throws ValueNotSetException {
		return call(sm()::getMsMsgWaitFacilities);
	}

	public boolean hasNumberOfMessages() {
		return sm().hasNumberOfMessages();
	}

	public byte getNumberOfMessages() throws ValueNotSetException {
		return call(sm()::getNumberOfMessages);
	}

	public boolean hasAlertOnMsgDelivery() {
		return sm().hasAlertOnMsgDelivery();
	}

	public boolean getAlertOnMsgDelivery() throws ValueNotSetException {
		return call(sm()::getAlertOnMsgDelivery);
	}

	public boolean hasLanguageIndicator() {
		return sm().hasLanguageIndicator();
	}

	public byte getLanguageIndicator() throws ValueNotSetException {
		return call(sm()::getLanguageIndicator);
	}

	public boolean hasItsReplyType() {
		return sm().hasItsReplyType();
	}

	public byte getItsReplyType() throws ValueNotSetException {
		return call(sm()::getItsReplyType);
	}

	public boolean hasItsSessionInfo() {
		return sm().hasItsSessionInfo();
	}

	public short getItsSessionInfo() throws ValueNotSetException {
		return call(sm()::getItsSessionInfo);
	}

	public boolean hasUssdServiceOp() {
		return sm().hasUssdServiceOp();
	}

	public byte getUssdServiceOp() throws ValueNotSetException {
		return call(sm()::getUssdServiceOp);
	}
}
