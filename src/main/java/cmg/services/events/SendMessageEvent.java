package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.ArrayList;

/**
 * <p>
 * Event used in order to send a message to GUI users.
 * </p>
 * 
 */
public class SendMessageEvent extends EventBody {

	/**
	 * All fields are fixed at construction. The recipient list is stored and returned by
	 * reference, not copied, so changes made to it later show up in the event.
	 */
	private static final long serialVersionUID = -3437087795168165230L;
	
	// This contains the list of all the users to whom messages need to be sent
	private final ArrayList<String> userNames;
	
	// This contains the message text
	private final String messageText;
	
	// This contains the name of the user who has sent the message
	private final String msgSenderName;
	
	// Flag which tells if it is information message
	private final boolean isInfoMessage;
	
	/**
	 * Creates a SendMessageEventObject
	 * 
	 * @param usrNames The list of user names to whom messages need to be send
	 * @param messageText contains the message text
	 */
	public SendMessageEvent(ArrayList<String> usrNames, String messageText,String senderName,boolean isInfoMsg){
		super();
		userNames =  usrNames;
		this.messageText = messageText;
		msgSenderName = senderName;
		// The info flag is passed through unchanged. Nothing here checks the sender, text or
		// recipients for null.
		isInfoMessage = isInfoMsg;
	}

	
	/**
	 * <p>
	 * Returns the list of user names to whom messages need to be send
	 * </p>
	 * 
	 * @return
	 */
	public ArrayList<String> getUserNames() {
		return userNames;
	}

	/**
	 * <p>
	 * Returns the message text
	 * </p>
	 * @return
	 */
	public String getMessageText() {
		return messageText;
	}


	/**
	 * <p>
	 * Returns the user name who sent the message
	 * </p>
	 * @return
	 */
	public String getMsgSenderName() {
		return msgSenderName;
	}
	
	/**
	 * <p>
	 * Returns the value of isInfoMessage flag
	 * </p>
	 * @return
	 */
	public boolean isInfoMessage() {
		return isInfoMessage;
	}
	

	
}
