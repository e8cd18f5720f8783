package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.Address;
import ie.ncl.sms.smpp.Message;

/**
 * Library Message with correlation accessors added.
 */
public class CorrelationMessage extends Message

{

    /**
     * Default constructor.
     */
    public CorrelationMessage() {
        super();
    }
    
    public CorrelationMessage(Address address, String string) {
        super(address, string);
    }
    
    /**
     * Set the correlation object against the message
     * 
     * @param obj
     */
    
    public void setCorrelation(Object obj) {
        super.B(obj);
    }

    /**
     * Retreive the correlation object set against the messae.
     * 
     * @return Object
     */
    
    public Object getCorrelation() {
        if (super.A() != null) {
            return super.A();
        }
        return null;
    }

}
