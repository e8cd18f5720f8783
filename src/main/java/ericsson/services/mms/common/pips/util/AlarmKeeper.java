package ericsson.services.mms.common.pips.util;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.HashMap;
import java.util.Map;

/**
****************************************<br>
*
* Provides a convenient way of triggering and resetting alarms which generate fault messages to EAE.<br>
*
* The class stores states of alarms in order to prevent multiple alarms and resets.<br>
* If, e.g. an alarm is tigger'ed in PIPtimer, and have not been reset, resetting it will not
* cause an alarm. All alarm/reset messages are sent through to active faultlogger handlers.<br>
*
* The PIP interface provides access to this function through the pips getAlarmKeeper() function.<br>
*
* If special handling of fault messages is needed, please extend the class and override the
* sendFault method which is called when faults are triggered.
****************************************<br>
*
*/
public class AlarmKeeper extends HashMap<String, String>
{
	/**
	 * The map itself holds one state per handle or pair id, "0" for cleared and "1" for active;
	 * the three-argument methods and alarm pairs share this one key space.
	 */
	private static final long serialVersionUID = 3351331741212808837L;

	/**
	 * Static, so instance ids are counted per alarm code across every AlarmKeeper in the JVM, not
	 * per keeper.
	 */
	private static Map<Short , Integer> alarmIdBroker = new HashMap<>();

	private static final String ALARM_CLEARED = "0";

	private static final String ALARM_ACTIVE = "1";

	/**
	 * Filled only by assignAlarmPair, keyed by pair id; resetAlarms below works the same way.
	 */
	private HashMap<String,Alarm> triggerAlarms = new HashMap<>();

	private HashMap<String,Alarm> resetAlarms = new HashMap<>();

	/**
	 * Filled only by the three-argument trigger and reset methods, on the first use of a handle.
	 */
	private HashMap<String , Integer> hm_alarmHandle_to_alarmInstanceId = new HashMap<>();
	
	protected final String triggerId;
  
	
	public AlarmKeeper(String triggerId)
	{
		// Passed on only for fault codes 272 and 273.
		this.triggerId = triggerId;
	}

/**
* Method triggers an alarm.
*<p>
* The alarm triggered calls for a new alarminstance id
*<p>
* This alarm does not define an alarm-pair, and can only be called
* to raise the alarm based on a handle identifier
* @param   alarmID String that describes the alarm and is uique for the singel PIP task.
* @param   alarmCode String representing the fault code (see SDD document for more info)
* @param   alarmDescription String describing the fault (user-friendly, no hex, no numbers!)
*
* @return  <code>true</code> if alarm successfully triggered,
*          otherwise <code>false</code>.
*/
	public boolean triggerAlarm(String alarmID , short alarmCode , String alarmDescription)
	{
		int alarm_instance_id=0;
		//Trigger alarm
		//Check if values has been set
		if (!this.containsKey(alarmID)) {
            // Register the handle with a new instance id
            hm_alarmHandle_to_alarmInstanceId.put(alarmID , getAlarmId(alarmCode));
			// A new handle starts cleared, so the first trigger always sends a fault; its instance
			// id is fixed now and later calls with another code keep it.
			this.put(alarmID, "0");
		}

		String alarmState = this.get(alarmID);

		// An active handle returns false without sending, so repeated triggers report only once
		// until a reset.
		if ("0".equals(alarmState)) {
		//Alarm is cleared and must be made active.
			this.put(alarmID, "1");
                        try{//OK so we have an instance-id.
                        	// A handle created by assignAlarmPair has no entry here; unboxing null
                        	// throws and the catch falls back to instance id 0.
                        	alarm_instance_id=(int)hm_alarmHandle_to_alarmInstanceId.get(alarmID);
                        }catch (Exception k){
                        	alarm_instance_id=0;
                        }
            // Sends the code and description of this call, not those of the first registration.
            sendFault(alarmCode, alarm_instance_id, alarmDescription, System.currentTimeMillis());
			return true;
		} else {
                // Trigger alarm failed, because it is active.
			return false;
		}

	}


/**
* Method for triggering an alarm of a previously defined alarm-pair.
*
* @param   alarmID is a string that uniquely identifies and alarm-pair.
*
* @return  <code>true</code> if alarm successfully triggered,
*          otherwise <code>false</code>.
*/

        public boolean triggerAlarm(String alarmID) {
                // Check if the alarm ID is defined before we trigger an alarm.
                if (this.containsKey(alarmID)) {

                        // Only a cleared alarm can be triggered.

                        String alarmState = this.get(alarmID);

                        // Only a cleared pair can be triggered; an active one returns false and
                        // sends nothing.
                        if (!"0".equals(alarmState))
                                return false;

                        // Trigger alarm

                        Alarm alarm = triggerAlarms.get(alarmID);

                        // A handle from the three-argument methods has no stored pair alarm.
                        if (alarm == null)
                                return false;

                        this.put(alarmID, "1");

                        // Reads the alarm stored by assignAlarmPair, so the id is expected to have
                        // been registered there.
                        sendFault(alarm.getAlarmCode(),
                        		  alarm.getAlarmInstanceId(),
                        		  alarm.getAlarmDescripion(),
                        		  System.currentTimeMillis());

                        return true;
                } else
                        return false;

        }

/**
 * Method for triggering an alarm of a previously defined alarm-pair.
 *
 * @param   alarmID is a string that uniquely identifies and alarm-pair.
 *
 * @return  <code>true</code> if alarm successfully triggered,
 *          otherwise <code>false</code>.
 */

public boolean triggerAlarm(long alarmID) {
       // Converted to its decimal string, so triggerAlarm(42L) and triggerAlarm("42") address the
       // same pair.
       return triggerAlarm(String.valueOf(alarmID));
}


	/**
   * Method resets an alarm which was previously defined as a alarm-pair.
   * Use this if you assigned the alarm pairs using assignAlarmPair.
   *
   * if reset alarm is called twice for the same string the seond call will
   * return false and no fault will be reported.
   *
   * @param   alarmID is a string that uniquely identifies and alarm-pair.
   *
   *
   * @return  <code>true</code> if alarm successfully reset,
   *          otherwise <code>false</code>.
   * @see AlarmKeeper#assignAlarmPair(Alarm, Alarm, String)
   */

     public boolean resetAlarm(String alarmID) {
     	//Check if the alarm ID is defined before we reset an alarm.
             if (this.containsKey(alarmID)) {

                     //Only an active alarm can be reset.

                 String alarmState = this.get(alarmID);
                 // Only an active state is cleared; a second reset in a row returns false and
                 // reports nothing.
                 if ("1".equals(alarmState)) {
                     //Reset the alarm, BUT!!! keep the instance id.
                     //we do not have a way to reset alarms without
                     //keeping instance ID.

                     Alarm alarm = resetAlarms.get(alarmID);

                     // A handle with no stored reset alarm, as from the three-argument methods, is
                     // still cleared but sends no fault.
                     if (null != alarm) {

                         sendFault(alarm.getAlarmCode(),
                                   alarm.getAlarmInstanceId(),
                                   alarm.getAlarmDescripion(),
                                   System.currentTimeMillis());
                     }
                     this.put(alarmID, "0");  //Set state to cleared.

                     return true;  //Operation successful
                 } else
                     return false;
         	} else
                 return false; //operation aborted due to wrong alarm ID

      }

      /**
       * Method for resetting an alarm of a previously defined alarm-pair.
       *
       * @param   alarmID is a string that uniquely identifies and alarm-pair.
       *
       * @return  <code>true</code> if alarm successfully reset,
       *          otherwise <code>false</code>.
       */

      public boolean resetAlarm(long alarmID) {
             // Same decimal-string mapping as triggerAlarm(long).
             return resetAlarm(String.valueOf(alarmID));
      }



/**
* Method resets an alarm which is defined by the parameters.
*
* @param   alarmID String that describes the alarm and is uique for the singel PIP task.
* @param   alarmCode String representing the fault code (see SDD document for more info)
* @param   alarmDescription String describing the fault (user-friendly, no hex, no numbers!)
*
* @return  <code>true</code> if alarm successfully reset,
*          otherwise <code>false</code>.
*/

	public boolean resetAlarm(String alarmID , short alarmCode , String alarmDescription)
	{
		//Reset alarm
		//Check if values has been set
		int alarm_instance_id=0;
		// Resetting an unknown handle registers it as cleared and uses up an instance id, then
		// returns false without a fault.
		if (!this.containsKey(alarmID)) {
            // Register the handle with a new instance id
            hm_alarmHandle_to_alarmInstanceId.put(alarmID , getAlarmId(alarmCode));
            this.put(alarmID, "0");
		}

		String alarmState = this.get(alarmID);

		if ("1".equals(alarmState)) {
		//Alarm is active and must be cleared.
			this.put(alarmID, "0");
			try{//OK so we have an instance-id.
            	// Falls back to 0 for a handle from assignAlarmPair, as in the three-argument
            	// triggerAlarm.
            	alarm_instance_id=(int) hm_alarmHandle_to_alarmInstanceId.get(alarmID);
            }catch (Exception k){
            	alarm_instance_id=0;
            }
            sendFault(alarmCode, alarm_instance_id, alarmDescription, System.currentTimeMillis());
			return true;
		} else {
			return false;
		}

	}

  // Hands out the next instance id for the given alarm code, starting at 0.
  private int getAlarmId(short myAlarmCode) {
    int lastIndex=0;
    Short myKey = myAlarmCode;
    // First call for a code returns 0, later calls the stored value plus one: codes 260, 260, 261
    // give 0, 1, 0.
    if (alarmIdBroker.get(myKey) != null) {
      try {
        lastIndex = alarmIdBroker.get(myKey);
        lastIndex++; // return and increment
              } catch (Exception f) {
        System.out.println("AlarmKeeper: This should not happen. But is not fatal.");
      }
    }
    // Stores the id just handed out, so the next call continues from it.
    alarmIdBroker.put(myKey, lastIndex);

    return lastIndex;
           }

    /**
   * Defines a alarm-pair with a alarm/reset and a predefined ID.
   * This operation is usefull when triggering alarm and reset alarms
   * from different locations on environments.
   *
   * @param   alarm Alarm
   *
   * @param   resetAlarm Corresponding Reset alarm
   *
   */

    public void assignAlarmPair(Alarm alarm , Alarm resetAlarm ,String alarmPairID){
        //IF there already exist an alarm pair with the same ID (alarmID) it will
        //be overwritten!

        //Both alarms of the pair share the same instance-id.

          int alarm_instance_id=getAlarmId(alarm.getAlarmCode());

        // Both alarms get an id counted under the trigger alarm's code; the reset alarm's code
        // does not advance its own counter.
        alarm.setInstanceId(alarm_instance_id);
        resetAlarm.setInstanceId(alarm_instance_id);
        triggerAlarms.put(alarmPairID, alarm);
        resetAlarms.put(alarmPairID, resetAlarm);
                // Reusing a pair id replaces both alarms and forces the state to cleared, even if
                // it was active, without sending a reset.
                this.put(alarmPairID, "0");
    }

    /** Checks if an alarm is triggered or not, either for a general alarmhandle or for an
 	* alarmID
 	*
 	**/

    public boolean isAlarmTriggered(String alarmID){

    	// An unknown id reads as not triggered, same as a cleared one.
    	if (!this.containsKey(alarmID)) {
    		return false;
    	}
    	String alarmState = this.get(alarmID);
    	if ("1".equals(alarmState)) {
    		return true;
    	}else{
    		return false;
    	}
    }

	/**
* Called to trigger a fault.
*
* @param   faultNumber integer, representing the fault code. (see SDD document for info)
* @param   alarm_instance_id instance id of the alarm
* @param   SSText      String describing the fault (user-friendly, no hex, no numbers!)
* @param   faultTime   Time of fault occurance
*
*/

protected void sendFault(short faultNumber, int alarm_instance_id, String SSText, long faultTime)
{

    // Only the code chooses the notification; instance id and fault time are not forwarded here.
    // Any code not listed, including unlisted clear codes, falls to MODULE_WRAPPER_ERROR.
    if (faultNumber == 260){
            Services.notify(NotificationId.getNotificationId("ALARM_CHARGING_ERR"),SSText);
    }else if(faultNumber == 261){
            Services.notify(NotificationId.getNotificationId("ALARM_CHARGING_CLEAR"),SSText);
    }else if(faultNumber == 1024 ){
		Services.notify(NotificationId.getNotificationId("ALARM_CONFIG_ERR"),SSText);
    }else if(faultNumber == 1025 ){
        	Services.notify(NotificationId.getNotificationId("ALARM_CONFIG_CLEAR"),SSText);
    }else if(faultNumber == 272){
        	// Only the external-system pair 272 and 273 passes triggerId.
        	Services.notify("",NotificationId.getNotificationId("ALARM_EXTERNALSYS_ERR"),
        			SSText,triggerId);
    }else if(faultNumber == 273){
            Services.notify("",NotificationId.getNotificationId("ALARM_EXTERNALSYS_CLEAR"),
            		SSText,triggerId);
    
    } else if (faultNumber == 0x0402) {  // error
       // 0x0402 and 0x0403 are 1026 and 1027 in decimal.
       Services.notify(NotificationId.getNotificationId("ALARM_GENERAL_ERR"),SSText);
    } else if (faultNumber == 0x0403) { // cleared
       Services.notify(NotificationId.getNotificationId("ALARM_GENERAL_CLEAR"),SSText);
    } else {
    	Services.notify(NotificationId.getNotificationId("MODULE_WRAPPER_ERROR"),SSText);
    }
	}

/**
* Used for sniffing duing setup and config testing...
*
*/
public String alarmHashMap(){
	// Shows the last id handed out per code, for example {260=1} after two handles with code 260.
	return alarmIdBroker.toString();
}


}
