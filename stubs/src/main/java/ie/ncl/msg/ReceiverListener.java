/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.msg;

/** Takes the messages of a receiver; returns false if the message was not taken. */
public interface ReceiverListener {
	boolean received(Receiver receiver, Exception exception, Message message);
}
