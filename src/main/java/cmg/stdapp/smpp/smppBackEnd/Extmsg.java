package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.Message;

/**
 * Extmsg, used instead of Message to pass information to the frontend. 
 * Information regarding the type of message is passed.
 * A Message is contained within and accessed by means of the getMessage().
 * The type of Message can be established by use of getType().
 *
 */
public class Extmsg {
	
	private Message msg;
	private ExtmsgType extmsgType;
	
	/**
	 * Each constant's toString gives a readable label, while name() still returns the constant
	 * name, so compare constants rather than label text.
	 */
	public enum ExtmsgType{
		CANCEL_SM_RESP{
			private final String typeName = "cancel response";
			public String toString(){
				return typeName;
			}
		},
		CANCEL_SM_RESP_FAILED{
			private final String typeName = "failed cancel response";
			public String toString(){
				return typeName;
			}
		},
		DELIVER_SM_RESP{
			private final String typeName = "delivery reciept";
			public String toString(){
				return typeName;
			}
		},
		DELIVER_SM_RESP_FAILED{
			private final String typeName = "failed delivery reciept";
			public String toString(){
				return typeName;
			}
		},
		REPLACE_SM_RESP{
			private final String typeName = "replace response";
			public String toString(){
				return typeName;
			}
		},
		REPLACE_SM_RESP_FAILED{
			private final String typeName = "failed replace respone";
			public String toString(){
				return typeName;
			}
		},
		SUBMIT_SM_RESP{
			private final String typeName = "send response";
			public String toString(){
				return typeName;
			}
		},
		SUBMIT_SM_RESP_FAILED{
			private final String typeName = "failed send response";
			public String toString(){
				return typeName;
			}
		}
	}
	
	/**
	 * The type is fixed at construction and never changes.
	 */
	public Extmsg(Message mess, ExtmsgType extmsgType){
		this.msg  = mess;
		this.extmsgType = extmsgType;
		
	}
	
	public Message getMessage(){
		return msg;
	}
	
	public ExtmsgType getType(){
		return extmsgType;
	}

}
