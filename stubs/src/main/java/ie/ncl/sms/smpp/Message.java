/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A short message as SMPP carries it (submit_sm, deliver_sm). The user data is held as bytes; the
 * text is the same bytes read one character a byte, so each sets the other.
 */
public class Message {
	private byte[] data = new byte[0];
	private Address from;
	private Address to;
	private int esm;
	private int pid;
	private int dcs;
	private int priority;
	private int registeredService;
	private int commandId;
	private Date expiry;
	private String service;
	private String id;
	private int status;
	private Object correlation;
	int sequenceNumber;

	public Message() {
	}

	public Message(Address to, String text) {
		this.to = to;
		setText(text);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	public int getDataLength() {
		return data.length;
	}

	public String getText() {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public void setText(String text) {
		setData(text == null ? null : text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public Address getFrom() {
		return from;
	}

	public void setFrom(Address from) {
		this.from = from;
	}

	public Address getTo() {
		return to;
	}

	public void setTo(Address to) {
		this.to = to;
	}

	/** The esm_class. */
	public int getEsm() {
		return esm;
	}

	public void setEsm(int esm) {
		this.esm = esm;
	}

	/** The protocol_id. */
	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/** The data_coding. */
	public int getDcs() {
		return dcs;
	}

	public void setDcs(int dcs) {
		this.dcs = dcs;
	}

	/** The priority_flag. */
	public int getPriority() {
		return priority;
	}

	void setPriority(int priority) {
		this.priority = priority;
	}

	/** The registered_delivery byte. */
	public int getRegisteredService() {
		return registeredService;
	}

	/** Asks for a delivery receipt from the SMSC, or not. */
	public void setRegistered(boolean registered) {
		registeredService = registered ? 1 : 0;
	}

	void setRegisteredService(int registeredService) {
		this.registeredService = registeredService;
	}

	/** The command_id of the PDU that the message came in, 0 if it was not received. */
	public int getCommandId() {
		return commandId;
	}

	void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	/** The end of the validity period. */
	public Date getExpiry() {
		return expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	/** The service_type. */
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/** The SMSC's message id. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The command status of the SMSC's response, when it refused the message. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The sender's correlation object. */
	protected Object A() {
		return correlation;
	}

	/** Sets the sender's correlation object. */
	protected void B(Object correlation) {
		this.correlation = correlation;
	}
}
