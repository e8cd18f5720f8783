package cmg.services;

import cmg.mgmt.alarm.AlarmEventTypeHandler;
import cmg.mgmt.alarm.AlarmProbableCauseHandler;
import cmg.mgmt.alarm.AlarmSeverityHandler;
import cmg.mgmt.alarm.AlarmSpecificProblemHandler;

import java.io.Serializable;

/**
 * AlarmConfigPropertiesHandler is Configuration Properties Handler for resolving values from and to Alarm Severity,
 * Event Type, Probable Cause and Specific Problem parameters. <br>
 */

public class AlarmConfigPropertiesHandler implements Serializable {

  /**
   * Changing this value stops earlier serialized instances from deserializing. Serializing this
   * object also serializes the four handler fields, so each non-null handler must itself be
   * serializable.
   */
  private static final long serialVersionUID = 8960843538651166656L;

  public AlarmSeverityHandler alarmSeverityHandler;

  public AlarmEventTypeHandler alarmEventTypeHandler;

  public AlarmProbableCauseHandler alarmProbableCauseHandler;

  public AlarmSpecificProblemHandler alarmSpecificProblemHandler;

  /**
   * Nothing is checked for null. A null handler fails only when a method of its group is called.
   * The fields are public, so a handler can be replaced after construction and the new one is used
   * from then on.
   */
  public AlarmConfigPropertiesHandler(AlarmSeverityHandler alarmSeverityHandler,
      AlarmEventTypeHandler alarmEventTypeHandler, AlarmProbableCauseHandler alarmProbableCauseHandler,
      AlarmSpecificProblemHandler alarmSpecificProblemHandler) {
    this.alarmSeverityHandler = alarmSeverityHandler;
    this.alarmEventTypeHandler = alarmEventTypeHandler;
    this.alarmProbableCauseHandler = alarmProbableCauseHandler;
    this.alarmSpecificProblemHandler = alarmSpecificProblemHandler;
  }

  /*****************************************************
   * Alarm Severity Description +
   ****************************************************/

  /**
   * Returns the list of possible values for this parameter's name.
   */
  public String[] getAvailableSeverities() {
    // Each group of methods only delegates to its handler. The handler's own values are returned
    // unchanged.
    return alarmSeverityHandler.getAvailableSeverities();
  }

  /**
   * Returns the text description for the given value.
   * 
   * @param aValue the value to look for.
   * @return the text description
   */
  public String getSeverityText(long aValue) {
    return alarmSeverityHandler.getText(aValue);
  }

  /**
   * Returns ITU value mapped to Alarm severity.
   * 
   * @param aValue the value to look for.
   * @return the ITU integer value
   */
  public int getSeverityMappedITUValue(long aValue) {
    return alarmSeverityHandler.getMappedITUValue(aValue);
  }

  /**
   * Returns IRP value for the given value.
   * 
   * @param aValue the value to look for.
   * @return the IRP value
   */

  public String getAlarmSeverityIRPValue(long aValue) {
    return alarmSeverityHandler.getAlarmIRPValue(aValue);
  }

  /**
   * Returns integer value for given string.
   * 
   * @param aValue the value to look for.
   * @return the integer value
   */
  public long getSeverityValue(Object aValue) {
    // The reverse of getSeverityText: it resolves a value object back to its numeric code, through
    // the same handler.
    return alarmSeverityHandler.getValue(aValue);
  }

  /*****************************************************
   * Alarm Event Type Description +
   ****************************************************/
  /**
   * Returns the list of possible values for this parameter's name.
   */
  public String[] getAvailableTypes() {
    return alarmEventTypeHandler.getAvailableTypes();
  }

  /**
   * Returns the text description for the given value.
   * 
   * @param aValue the value to look for.
   * @return the text description
   */
  public String getTypeText(long aValue) {
    return alarmEventTypeHandler.getText(aValue);
  }

  /**
   * Returns ITU value mapped to Alarm event type.
   * 
   * @param aValue the value to look for.
   * @return the ITU integer value
   */
  public int getTypeMappedITUValue(long aValue) {
    return alarmEventTypeHandler.getMappedITUValue(aValue);
  }

  /**
   * Returns IRP value for the given value.
   * 
   * @param aValue the value to look for.
   * @return the IRP value
   */
  public String getAlarmTypeIRPValue(long aValue) {
    return alarmEventTypeHandler.getAlarmIRPValue(aValue);
  }

  /**
   * Returns integer value for given string.
   * 
   * @param aValue the value to look for.
   * @return the integer value
   */
  public long getTypeValue(Object aValue) {
    return alarmEventTypeHandler.getValue(aValue);
  }

  /*****************************************************
   * Alarm Event AlarmCause +
   ****************************************************/
  /**
   * Returns the list of possible values for this parameter's name.
   */
  public String[] getAvailableCauses() {
    // Delegates to getAvailableCause, in the singular, on the probable cause handler.
    return alarmProbableCauseHandler.getAvailableCause();
  }

  /**
   * Returns the text description for the given value.
   * 
   * @param aValue the value to look for.
   * @return the text description
   */
  public String getCauseText(long aValue) {
    return alarmProbableCauseHandler.getText(aValue);
  }

  /**
   * Returns ITU value mapped to Alarm cause.
   * 
   * @param aValue the value to look for.
   * @return the ITU integer value
   */
  public int getAlarmCauseITUValue(long aValue) {
    return alarmProbableCauseHandler.getMappedITUValue(aValue);
  }

  /**
   * Returns IRP value for the given value.
   * 
   * @param aValue the value to look for.
   * @return the IRP value
   */

  public String getAlarmCauseIRPValue(long aValue) {
    return alarmProbableCauseHandler.getAlarmIRPValue(aValue);
  }

  /**
   * Returns integer value for given string.
   * 
   * @param aValue the value to look for.
   * @return the integer value
   */
  public long getCauseValue(Object aValue) {
    return alarmProbableCauseHandler.getValue(aValue);
  }

  /*****************************************************
   * Alarm Event Specific Problems +
   ****************************************************/

  public String[] getAvailableProblems() {
    // Returns the possible specific problem values, from getAvailableProblem on the specific
    // problem handler.
    return alarmSpecificProblemHandler.getAvailableProblem();
  }

  /**
   * Returns the text description for the given value.
   * 
   * @param aValue the value to look for.
   * @return the text description
   */
  public String getProblemsText(long aValue) {
    return alarmSpecificProblemHandler.getText(aValue);
  }

  /**
   * Returns ITU value mapped to Specific Problems.
   * 
   * @param aValue the value to look for.
   * @return the ITU integer value
   */
  public int getProblemITUCode(long aValue) {
    // Unlike the other groups, this getter is named ...ITUCode. It still returns the handler's
    // mapped ITU value.
    return alarmSpecificProblemHandler.getMappedITUValue(aValue);
  }

  /**
   * Returns IRP value for the given value.
   * 
   * @param aValue the value to look for.
   * @return the IRP value
   */

  public String getAlarmProblemIRPValue(long aValue) {
    return alarmSpecificProblemHandler.getAlarmIRPValue(aValue);
  }

  /**
   * Returns integer value for given string.
   * 
   * @param aValue the value to look for.
   * @return the integer value
   */
  public long getProblemValue(Object aValue) {
    return alarmSpecificProblemHandler.getValue(aValue);
  }
}
