package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Event object for GUI messages.
 */

public class GuiMessage extends EventBody {

	/**
	 * No fields are declared, so a receiver learns only that a GUI message event happened.
	 */
	private static final long serialVersionUID = 808756070903034092L;


	public GuiMessage(String aMessage) {
		// Ignored at present
	}

	public GuiMessage(String addressee, String aMessage) {
		// Ignored at present
	}

}
