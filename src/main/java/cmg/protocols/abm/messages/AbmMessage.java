package cmg.protocols.abm.messages;

/**
 * A request to an ABM server: its transaction id, its type (such as CHARGE or QUERY) and the XML
 * text that is sent.
 */
public interface AbmMessage {

	String getId();

	String getType();

	String getMessage();
}
