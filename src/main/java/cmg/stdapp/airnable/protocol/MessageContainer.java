package cmg.stdapp.airnable.protocol;

/**
 * Something that a connection can send: a message, or what becomes one when it is sent.
 */
public interface MessageContainer {

	Message getMessage() throws MapToMessageException;
}
