/*
 * Keeps alarm definitions read from an INI file in the etc alarm directory, plus a custom INI file
 * of per-alarm specific problem numbers whose conversion and saving happen only when the enhanced
 * alarm utility license check passes. The constructor checks each file for its main subject; a
 * file without it is parsed as plain comma-separated lines into an id-keyed map and rewritten as
 * INI through save. load turns the main file's records into Alarm objects, adding each id's custom
 * value, and saveConfig rebuilds both maps from an Alarm list and writes them back. Failures raise
 * latched notifications through sendNotification instead of throwing.
 */
package cmg.services;

import cmg.mgmt.alarm.Alarm;
import cmg.mgmt.alarm.AlarmConfigurationException;
import cmg.mgmt.alarm.AlarmUtilities;
import cmg.services.config.configupdate.ConfigUpdater;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger is transient and both IniFile handles are static, so none of them is part of the
 * serialized form.
 */
public class AlarmConfiguration implements Serializable {
	private static final long serialVersionUID = -3162932463580535065L;
	
	/**
	 * Subject and keys of the header section that save writes before the alarm entries; the
	 * revision key receives the product code from Version.
	 */
	public static final String CONFIGURATION_OVPROP_SUBJECT = "OVERALL_PROPERTIES";
	public static final String CONFIGURATION_VERSION = "version";
	public static final String CONFIGURATION_BUILD = "buildnumber";
	public static final String CONFIGURATION_REVISION = "revision";

	public static final String CONFIG_EXTENSION = ".ini";
	/**
	 * validate looks for MAIN_SUBJECT in the main file and CUSTOM_MAIN_SUBJECT in the custom file,
	 * and entries under them are keyed by alarm id.
	 */
	public static final String MAIN_SUBJECT = "AlarmConfiguration";
	public static final String CUSTOM_MAIN_SUBJECT = "CustomAlarmConfiguration";
	
	/**
	 * Both file paths are built from this directory at construction; save and validate choose
	 * custom behaviour only when a path string equals myCustomAlarmFilename, so any other path is
	 * treated as the main file.
	 */
	private String directory = Services.getEtcPath() + File.separator
			+ "alarm";
	private String myFilename = directory + File.separator + "AlarmConfig.ini";
	private String myCustomAlarmFilename = directory + File.separator + "CustomAlarmConfig.ini";
	/**
	 * Joins several records that share one alarm id into a single INI value, e.g. two lines for id
	 * 100 become "lineA~lineB"; load splits on it again.
	 */
	private final String recordSeparator = "~";
	/**
	 * Static, so every instance shares these handles and each construction or save replaces them.
	 */
	private static IniFile iniFile;
	private static IniFile customAlarmIniFile;
	/**
	 * Alarm id to INI value holding one or more joined records; filled by conversion or saveConfig
	 * and written by save.
	 */
	private Hashtable<Integer, String> alarmMap;
	private Hashtable<Integer, String> customAlarmMap;
	private transient Logger myLogger;
	/**
	 * Alarm objects built by load; getAlarmList hands out this same list, which the next load
	 * clears and refills.
	 */
	List<Alarm> alarmList;
	
	/**
	 * Returns the live table rather than a copy, so callers see later changes made by saveConfig.
	 */
	public Hashtable<Integer, String> getMap() {
		return alarmMap;
	}
	public Hashtable<Integer, String> getCustomMap() {
		return customAlarmMap;
	}

	/**
	 * One latch per notification category: set when its raise notification is sent and cleared
	 * when its cease is sent, so repeated raises or ceases in the same state send nothing.
	 */
	private boolean profileNotificationRaised = false;
	private boolean logNotificationRaised = false;
	private boolean configNotificationRaised = false;
	private boolean rmiNotificationRaised = false;

	public AlarmConfiguration(Logger logger) {
		myLogger=logger;
		// Both IniFile objects must exist before validate runs, since it reads their subjects.
		iniFile = new IniFile(myFilename);
		customAlarmIniFile = new IniFile(myCustomAlarmFilename);	
		customAlarmMap = new Hashtable<Integer, String>();
		alarmList = new ArrayList();
		alarmMap = new Hashtable<Integer, String>();
		
		// A main file lacking the MAIN_SUBJECT section is converted from comma-separated lines and
		// saved as INI; the map is emptied once that content has been written.
		if (!validate(myFilename)) {
			convertIniFile(myFilename);
			alarmMap.clear();
		}
		if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
			if (!validate(myCustomAlarmFilename)) {
				convertCustomIniFile(myCustomAlarmFilename);
				customAlarmMap.clear();
			}
		}
		// Check and Update the Ini File for any Missing Properties 
		iniFile = ConfigUpdater.migrateConfig(iniFile);

		// Loading runs last, after conversion and migration, so it parses the INI form; it reads
		// the custom file whether or not the license check passed.
		load();
	}

	/**
	 * Returns the filepath/filename of the config file being used
	 * @return filepath/filename
	 */
	public String getFilePath(){
		return myFilename;
	}
	/**
	 * Writes the main or custom map as a fresh INI file. An existing file is first renamed to a
	 * backup named path_productCode.buildNumber, replacing any older backup; if that backup cannot
	 * be deleted or the rename fails, an AlarmConfigurationException is thrown and nothing is
	 * written. The header gets getNewVersion for the custom file or getVersion for the main one,
	 * then the build number and product code, and each map entry goes under the matching subject
	 * keyed by alarm id.
	 */
	public void save(String myFileName) throws Exception{
		File configFile = new File(myFileName);
		 if (configFile.exists()) {
				File backup = new File(myFileName + "_" + 
						        Version.getInstance().getProductCode() + "." + 
								Version.getInstance().getBuildNumber());
				if (backup.exists()) {
					if (!backup.delete()) {
						throw new AlarmConfigurationException("Failed to remove backup file, '"
								+ backup.getName() + ". Configuration has not been saved.");
					}
				}
				if (configFile.renameTo(backup)) {
					configFile = new File(myFileName);
					configFile.delete();
				} else {
					throw new AlarmConfigurationException("Failed to create backup file, '" + 
						backup.getName() + ". Configuration has not been saved.");
				}
		 }
		 
			IniFile newIniFile = new IniFile(myFileName);
			Set<Map.Entry<Integer, String>> mapEntrySet;
			if(myFileName.equals(myCustomAlarmFilename)){
				newIniFile.setValue(CONFIGURATION_OVPROP_SUBJECT,
						CONFIGURATION_VERSION, Version.getInstance().getNewVersion());
				mapEntrySet = customAlarmMap.entrySet();
			} else{
				newIniFile.setValue(CONFIGURATION_OVPROP_SUBJECT,
						CONFIGURATION_VERSION, Version.getInstance().getVersion());
				mapEntrySet = alarmMap.entrySet();
			}
			newIniFile.setValue(CONFIGURATION_OVPROP_SUBJECT,
					CONFIGURATION_BUILD, Version.getInstance().getBuildNumber());
			newIniFile.setValue(CONFIGURATION_OVPROP_SUBJECT,
					CONFIGURATION_REVISION, Version.getInstance().getProductCode());

			// Iterate through all elements in a Hashtable
			Iterator<Map.Entry<Integer, String>> raiseIterator = mapEntrySet.iterator();

			while (raiseIterator.hasNext()) {
				Map.Entry<Integer, String> alarmInfo = raiseIterator.next();
				//add data to the appropriate subject
				if(myFileName.equals(myCustomAlarmFilename)){
					newIniFile.setValue(CUSTOM_MAIN_SUBJECT,
						alarmInfo.getKey().toString(), alarmInfo.getValue());
				} else{
					newIniFile.setValue(MAIN_SUBJECT,
						alarmInfo.getKey().toString(), alarmInfo.getValue());
				}
			}
			// The new IniFile replaces the matching static handle, so a later load or validate
			// works on what was just written.
			if(myFileName.equals(myCustomAlarmFilename)){
				customAlarmIniFile = newIniFile;
				customAlarmIniFile.saveFile();
			} else{
				iniFile = newIniFile;
				iniFile.saveFile();
			}	
	}//close save(String myFileName)

	/**
	 * Validates the file
	 * @param myFileName is the name of the file to be validated
	 * @return result is true if file is validated false if not
	 */
	private boolean validate(String myFileName) {
		boolean result = false;
		String[] subjects;
		String mySubject = "";
		// The result is true if any subject equals the file's main subject, so a file lacking it
		// counts as not yet converted.
		if(myFileName.equals(myCustomAlarmFilename)){
			subjects = customAlarmIniFile.getSubjects();
			mySubject = CUSTOM_MAIN_SUBJECT;
		} else{
			subjects = iniFile.getSubjects();
			mySubject = MAIN_SUBJECT;
		}
		for (String subject : subjects) {
			if (subject.equals(mySubject)) {
				result = true;
			}
		}
		return result;
	}	 
	
	/**
	 * Reads the main file as plain text, one record per line, and groups the records by alarm id
	 * in alarmMap. A line with fewer than two commas or a non-numeric id ends parsing with a
	 * config notification.
	 */
	private synchronized void convertIniFile(String fileName) {
		FileReader raiseReader = null;
		BufferedReader raiseConfigurationFile = null;
		boolean endOfFile = false;
		try {
			raiseReader = new FileReader(fileName);
			raiseConfigurationFile = new BufferedReader(raiseReader);
			String line;//stores file contents to be parsed for data
			int index; //index in the file found by indexOf                  
			int alarmId;
			int lastIndex; // last index in the file found by indexOf
			while (! endOfFile) {
				// read the config file
				line = raiseConfigurationFile.readLine();
				// A null line (end of file) or an empty line stops reading; lines starting with
				// any of the listed prefixes are skipped and never reach the map.
				if (line != null && !line.equals("")) {
					// Check for Alarms to be excluded
					if (line.startsWith("13050") || line.startsWith("13051")
                            || line.startsWith("13100") || line.startsWith("13101")
                            || line.startsWith("13110") || line.startsWith("13111")
                            || line.startsWith("13120") || line.startsWith("13121")
                            || line.startsWith("14002") || line.startsWith("14003")
                            || line.startsWith("22010") || line.startsWith("22011")
                            || line.startsWith("23010") || line.startsWith("23011")
                            || line.startsWith("25014")
                            || line.startsWith("10000") || line.startsWith("10001")
                            || line.startsWith("10010") || line.startsWith("10012")
                            || line.startsWith("10014") || line.startsWith("10020")
                            || line.startsWith("10021")) { 
						// Remove alarms and dont add to hashMap
					} else {
						// The alarm id is the second comma field: for "5,100,2,..." the first
						// comma is at 1, the second at 5, and substring(2, 5) gives 100.
						index = line.indexOf(',');   
						lastIndex = index + 1;
						index = line.indexOf(',', lastIndex);
						alarmId = Integer.parseInt(line.substring(lastIndex, index));
						
						// A repeated id appends to the existing value: lines A then B for id 100
						// give "A~B".
						if (alarmMap.containsKey(alarmId)) {
							alarmMap.put(alarmId, alarmMap.get(alarmId) + recordSeparator + line);
						} else {
							alarmMap.put(alarmId, line);
						}
					}
				} else {
					endOfFile = true;
				}                 
			}
		} catch (FileNotFoundException e) {
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to find or open the config file: " + fileName);
		} catch (IOException e) {
			// read or write fails
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to read the config file: " + fileName);
		} catch (IndexOutOfBoundsException e) {
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Invalid format in the config file: " + fileName);
		} catch (NumberFormatException e) {
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Invalid format in the config file: " + fileName);
		} finally {
			try {
				if (null != raiseReader) {
					raiseReader.close();
				}
				if (null != raiseConfigurationFile) {
					raiseConfigurationFile.close();
				}
				// The save runs in finally, even after a read or parse failure, so whatever was
				// collected before the failure becomes the new INI file and the original text
				// survives only as the backup; if the file could not be opened, only the header is
				// written.
				save(fileName);
			} catch (IOException e) {
					myLogger.warning("Exception caught while trying to close alarm configuration file.");
			} catch (Exception e) {
				sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to save the alarm config file: " + fileName);
			}
		}
	}

	/**
	 * Copies every variable under CUSTOM_MAIN_SUBJECT of the custom IniFile into customAlarmMap,
	 * parsing each variable name as the alarm id and skipping null values, then saves the custom
	 * file. A non-numeric name stops the copy with a log entry and notification, but the entries
	 * copied before it are still saved.
	 */
	private synchronized void convertCustomIniFile(String fileName) {
		String[] variables;
		try {
			variables = customAlarmIniFile.getVariables(CUSTOM_MAIN_SUBJECT);
			for (String alarmId : variables) {
				String alarmCompositeData = customAlarmIniFile.getValue(CUSTOM_MAIN_SUBJECT,alarmId);
				if (alarmCompositeData != null) {
						customAlarmMap.put(Integer.parseInt(alarmId), alarmCompositeData);
				}
			}
		} catch (NumberFormatException e) {
			myLogger.log(Level.SEVERE, "Invalid format in the config file:" + fileName, e);
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Invalid format in the config file: " + fileName);
		} 
		try {
			save(fileName);
		} catch (Exception e) {
			myLogger.log(Level.SEVERE, "Unable to save the alarm config file:" + fileName, e);
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to save the alarm config file: " + fileName);
		}
	}
	
	/**
	 * Forwards to Services.notify with a latch per category: a raise id is sent only when its
	 * latch is clear and then sets it, and a cease id is sent without text only when its latch is
	 * set and then clears it. For example, two config failures in a row produce one notification,
	 * and the cease sent after a successful load goes out only if a failure was raised before. Any
	 * other id is sent every time.
	 */
	private void sendNotification(int id, String text) {
		if (id == NotificationId.INTCOM_ALARMMGR_LOG) {
			if (!logNotificationRaised) {
				Services.notify(id, text);
				logNotificationRaised = true;
			}
		}
		else if (id == NotificationId.INTCOM_ALARMMGR_LOG_CEASE) {
			if (logNotificationRaised) {
				Services.notify(id);
				logNotificationRaised = false;
			}
		}
		else if (id == NotificationId.INTCOM_ALARMMGR_CONFIG) {
			if (!configNotificationRaised) {
				Services.notify(id, text);
				configNotificationRaised = true;
			}
		}
		else if (id == NotificationId.INTCOM_ALARMMGR_CONFIG_CEASE) {
			if (configNotificationRaised) {
				Services.notify(id);
				configNotificationRaised = false;
			}
		} else if (id == NotificationId.INTCOM_ALARM_PROFILE) {
			if (!profileNotificationRaised) {
				Services.notify(id, text);
				profileNotificationRaised = true;
			}
		} else if (id == NotificationId.INTCOM_ALARM_PROFILE_CEASE) {
			if (profileNotificationRaised) {
				Services.notify(id);
				profileNotificationRaised = false;
			}
		} else if (id == NotificationId.INTCOM_ALARMMGR_RMI) {
			if (!rmiNotificationRaised) {
				Services.notify(id, text);
				rmiNotificationRaised = true;
			}
		} else if (id == NotificationId.INTCOM_ALARMMGR_RMI_CEASE) {
			if (rmiNotificationRaised) {
				Services.notify(id);
				rmiNotificationRaised = false;
			}
		} else {
			Services.notify(id, text);
		}
	}
	
	
	/**
     * Load from the INI file.
     */
	public void load() {	
		// The list is emptied first, so a failed parse leaves only the alarms built before the
		// failure.
		alarmList.clear();
	   	try {
    		if ( iniFile == null ) 
    			iniFile = new IniFile(myFilename);
            String[] subjects = iniFile.getSubjects();
            for (String subject : subjects) {
                // only read subjects called MAIN_SUBJECT
                if (subject.equals(MAIN_SUBJECT)) {
                    String[] alarmIDs = iniFile.getVariables(subject);
                    for (String alarmID : alarmIDs) {
                    	int index;//the index in the file found by indexOf                  
                        int lastIndex; //the last INDEX in the file found by indexOf
                        String alarmCompositeData = iniFile.getValue(subject,alarmID);
                		// One INI value may hold several records joined by recordSeparator; each
                		// record becomes its own Alarm.
                		String[] records = alarmCompositeData.split(recordSeparator);
                        for (String line : records) {	                     
                        	String[] temp = line.split(",", -1);//store the last length
                            int tokenCount = temp.length;
                            // Fields are taken in order by walking comma positions: notification
                            // id, alarm id, severity, raise/cease flag, notification type,
                            // probable cause and specific problem; for "5,100,2,1,3,4,7,Disk
                            // full|Replace disk" these are 5, 100, 2, 1, 3, 4 and 7.
                            index = line.indexOf(',');                     
                            int notificationId = Integer.parseInt(line.substring(0, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',',lastIndex);
                            int alarmId = Integer.parseInt(line.substring(lastIndex, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',',lastIndex);
                            long severity = Long.parseLong(line.substring(lastIndex, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',', lastIndex);
                            int raiseCeaseFlag = Integer.parseInt(line.substring(lastIndex, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',', lastIndex);
                            long notificationType = Long.parseLong(line.substring(lastIndex, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',', lastIndex);
                            long probableCause = Long.parseLong(line.substring(lastIndex, index));

                            lastIndex = index + 1;
                            index = line.indexOf(',', lastIndex);
                            long specificProblem = Long.parseLong(line.substring(lastIndex, index));
                            String additionalText = "";
                            String proposedRepairAction = "";
                            // With no '|' everything after the seventh comma is additional text;
                            // otherwise the text runs up to the first '|' and the repair action is
                            // the rest, e.g. "Disk full" and "Replace disk". Commas inside the
                            // text stay part of it.
                            if (!line.contains("|")) {
                            	index = index + 1;
                            	additionalText = line.substring(index);
                            } else {
                            	lastIndex = index + 1;
                            	index = line.indexOf('|', lastIndex);
                            	additionalText = line.substring(lastIndex, index);
                            	
                            	index = index + 1;
                            	proposedRepairAction = line.substring(index);
                            }
                            String specificProblemNumber = "";
                            
                            // The custom value is looked up by the INI variable name rather than
                            // the parsed alarm id, and stays an empty string when absent.
                            String customData = customAlarmIniFile.getValue(CUSTOM_MAIN_SUBJECT,alarmID);
                            if (customData != null){
                            	specificProblemNumber = customData;
                            }
                            
                            Alarm alarm = new Alarm(alarmId, notificationId, severity, raiseCeaseFlag, notificationType, 
                            		probableCause, specificProblem, additionalText, proposedRepairAction, specificProblemNumber);
                            alarmList.add(alarm);
                        }	                     
                    }//close bottom for loop
                }                    
           } //close for loop
           // Sent once all subjects are read; sendNotification passes this cease on only if a
           // config failure was raised earlier.
           sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG_CEASE, "Opened the config file " + myFilename);

    	} catch (IndexOutOfBoundsException e) {
    		sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Invalid format in the config file: " + myFilename);
        } catch (NumberFormatException e) {
            sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Invalid format in the config file: " + myFilename);
        }                
    }//close load method	 
	
	/**
     * Save the Object (the alarm properties) to INI file.
     * @param list of alarm details
     */
	
	public void saveConfig(List<Alarm> list) {	
		// Both maps are rebuilt from the list alone, so alarms missing from it drop out of the
		// written files; the custom map is cleared only under the license.
		alarmMap.clear();	
		if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
			customAlarmMap.clear();
		}

		for (Alarm alarm : list) {
			String linePresentation = convertInLine(alarm);
			int alarmId = alarm.getAlarmId();
			// add the records to the alarmMap 
			if (alarmMap.containsKey(alarmId)) {
				alarmMap.put(alarmId, alarmMap.get(alarmId) + recordSeparator + linePresentation);
			} else {
				alarmMap.put(alarmId, linePresentation);
			}	
			// add the records to the customAlarmMap if records exist 
			if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
				// Only a non-empty specific problem number gets a custom entry, and a later alarm
				// with the same id replaces an earlier one.
				linePresentation = customConvertInLine(alarm);
				if(!linePresentation.equals("")){
					customAlarmMap.put(alarmId, linePresentation);
				}
			}
		}
		// Each save is tried separately, so a failure on the main file still lets the custom file
		// be written.
		try {
			save(myFilename);
		} catch (Exception e) {
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to save the alarm config file " + myFilename);
		}

		try {
			if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
				save(myCustomAlarmFilename);
			}
		} catch (Exception e) {
			myLogger.log(Level.SEVERE, "Unable to save the alarm config file:" + myCustomAlarmFilename, e);
			sendNotification(NotificationId.INTCOM_ALARMMGR_CONFIG, "Unable to save the alarm config file " + myCustomAlarmFilename);
		}
	}//close save method

	/**
	 * Builds the record layout that load parses; the '|' is always written, so the repair text
	 * loads back even when empty.
	 */
	private String convertInLine(Alarm alarm){
		String line = alarm.getNotificationId() + "," + alarm.getAlarmId() + "," + alarm.getSeverity() + ","
		+ alarm.getRaiseAlarm() + "," + alarm.getNotificationType() + "," + alarm.getProbableCause() + ","
		+ alarm.getSpecificProblem() + "," + alarm.getAdditionalText() + "|" + alarm.getProposedRepairText();
		return line;
	}
	
	private String customConvertInLine(Alarm alarm){
		String line = alarm.getSpecificProblemNumber();
		return line;
	}
	
	public java.util.List<Alarm> getAlarmList () {
		return alarmList;
	}
}//close AlarmConfiguration class
