package ericsson.services.mms.common.ler;

/**
 * This class represents the information collected from logging an event entry.
 * It holds the following information for an event:
 * <ul>
 * <li>Name (LERClientID)</li>
 * <li>Event Priority</li>
 * <li>Original Event Time</li>
 * <li>Component Name</li>
 * <li>Subsystem Name</li>
 * <li>Extended Text Message</li>
 * </ul>
 */
public class EventInfo extends LogInfo {

    /**
     * Version number in element form
     */
    private String VERSION = "<emxver>" + "<ln>LER Business Package</ln>"
            + "<vl>__EMX_EMBEDDED_VERSION_LABEL__</vl>"
            + "<iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv>"
            + "</emxver>";

    /**
     * These placeholders are used only by the default constructor.
     */
    private static final String INVALID_COMPONENT_NAME = "No_Component_Name";

    private static final String INVALID_SUBSYSTEM_NAME = "No_Subsystem_Name";

    /**
     * Not the name printed by toString. That comes from LogInfo.name, which stays null until
     * setName is called.
     */
    String myName = "EVENTINFO";

    static final long serialVersionUID = 7281431401090345054L;

    /*
     * String that holds the component name
     */
    private String componentName;

    /*
     * String that holds the subsystem name
     */
    private String subsystemName;

    /**
     * The default constructor sets the values for EventInfo to their default
     * values.
     */
    public EventInfo() {
        // The literal "WARN" is the same string as AlarmInfo.ALARM_WARN.
        this("WARN", INVALID_COMPONENT_NAME, INVALID_SUBSYSTEM_NAME, "");
    }

    /**
     * This constructor creates a EventInfo with the given values.
     *
     * @param eventPriority
     *            A String whose value represents the priority of the logged event.
     * @param CName
     *            A String whose value represents the name of the component that
     *            logged the event.
     * @param SSName
     *            A String whose value represents the name of the subsystem
     *            whose component logged the event.
     * @param message
     *            A message associated with the event.
     */
    public EventInfo(final String eventPriority, final String CName,
            final String SSName, final String message) {
        // Also stamps the creation time.
        super(eventPriority, message);

        componentName = CName;
        subsystemName = SSName;

    }

    /**
     * This method obtains the version of the class.
     *
     * @return VERSION element.
     */
    String getVersion() {
        return VERSION;
    }

    /**
     * The setComponentName method sets the name of the MM component.
     *
     * @param name
     *            A String whose value represents the name of the component
     *            which logged the event.
     */
    public void setComponentName(final String name) {
        // No null check is made. A null prints as "null" in toString.
        componentName = name;
    }

    /**
     * The getComponentName method returns the name of the component.
     *
     * @return A String whose value represents the name of the component which
     *         logged the event.
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * The setSubSystemName method sets the name of the subsystem for which the
     * component logged the event.
     *
     * @param name
     *            A String whose value represents the name of the subsystem whose
     *            component logged the event. Should not contain a null value.
     */
    public void setSubSystemName(final String name) {
        subsystemName = name;
    }

    /**
     * The getSubSystemName method returns the name of the subsystem for which
     * the component logged the event.
     *
     * @return A String whose value represents the name of the subsystem whose
     *         component logged the event.
     */
    public String getSubSystemName() {
        return subsystemName;
    }
    
    /**
     * Appends the component and subsystem names, each ending in '~'. A default instance gives
     * null#WARN##<time>~No_Component_Name~No_Subsystem_Name~.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder(super.toString());
        
        buffer.append(componentName);
        buffer.append("~");
        buffer.append(subsystemName);
        buffer.append("~");
        
        return buffer.toString();        
        
    }
}
