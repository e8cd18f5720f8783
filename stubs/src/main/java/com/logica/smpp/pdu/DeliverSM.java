/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.pdu.tlv.WrongLengthException;
import com.logica.smpp.util.ByteBuffer;

/** deliver_sm: a short message that the SMSC delivers to an ESME. */
public class DeliverSM extends Request {

	public DeliverSM() {
		this(new org.smpp.pdu.DeliverSM());
	}

	DeliverSM(org.smpp.pdu.DeliverSM request) {
		super(request);
	}

	private org.smpp.pdu.DeliverSM sm() {
		return (org.smpp.pdu.DeliverSM) pdu;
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

	/**
	 * Each call wraps the address in a new Address object, so two calls give objects that are not
	 * ==, though both read the address the PDU holds; Logica returns the one Address object the
	 * PDU keeps, the same on every call.
	 */
	public Address getSourceAddr() {
		return new Address(sm().getSourceAddr());
	}

	/**
	 * Like the source address, this gives a new wrapper on each call, where Logica returns the
	 * same Address object each time.
	 */
	public Address getDestAddr() {
		return new Address(sm().getDestAddr());
	}

	public void setEsmClass(byte esmClass) {
		sm().setEsmClass(esmClass);
	}

	public void setServiceType(String serviceType) throws WrongLengthOfStringException {
		run(() -> sm().setServiceType(serviceType));
	}

	public void setSourceAddr(byte ton, byte npi, String address) throws WrongLengthOfStringException {
		run(() -> sm().setSourceAddr(ton, npi, address));
	}

	public void setDestAddr(byte ton, byte npi, String address) throws WrongLengthOfStringException {
		run(() -> sm().setDestAddr(ton, npi, address));
	}

	public void setShortMessage(String message) throws WrongLengthOfStringException {
		run(() -> sm().setShortMessage(message));
	}

	public void setSarTotalSegments(short total) throws IntegerOutOfRangeException {
		run(() -> sm().setSarTotalSegments(total));
	}

	public void setSarSegmentSeqnum(short sequenceNumber) throws IntegerOutOfRangeException {
		run(() -> sm().setSarSegmentSeqnum(sequenceNumber));
	}

	public void setReceiptedMessageId(String messageId) throws WrongLengthException {
		run(() -> sm().setReceiptedMessageId(messageId));
	}

	public void setProtocolId(byte protocolId) {
		sm().setProtocolId(protocolId);
	}

	public void setPriorityFlag(byte priorityFlag) {
		sm().setPriorityFlag(priorityFlag);
	}

	public void setRegisteredDelivery(byte registeredDelivery) {
		sm().setRegisteredDelivery(registeredDelivery);
	}

	public void setDataCoding(byte dataCoding) {
		sm().setDataCoding(dataCoding);
	}

	public void setUserMessageReference(short userMessageReference) {
		sm().setUserMessageReference(userMessageReference);
	}

	public void setSourcePort(short sourcePort) {
		sm().setSourcePort(sourcePort);
	}

	public void setDestinationPort(short destinationPort) {
		sm().setDestinationPort(destinationPort);
	}

	public void setSarMsgRefNum(short sarMsgRefNum) {
		sm().setSarMsgRefNum(sarMsgRefNum);
	}

	public void setPrivacyIndicator(byte privacyIndicator) {
		sm().setPrivacyIndicator(privacyIndicator);
	}

	public void setPayloadType(byte payloadType) {
		sm().setPayloadType(payloadType);
	}

	public void setMessagePayload(ByteBuffer messagePayload) {
		sm().setMessagePayload(messagePayload == null ? null : messagePayload.buffer());
	}

	public void setCallbackNum(ByteBuffer callbackNum) {
		sm().setCallbackNum(callbackNum == null ? null : callbackNum.buffer());
	}

	public void setSourceSubaddress(ByteBuffer sourceSubaddress) {
		sm().setSourceSubaddress(sourceSubaddress == null ? null : sourceSubaddress.buffer());
	}

	public void setDestSubaddress(ByteBuffer destSubaddress) {
		sm().setDestSubaddress(destSubaddress == null ? null : destSubaddress.buffer());
	}

	public void setLanguageIndicator(byte languageIndicator) {
		sm().setLanguageIndicator(languageIndicator);
	}

	public void setItsSessionInfo(short itsSessionInfo) {
		sm().setItsSessionInfo(itsSessionInfo);
	}

	public void setNetworkErrorCode(ByteBuffer networkErrorCode) {
		sm().setNetworkErrorCode(networkErrorCode == null ? null : networkErrorCode.buffer());
	}

	public void setMessageState(byte messageState) {
		sm().setMessageState(messageState);
	}
}
