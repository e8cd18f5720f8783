/*
 * Keeps the custom alarm configuration in memory as one JAXB object loaded from an XML file under
 * the etc path, and saves it back after each change. The configuration covers severities, event
 * types, probable causes and specific problems. The constructor writes a skeleton file when none
 * exists, then parses it against the bundled schema, with this object acting as its own XML
 * handler. Each setter holds the shared lock, builds a candidate list in a throwaway object,
 * rejects additions already present in the online-defined configuration, then validates, stores
 * and writes; on failure it restores the previous list. Getters read the stored object without the
 * lock.
 */
package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.EventType;
import cmg.mgmt.alarm.alarmconfigproperties.EventTypeList;
import cmg.mgmt.alarm.alarmconfigproperties.ObjectFactory;
import cmg.mgmt.alarm.alarmconfigproperties.ProbableCause;
import cmg.mgmt.alarm.alarmconfigproperties.ProbableCauseList;
import cmg.mgmt.alarm.alarmconfigproperties.Severity;
import cmg.mgmt.alarm.alarmconfigproperties.SeverityTypeList;
import cmg.mgmt.alarm.alarmconfigproperties.SpecificProblem;
import cmg.mgmt.alarm.alarmconfigproperties.SpecificProblemList;
import cmg.services.Services;
import cmg.util.OnlineJaxbConfigurationXmlFileHandler;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is responsible for loading and saving the custom alarm configuration properties (severities, event
 * types, probable causes and specific problems) kept in the CustAlarmConfProp.xml file.
 */
public class CustomAlarmUtilities extends AlarmJaxbImpl {

    /**
     * Stored configuration, parsed in the constructor; each setter replaces one of its four lists,
     * and every write serializes the whole object.
     */
    private AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;

    /**
     * Instance field initializer, so the path is built from Services.getEtcPath() before the
     * constructor body runs and uses it.
     */
    private final String CUST_ALARM_CONFIG_PROP_XML_FILE = Services.getEtcPath()
            + "/alarm/CustomAlarmConfigurationProperties/CustAlarmConfProp.xml";

    /**
     * Represents Alarm Configuration Properties specification.
     */
    private final String ALARM_CONFIG_PROP_XSD_FILE = "cmg/mgmt/alarm/AlarmConfigurationProperties.xsd";

    /**
     * Custom Alarm Configuration Properties xsd URL
     */
    private URL xsdUrl;

    private Logger myLogger;

    private static final String LOGGER_NAMESPACE = "module.Alarm Management.Alarm Manager";

    /**
     * Constructor
     * 
     * @throws Exception
     *         Initialization error
     */
    public CustomAlarmUtilities() throws Exception {
        // Created first because the catch below logs through it.
        myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
        // Resolves the schema resource relative to this class; the same URL is reused for the
        // read, every validate and every write.
        xsdUrl = getAbsoluteFileName(CustomAlarmUtilities.class, ALARM_CONFIG_PROP_XSD_FILE);
        File xmlfile = new File(CUST_ALARM_CONFIG_PROP_XML_FILE);
        // Only a missing file is created; an existing file is read as it is.
        if (!xmlfile.exists()) {
            try {
                createCustomAlarmConfigPropertiesXmlFile(CUST_ALARM_CONFIG_PROP_XML_FILE);
            } catch (IOException e) {
                // A creation failure is only logged, and the open on the next line then normally
                // throws FileNotFoundException out of the constructor.
                myLogger.severe("Error ocured while creating " + CUST_ALARM_CONFIG_PROP_XML_FILE + " file." + e);
            }
        }
        FileInputStream customConfigFileStream = new FileInputStream(CUST_ALARM_CONFIG_PROP_XML_FILE);
        // Compiles only because this class is assignable to OnlineJaxbConfigurationXmlFileHandler;
        // it must be set before read, and the setters use it for validate, getSchema and write.
        customAlarmConfigPropHandler = this;
        // Any exception that read raises for the parse or schema check leaves the constructor, so
        // no instance exists without a loaded configuration.
        customAlarmUtilitiesObj = (AlarmConfigurationPropertiesType) customAlarmConfigPropHandler.read(customConfigFileStream, xsdUrl);
    }

    /**
     * Writes a minimal document: the XML declaration, a fixed comment block, and the root element
     * holding the four list elements empty, so a new installation starts with no custom entries.
     */
    private static void createCustomAlarmConfigPropertiesXmlFile(String xmlFileName) throws IOException {
        String ENCODING = "UTF-8";
        PrintWriter out = new PrintWriter(new FileWriter(xmlFileName));
        out.println("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>");
        out.println("<!--Alarm Configurations properties used by Online Medation.\n A notification is used to inform the system of a certain event.\nCopyright (C) Example Corp 2010\nThe copyright to the computer program(s) herein is the property of Example\nCorp, Sweden. The program and the source code may used and/or copied only\nwith the written permission of Example Corp or in accordance with the terms\nand conditions stipulated in the agreement/contract under which the\nprogram(s) have been supplied.\nAll rights reserved.\n-->");
        out.println("<AlarmConfigurationProperties>");
        out.println("<SeverityTypeList></SeverityTypeList>");
        out.println("<EventTypeList></EventTypeList>");
        out.println("<ProbableCauseList></ProbableCauseList>");
        out.println("<SpecificProblemList></SpecificProblemList>");
        out.println("</AlarmConfigurationProperties>");
        // Closing flushes the buffered text; PrintWriter does not throw IOException on print, so
        // callers see an IOException only when opening the FileWriter fails.
        out.close();
    }

    /**
     * Custom Alarm Configuration Properties Handler
     */
    private OnlineJaxbConfigurationXmlFileHandler customAlarmConfigPropHandler;

    private SeverityTypeList severityTypeList;

    private EventTypeList eventTypeList;

    private ProbableCauseList probableCauseList;

    private SpecificProblemList specificProblemList;

    /**
     * Serializes the four setters so their copy, validate, replace and write sequences on
     * customAlarmUtilitiesObj and the file never interleave; the getters do not take it.
     */
    private Object customUtilitieslock = new Object();

    /**
     * getter method for getting the severityTypeList to caller.
     * 
     * @return severityTypeList
     */
    public SeverityTypeList getSeverityTypeList() {
        // Reads the stored object unsynchronized; after a setter has run, this returns the list
        // object that setter built in its throwaway container.
        return customAlarmUtilitiesObj.getSeverityTypeList();
    }

    /**
     * Applies additions, then deletions, to a copy of the current severities and persists the
     * result. Example: current [Minor], added [Warning], deleted [Minor] gives [Warning]. Neither
     * argument may be null; an empty list skips its step.
     */
    public void setSeverityTypeList(List<Severity> newAddedSeveritiesList, List<Severity> deletedSeveritiesList) throws AlarmConfigurationException {
        synchronized (customUtilitieslock) {
            // Severities defined by the online configuration from the superclass; custom additions
            // may not repeat them.
            SeverityTypeList onlineSpecificSeverityList = getOnlineAlarmObj().getSeverityTypeList();
            SeverityTypeList presentSeverityList = customAlarmUtilitiesObj.getSeverityTypeList();
            // Fresh container in which only the severity list is filled, so validation checks that
            // list while the other three are empty.
            AlarmConfigurationPropertiesType dummyObj = createDummyObjectForValidation();
            SeverityTypeList severityList = dummyObj.getSeverityTypeList();
            // Add All existing severities to new object
            severityList.getSeverity().addAll(presentSeverityList.getSeverity());
            if (!newAddedSeveritiesList.isEmpty()) {

                Iterator<Severity> iterator = newAddedSeveritiesList.listIterator();
                while (iterator.hasNext()) {
                    Severity severity = iterator.next();
                    // The membership test uses the equals of Severity. The first clash throws
                    // before anything is stored or written, so additions made earlier in the same
                    // call are dropped along with the throwaway object.
                    if (onlineSpecificSeverityList.getSeverity().contains(severity)) {
                        throw new AlarmConfigurationException("Validation Failed: Severity '" + severity.getValue() + "' is already present in "
                                + "Online Mediation defined severities." + "Please remove it from custom Severity list before saving.");
                    } else {
                        // Not checked against the current custom list, so an entry already present
                        // is appended again, and the schema decides at validate whether that
                        // passes.
                        severityList.getSeverity().add(severity);
                    }
                }
            }

            if (!deletedSeveritiesList.isEmpty()) {

                // Runs after the additions, so an entry named in both arguments ends up absent;
                // List.remove drops only the first equal entry and ignores entries not present.
                Iterator<Severity> iterator = deletedSeveritiesList.listIterator();
                while (iterator.hasNext()) {
                    Severity severity = iterator.next();
                    // remove it from dummy Object.
                    severityList.getSeverity().remove(severity);
                }
            }
            // Validate Final Object
            try {
                // The stored list is replaced before the write and put back if the write fails.
                customAlarmConfigPropHandler.validate(dummyObj, customAlarmConfigPropHandler.getSchema(xsdUrl));
                // Stored only after validation passes, and before the write, because the write
                // serializes customAlarmUtilitiesObj.
                customAlarmUtilitiesObj.setSeverityTypeList(severityList);
                writeCustomAlarmConfigurationPropertiesData();
            } catch (Exception e) {
                // Runs for a validation failure and a write failure alike, putting back the list
                // captured at the start; only the failure's message is carried into
                // AlarmConfigurationException.
                customAlarmUtilitiesObj.setSeverityTypeList(presentSeverityList);
                throw new AlarmConfigurationException(e.getMessage());
            }
        }
    }

    /**
     * @return the eventTypeList
     */
    public EventTypeList getEventTypeList() {
        return customAlarmUtilitiesObj.getEventTypeList();
    }

    /**
     * Same add-then-delete, validate, store and write sequence as setSeverityTypeList, applied to
     * event types under the same lock.
     */
    public void setEventTypeList(List<EventType> newAddedEventType, List<EventType> deletedEventType) throws AlarmConfigurationException {
        synchronized (customUtilitieslock) {
            EventTypeList onlineSpecificEventTypeList = getOnlineAlarmObj().getEventTypeList();
            EventTypeList presentEventTypeList = customAlarmUtilitiesObj.getEventTypeList();
            AlarmConfigurationPropertiesType dummyObj = createDummyObjectForValidation();
            EventTypeList eventList = dummyObj.getEventTypeList();
            eventList.getEventType().addAll(presentEventTypeList.getEventType());
            if (!newAddedEventType.isEmpty()) {

                Iterator<EventType> iterator = newAddedEventType.listIterator();
                while (iterator.hasNext()) {
                    EventType type = iterator.next();
                    // A clash with an online-defined event type aborts the whole call with no
                    // stored change.
                    if (onlineSpecificEventTypeList.getEventType().contains(type)) {
                        throw new AlarmConfigurationException("Validation Failed: Event Type '" + type.getValue() + "' is already present in "
                                + "Online Mediation defined Event Types. Please remove it from custom Event Type list before saving.");
                    } else {
                        eventList.getEventType().add(type);
                    }
                }
            }

            // Deletions follow additions, so an event type in both arguments ends up removed.
            if (!deletedEventType.isEmpty()) {

                Iterator<EventType> iterator = deletedEventType.listIterator();
                while (iterator.hasNext()) {
                    EventType type = iterator.next();
                    // remove it from dummy Object.
                    eventList.getEventType().remove(type);
                }
            }
            // Validate Final Object
            try {
                customAlarmConfigPropHandler.validate(dummyObj, customAlarmConfigPropHandler.getSchema(xsdUrl));
                customAlarmUtilitiesObj.setEventTypeList(eventList);
                writeCustomAlarmConfigurationPropertiesData();
            } catch (Exception e) {
                // Restores the event types captured before the attempt after a failed validation
                // or write.
                customAlarmUtilitiesObj.setEventTypeList(presentEventTypeList);
                throw new AlarmConfigurationException(e.getMessage());
            }
        }
    }

    /**
     * @return the probableCauseList
     */
    public ProbableCauseList getProbableCauseList() {
        return customAlarmUtilitiesObj.getProbableCauseList();
    }

    /**
     * Same sequence as setSeverityTypeList, applied to probable causes under the same lock.
     */
    public void setProbableCauseList(List<ProbableCause> newAddedCauseList, List<ProbableCause> deletedCauseList) throws AlarmConfigurationException {
        synchronized (customUtilitieslock) {
            ProbableCauseList onlineSpecificCauseList = getOnlineAlarmObj().getProbableCauseList();
            ProbableCauseList presentCauseList = customAlarmUtilitiesObj.getProbableCauseList();
            AlarmConfigurationPropertiesType dummyObj = createDummyObjectForValidation();
            ProbableCauseList causeList = dummyObj.getProbableCauseList();
            causeList.getProbableCause().addAll(presentCauseList.getProbableCause());
            if (!newAddedCauseList.isEmpty()) {

                Iterator<ProbableCause> iterator = newAddedCauseList.listIterator();
                while (iterator.hasNext()) {
                    ProbableCause cause = iterator.next();
                    // A clash with an online-defined probable cause aborts the call before any
                    // store or write.
                    if (onlineSpecificCauseList.getProbableCause().contains(cause)) {
                        throw new AlarmConfigurationException("Validation Failed: Probable Cause '" + cause.getValue() + "' is already present in "
                                + "Online Mediation defined Probable Causes. Please remove it from custom Probabale Cause list before saving.");
                    } else {
                        causeList.getProbableCause().add(cause);
                    }
                }
            }

            if (!deletedCauseList.isEmpty()) {

                Iterator<ProbableCause> iterator = deletedCauseList.listIterator();
                while (iterator.hasNext()) {
                    ProbableCause type = iterator.next();
                    // remove it from dummy Object.
                    causeList.getProbableCause().remove(type);
                }
            }
            // Validate Final Object
            try {
                customAlarmConfigPropHandler.validate(dummyObj, customAlarmConfigPropHandler.getSchema(xsdUrl));
                customAlarmUtilitiesObj.setProbableCauseList(causeList);
                writeCustomAlarmConfigurationPropertiesData();
            } catch (Exception e) {
                // Restores the probable causes captured at the start after a failed validation or
                // write.
                customAlarmUtilitiesObj.setProbableCauseList(presentCauseList);
                throw new AlarmConfigurationException(e.getMessage());
            }
        }
    }

    /**
     * @return the specificProblemList
     */
    public SpecificProblemList getSpecificProblemList() {
        return customAlarmUtilitiesObj.getSpecificProblemList();
    }

    /**
     * Same sequence as setSeverityTypeList, applied to specific problems under the same lock.
     */
    public void setSpecificProblemList(List<SpecificProblem> newAddedProblemList, List<SpecificProblem> deletedProblemList)
            throws AlarmConfigurationException {
        synchronized (customUtilitieslock) {
            SpecificProblemList onlineSpecificProblemList = getOnlineAlarmObj().getSpecificProblemList();
            SpecificProblemList presentProblemList = customAlarmUtilitiesObj.getSpecificProblemList();
            AlarmConfigurationPropertiesType dummyObj = createDummyObjectForValidation();
            SpecificProblemList problemList = dummyObj.getSpecificProblemList();
            problemList.getSpecificProblem().addAll(presentProblemList.getSpecificProblem());
            if (!newAddedProblemList.isEmpty()) {

                Iterator<SpecificProblem> iterator = newAddedProblemList.listIterator();
                while (iterator.hasNext()) {
                    SpecificProblem problem = iterator.next();
                    // A clash with an online-defined specific problem aborts the call before any
                    // store or write.
                    if (onlineSpecificProblemList.getSpecificProblem().contains(problem)) {
                        throw new AlarmConfigurationException("Validation Failed: Specific Problem '" + problem.getValue()
                                + "' is already present in " + "Online Mediation defined Specific Problems."
                                + "Please remove it from custom Specific Problem list before saving.");
                    } else {
                        problemList.getSpecificProblem().add(problem);
                    }
                }
            }

            if (!deletedProblemList.isEmpty()) {

                Iterator<SpecificProblem> iterator = deletedProblemList.listIterator();
                while (iterator.hasNext()) {
                    SpecificProblem problem = iterator.next();
                    // remove it from dummy Object.
                    problemList.getSpecificProblem().remove(problem);
                }
            }
            // Validate Final Object
            try {
                customAlarmConfigPropHandler.validate(dummyObj, customAlarmConfigPropHandler.getSchema(xsdUrl));
                customAlarmUtilitiesObj.setSpecificProblemList(problemList);
                writeCustomAlarmConfigurationPropertiesData();
            } catch (Exception e) {
                // Restores the specific problems captured at the start after a failed validation
                // or write.
                customAlarmUtilitiesObj.setSpecificProblemList(presentProblemList);
                throw new AlarmConfigurationException(e.getMessage());
            }
        }
    }

    /**
     * Returns the stored object itself, so changes made through it bypass the lock and reach the
     * file only when a setter next writes the whole object.
     */
    public AlarmConfigurationPropertiesType getcustomAlarmConfigurationPropertiesObj() {
        return customAlarmUtilitiesObj;
    }

    /**
     * Serializes all four lists to the XML path; any exception reaches the calling setter's catch,
     * which restores the previous list.
     */
    private void writeCustomAlarmConfigurationPropertiesData() throws Exception {
        customAlarmConfigPropHandler.write(customAlarmUtilitiesObj, xsdUrl, CUST_ALARM_CONFIG_PROP_XML_FILE);
    }

    /**
     * Builds a root object with four new empty lists from the JAXB ObjectFactory; each setter
     * fills one of them and then moves that list object into the stored configuration.
     */
    private AlarmConfigurationPropertiesType createDummyObjectForValidation() {
        ObjectFactory factory = new ObjectFactory();
        AlarmConfigurationPropertiesType dummyObj = factory.createAlarmConfigurationPropertiesType();
        // CreateSubObjects
        SeverityTypeList sevList = factory.createSeverityTypeList();
        EventTypeList eventList = factory.createEventTypeList();
        ProbableCauseList causeList = factory.createProbableCauseList();
        SpecificProblemList problemList = factory.createSpecificProblemList();

        // All four lists are set, so the validated candidate has every list element that the
        // skeleton file has.
        dummyObj.setSeverityTypeList(sevList);
        dummyObj.setEventTypeList(eventList);
        dummyObj.setProbableCauseList(causeList);
        dummyObj.setSpecificProblemList(problemList);
        return dummyObj;
    }
}
