/*
 * Defines the alarm settings profile, whose public Property fields are the individual settings.
 * The constructor discovers alarm agent plugins by annotation and offers their supported standards
 * as the choices of alarmImplementation. It also maps each standard to its implementing class and
 * hides property groups tied to standards that no plugin lists. DependentInfo links each such
 * property to alarmImplementation values, and hide reads those values by reflection.
 */
package cmg.mgmt.alarm;

import cmg.util.AnnotationsUtil;

import com.ericsson.cm.common.annotations.AlarmAgentPlugin;
import com.ericsson.cm.common.annotations.DependeeInfo;
import com.ericsson.cm.common.annotations.DependentInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.IntegerProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.StringProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AlarmProfile extends Profile
{
	private static final long serialVersionUID = -4835115838084501868L;

	/**
	 * Assigned in the constructor rather than inline, because its choices depend on the plugins
	 * found there.
	 */
	@DependeeInfo
	public final ChoiceProperty alarmImplementation;
	public final Property autoAck = new BooleanProperty(this, false);

	/**
	 * The values listed here are also what hide matches against, so this property is hidden when
	 * any listed standard is passed to hide.
	 */
	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final StringProperty snmpManagerHost = new StringProperty(this, "", false, new Validator[] {new HostValidator(false)});

	/**
	 * 162 and 161, the defaults used here and below, are the well-known SNMP trap and agent port
	 * numbers, and 65535 is the highest TCP/UDP port.
	 */
	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final Property snmpManagerPort = new IntegerProperty(this, 162, "", 0, 65535, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final Property snmpTrapSendingPort = new IntegerProperty(this, 161, "", 0, 65535, new Validator[] {});

    @DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
    { "SNMPv1", "SNMPv2c" })
	public final Property snmpAgentPort = new IntegerProperty(this, 162, "", 0, 65535, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final Property snmpManagerCommunity = new StringProperty(this, "public", false, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final Property snmpAgentGetCommunity = new StringProperty(this, "public", false, new Validator[] {});
	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values =
	{ "SNMPv1", "SNMPv2c" })
	public final Property snmpAgentSetCommunity = new StringProperty(this, "private", false, new Validator[] {});

	/**
	 * Each Alarm IRP R7 property is hidden as a group when no plugin lists that exact,
	 * case-sensitive string as a standard.
	 */
	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")
	public final Property namingServiceHost = new StringProperty(this, "localhost", false, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")

	public final Property namingServicePort = new IntegerProperty(this, 14200, "", 1024, 65535, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")
	public final Property notificationServiceHost = new StringProperty(this, "localhost", false, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")
	public final Property notificationServicePort = new IntegerProperty(this, 14100, "", 1024, 65535, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")
	public final Property irpSystemDN = new StringProperty(this, "SubNetwork=ONRM_RootMo,ManagedElement=BGw", false, new Validator[] {});

	@DependentInfo(dependee = "alarmImplementation", enableOnMatch = true, values = "Alarm IRP R7")
	public final Property irpMODN = new StringProperty(this, "SubNetwork=ONRM_RootMo,ManagedElement=BGw", false, new Validator[] {});

	/**
	 * These three carry no DependentInfo, so hide never touches them and they stay visible
	 * whichever standard is chosen.
	 */
	public final Property alarmLogSize = new IntegerProperty(this, 5000, "kB", 100, 50000, new Validator[] {});
	public final Property notificationLogSize = new IntegerProperty(this, 5000, "kB", 100, 50000, new Validator[] {});
	public final Property notificationQueueSize = new IntegerProperty(this, 1000, "entries", 0, 100000, new Validator[] {});

	/**
	 * Maps each standard name to an implementing class name; it is built once in the constructor
	 * and cannot be modified afterwards.
	 */
	private final Map<String, String> name2pluginClass;

	/**
	 * If two plugins list the same standard, the one iterated later overwrites the earlier entry,
	 * so only one class is kept per standard.
	 */
	private Map<String, String> toMap(Collection<AlarmAgentPlugin> choices)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (AlarmAgentPlugin plugin : choices)
		{
			for (String standard : plugin.getSupportedStandards())
			{
				map.put(standard, plugin.getImplementingClass());
			}
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Puts a comma after every standard, so plugins offering SNMPv1 and SNMPv2c give
	 * "SNMPv1,SNMPv2c,". No plugins give an empty string.
	 */
	private String toString(Collection<AlarmAgentPlugin> choices)
	{
		StringBuilder result = new StringBuilder();
		for (AlarmAgentPlugin plugin : choices)
		{
			for (String standard : plugin.getSupportedStandards())
			{
				result.append(standard).append(',');
			}
		}
		return result.toString();
	}

	/**
	 * Returns null when the current choice, such as the default None, is not a standard any plugin
	 * listed.
	 */
	public String getImplementingClass()
	{
		return name2pluginClass.get(alarmImplementation.getValueAsString());
	}

	/**
	 * Hides every public field, including inherited ones, whose DependentInfo values contain type
	 * and whose value is a Property. A field holding null fails the instanceof test and is
	 * skipped, and reflection errors are rethrown unchecked.
	 */
	private void hide(String type)
	{
		Field[] allFields = this.getClass().getFields();

		for (Field field : allFields)
		{
			Annotation annotation = field.getAnnotation(DependentInfo.class);
			if (null != annotation)
			{
				DependentInfo dependent = (DependentInfo) annotation;
				for (String value : dependent.values())
				{
					if (type.equals(value))
					{
						try
						{
							Object propertyObject = field.get(this);
							if (propertyObject instanceof Property)
							{
								Property property = (Property) propertyObject;
								property.setHidden(true);
							}
						}
						catch (IllegalArgumentException e)
						{
							throw new RuntimeException(e);
						}
						catch (IllegalAccessException e)
						{
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}

	private boolean exists(String type, Collection<AlarmAgentPlugin> plugins)
	{
		for (AlarmAgentPlugin plugin : plugins)
		{
			for (String standard : plugin.getSupportedStandards())
			{
				if (type.equals(standard))
				{
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Field initializers run after super returns and before this body, so the property fields
	 * already exist when hide reads them here.
	 */
	public AlarmProfile(BaseSystem esys)
	{
		super(esys);
		Collection<AlarmAgentPlugin> agents = getListOfAgents();
		alarmImplementation = new ChoiceProperty(this, "None", toString(agents), false, new Validator[] {});
		name2pluginClass = toMap(agents);

		// For example, if the plugins list only SNMPv1 and SNMPv2c, this hides the six Alarm IRP
		// R7 properties and leaves the SNMP ones visible.
		if (!exists("Alarm IRP R7", agents))
		{
			hide("Alarm IRP R7");
		}
		
		// Every SNMP property lists both SNMPv1 and SNMPv2c. All of them are therefore hidden only
		// when no plugin supports either SNMPv1 or SNMPv2c.
		if (!exists("SNMPv2c", agents) && !exists("SNMPv1", agents))
		{
			hide("SNMPv2c");
		}
	}

	/**
	 * The plugins returned here feed toString, toMap and exists in the constructor.
	 */
	private Collection<AlarmAgentPlugin> getListOfAgents()
	{
		Collection<AlarmAgentPlugin> listOfAgents = AnnotationsUtil.listClassesWithAnnotationWithinPackage(AlarmAgentPlugin.class, "cmg.mgmt.alarm");
		return listOfAgents;
	}
}
