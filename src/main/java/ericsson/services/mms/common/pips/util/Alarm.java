package ericsson.services.mms.common.pips.util;

/**
****************************************<br>
*
* Alarm containing all the relevant information regarding the event.
*
****************************************<br>
*/
public class Alarm {

private short alarmCode;

/**
 * The only constructor always overwrites this value, so the default never shows; a null argument
 * stays null and getAlarmDescripion then returns null.
 */
private String alarmDescription = "Default description";

/**
 * Stays 0 until setInstanceId is called; AlarmKeeper.assignAlarmPair sets it to the same value on
 * both alarms of a pair.
 */
private int alarm_instance_id;

/**
* The constructor for setting up an alarm.
*
* @param   alarmCode            the alarm number ( event identifier)
* @param   alarmDescription     a string describing the event in human readable form
*/
public Alarm(short alarmCode , String alarmDescription){
	this.alarmCode=alarmCode;
	this.alarmDescription=alarmDescription;
}

/**
* Returns the alarm code for this alarm.
*
* @return  the alarm code for this alarm.
*/
public short getAlarmCode(){
	return this.alarmCode;
}

/**
* Assign an instance-id. Don't use this function. It is intended for internal use only :-)
*
* @param   id_in the unique instance-id
*/
public void setInstanceId(int id_in ){
        alarm_instance_id=id_in;
}

/**
* Returns the description of the event/problem for human reading.
*
* @return  A string describing the event, or null of none exists..
*/

public String getAlarmDescripion(){
	return alarmDescription;
	}

  /**
  * <p>Returns a unique number in order to identify a unique alarm of a
  * certain type.</p>
  * <p>In AlarmKeeper two or more alarms can correspond to the same alarm code,
  * by assigning them instance-id's, they can be separated.</p>
  * <p>PIP developers that want to use instance-id's must ensure themselves that
  * these instance-id's are umbiquous and remembered through out the lifespan
  * of the platform.</p>
  * <p>The preferrable rule would be to calculate it to an index, an MSISDN or
  * another number that is unique for the environment that the alarm
  * applies to.</p>
  *
  * @return A unique number
  *
  * @see AlarmKeeper#triggerAlarm(String, short, String)
  * @see AlarmKeeper#resetAlarm(String,short,String)
  **/
public int getAlarmInstanceId(){
	return alarm_instance_id;
}

/** Returns an alarm in a human reading readable format
  *
  * @return the alarm code, description and instance number
  *
  * @see AlarmKeeper#triggerAlarm(String, short, String)
  * @see AlarmKeeper#resetAlarm(String,short,String)
  **/
@Override
public String toString() {
// Concatenation prints a null description as "null"; code 260, description "Charging", instance 3
// gives "260 Charging Instance number 3".
return alarmCode+" "+alarmDescription+" Instance number "+alarm_instance_id;
}


}
