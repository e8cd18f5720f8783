/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Takes the messages (deliver_sm) that the SMSC delivers; returns false if one was not taken. */
public interface ExtendedReceiver {
	boolean receive(Exception exception, Message message, MessageSettings settings);
}
