/*
 * Loads the online alarm configuration from a classpath XML file once, at class initialization, by
 * passing the stream and the XSD URL to the inherited read, then asks CustomAlarmUtilities for the
 * custom configuration. Both results, and the CustomAlarmUtilities instance, are kept in static
 * fields, so every instance's getters return the same objects. It also supplies the JAXB context
 * path and the root-element wrapper.
 */
package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.ObjectFactory;
import cmg.util.OnlineJaxbConfigurationXmlFileHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.bind.JAXBElement;

/**
 * Loads the online alarm configuration properties and the custom alarm
 * configuration properties.
 */
public class AlarmJaxbImpl extends OnlineJaxbConfigurationXmlFileHandler
{

	private static final long serialVersionUID = 3828573504722459151L;
	private final String jaxbContext = "cmg.mgmt.alarm.alarmconfigproperties";
	/**
	 * Paths are relative to the classpath root because getAbsoluteFileName resolves them through
	 * ClassLoader.getResource, which takes no leading slash.
	 */
	private static String ONLINE_ALARM_CONFIG_PROP_XML_FILE = "cmg/mgmt/alarm/OnlineAlarmConfigurationProperties.xml";
	private static String ALARM_CONFIG_PROP_XSD_FILE = "cmg/mgmt/alarm/AlarmConfigurationProperties.xsd";
	private static AlarmConfigurationPropertiesType onlineAlarmUtilitiesObj;
	private static AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;
	private static CustomAlarmUtilities custAlarmConfPropHandler = null;

	/**
	 * Any Exception is printed and swallowed, for example the NullPointerException from openStream
	 * when a resource is missing. The static fields then keep their earlier values, so the getters
	 * can return null.
	 */
	static
	{
		final OnlineJaxbConfigurationXmlFileHandler onlineAlarmConfigPropHandler = new AlarmJaxbImpl();
		URL fileUrl = null;
		URL xsdUrl = null;
		try
		{
			fileUrl = getAbsoluteFileName(AlarmJaxbImpl.class,
					ONLINE_ALARM_CONFIG_PROP_XML_FILE);
			xsdUrl = getAbsoluteFileName(AlarmJaxbImpl.class,
					ALARM_CONFIG_PROP_XSD_FILE);
			InputStream onlineConfigFileStream = new BufferedInputStream(fileUrl.openStream());
			onlineAlarmUtilitiesObj = (AlarmConfigurationPropertiesType) onlineAlarmConfigPropHandler.read(
					onlineConfigFileStream, xsdUrl);
			// Reached only when the online file was read without an exception, so the custom
			// configuration is never loaded without the online one.
			custAlarmConfPropHandler = new CustomAlarmUtilities();
			customAlarmUtilitiesObj = custAlarmConfPropHandler.getcustomAlarmConfigurationPropertiesObj();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void validate(Object aConfig) throws Exception {}

	@Override
	protected String getJAXBContext()
	{
		return jaxbContext;
	}

	/**
	 * These getters return the static values set by the initializer, not per-instance state.
	 */
	public AlarmConfigurationPropertiesType getOnlineAlarmObj()
	{
		return onlineAlarmUtilitiesObj;
	}

	public AlarmConfigurationPropertiesType getCustomAlarmObj()
	{
		return customAlarmUtilitiesObj;
	}

	public CustomAlarmUtilities getcustomUtilObj()
	{
		return custAlarmConfPropHandler;
	}

	/**
	 * Throws ClassCastException if the argument is not an AlarmConfigurationPropertiesType.
	 */
	@Override
	public JAXBElement<?> getJAXBElement(Object aObject)
	{
		final ObjectFactory obj = new ObjectFactory();
		return obj.createAlarmConfigurationProperties(((AlarmConfigurationPropertiesType) aObject));
	}

	/**
	 * Returns null when the class loader finds no resource with that name.
	 */
	public static URL getAbsoluteFileName(Class contextClass, String fileName)
	{
		URL absoluteSchemaFileName = contextClass.getClassLoader().getResource(
				fileName);
		return absoluteSchemaFileName;
	}

}
