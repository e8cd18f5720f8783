package ericsson.services.mms.common.pips.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
****************************************<br>
*
* If-one wants to test the different alarm messages but don't want to use the EAE, the 
* AlarmKeeper can be replaced with AlarmKeeperEcho. 
* The class echo's all the alarm messages recieved to the console of the machine.
*
****************************************<br>
*
*/
public class AlarmKeeperEcho extends AlarmKeeper {
   
	private static final long serialVersionUID = 4056376825521319223L;

    /**
     * Reassigned on every call, so concurrent calls share this one field.
     */
    private Date myDate;
    
    private SimpleDateFormat myFormatter;
    
    public AlarmKeeperEcho() {
       // The overriding sendFault never reads triggerId and never calls Services, so nothing
       // leaves the process.
       super("");
       // Prints only the time of day in the default time zone; the date is dropped.
       myFormatter = new SimpleDateFormat("HH:mm:ss");
	}
    
    /** Echo alarm messages for old style (without instanceId)*/
    protected void sendFault(short faultNumber, String SSText, long faultTime){
       
        myDate = new Date(faultTime);
        
        System.err.println("**************************************");        
        // Integer.toHexString sign-extends the short: 260 prints 0x104, a negative code such as -1
        // prints 0xffffffff.
        System.err.println("Alarm number: 0x"+Integer.toHexString(faultNumber));        
        System.err.println(SSText);
        System.err.println("Time : "+myFormatter.format(myDate));
        System.err.println("**************************************");        
    }
    
    /** Echo alarm messages for new style (with instanceId) */
    @Override
    protected void sendFault(short faultNumber, int instanceId, String SSText, long faultTime){
       
        myDate = new Date(faultTime);
        
        System.err.println("**************************************");        
        System.err.println("Alarm number: 0x"+Integer.toHexString(faultNumber));        
        System.err.println(SSText);        
        System.err.println("InstanceID: "+instanceId);
        System.err.println("Time : "+myFormatter.format(myDate));
        System.err.println("**************************************");        
    }
    
    
}
