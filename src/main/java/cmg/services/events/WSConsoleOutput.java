/*
 * Carries one piece of console text as a messaging event body, tagged as MESSAGE or ERROR,
 * together with the id of the activity it belongs to.
 */
package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class WSConsoleOutput extends EventBody{

	private static final long serialVersionUID = -1814487315745763203L;
	public static final int MESSAGE = 1;
	public static final int ERROR = 2;

	private String theText;
	private int type;
	private String theActivityUniqueId = "fan";

	public WSConsoleOutput(String aText, String aActivityUniqueId)
	{
		this(aText, MESSAGE, aActivityUniqueId);
	}

	/**
	 * The type is stored as given, without being checked against MESSAGE or ERROR.
	 */
	public WSConsoleOutput(String aText, int type, String aActivityUniqueId)
	{
		this.theText = aText;
		this.type = type;
		this.theActivityUniqueId = aActivityUniqueId;
	}

	public String getTheText()
	{
		return theText;
	}

	public int getType()
	{
		return type;
	}

	public String getTheActivityUniqueId()
	{
		return theActivityUniqueId;
	}
}
