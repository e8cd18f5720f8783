/*
 * Supplies the English display name and help text for the alarm settings. Keys have the form
 * "<field>.name" or "<field>.help", where the field part matches property field names in
 * AlarmProfile, such as snmpManagerHost. The plain "name" key holds the title of the profile
 * itself.
 */
package cmg.mgmt.alarm;

import java.util.ListResourceBundle;

/**
 * Under ResourceBundle naming rules, translations would go in sibling classes named
 * AlarmProfileRB_ followed by a locale suffix. Keys absent from such a class fall back to this
 * one.
 */
public class AlarmProfileRB extends ListResourceBundle
{
	/**
	 * ListResourceBundle reads this array to build its lookup table. A null key or value there
	 * causes a NullPointerException. If a key appears twice, the later row replaces the earlier
	 * one.
	 */
	@Override
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Each row is a pair of String key and display text. Renaming a property field in AlarmProfile
	 * requires renaming both of its keys here, or the lookup for the new name finds nothing.
	 */
	static final Object[][] contents =
	{
	{ "name", "Alarm Settings" },
	{ "alarmImplementation.name", "Alarm version" },
	{ "alarmImplementation.help", "Defines what alarm version that should be used"},
	{ "autoAck.name", "Automatic Acknowledge" },
	{ "autoAck.help", "Automatically acknowledges received alarms." },
	{ "snmpManagerHost.name", "SNMP Manager Host" },
	{ "snmpManagerHost.help", "Name of the remote host that will receive SNMP messages." },
	{ "snmpManagerPort.name", "SNMP Manager Port" },
	{ "snmpManagerPort.help", "Port of the remote host that will receive SNMP messages." },
	{ "snmpAgentPort.name", "SNMP Agent Port" },
	{ "snmpAgentPort.help", "Port of the local SNMP agent." },
	{ "snmpTrapSendingPort.name", "SNMP Trap Sending Port" },
	{ "snmpTrapSendingPort.help", "Port of the local SNMP agent that will receive SNMP messages." },
	{ "snmpManagerCommunity.name", "SNMP Manager Community" },
	{ "snmpManagerCommunity.help", "Community used for sending traps to the SNMP manager." },
	{ "snmpAgentGetCommunity.name", "SNMP Agent Get Community" },
	{ "snmpAgentGetCommunity.help", "Community used when reading from the SNMP agent." },
	{ "snmpAgentSetCommunity.name", "SNMP Agent Set Community" },
	{ "snmpAgentSetCommunity.help", "Community used when writing to the SNMP agent." },
	
	{ "snmpV3SecLevel.name", "SNMP V3 Security Level" },
	{ "snmpV3SecLevel.help", "Security level used for SNMP V3 access." },
	{ "snmpV3User.name", "SNMP V3 Security User Name" },
	{ "snmpV3User.help", "User used for SNMP V3 access." },
	{ "snmpV3Group.name", "SNMP V3 Security Group Name" },
	{ "snmpV3Group.help", "Group used for SNMP V3 access." },
	{ "snmpV3Context.name", "SNMP V3 Context" },
	{ "snmpV3Context.help", "Context used for SNMP V3 access." },
	{ "snmpV3AuthPassword.name", "SNMP V3 Auth Password" },
	{ "snmpV3AuthPassword.help", "Password used for auth security in SNMP V3." },
	{ "snmpV3AuthProtocol.name", "SNMP V3 Auth Protocol" },
	{ "snmpV3AuthProtocol.help", "Protocol used for auth security in SNMP V3." },
	{ "snmpV3PrivPassword.name", "SNMP V3 Priv Password" },
	{ "snmpV3PrivPassword.help", "Password used for priv security in SNMP V3." },
	{ "snmpV3PrivProtocol.name", "SNMP V3 Priv Protocol" },
	{ "snmpV3PrivProtocol.help", "Protocol used for priv security in SNMP V3." },
	{ "snmpDateFormat.name", "SNMP Date Format" },
	{ "snmpDateFormat.help", "Format of the date in the SNMP message for the event occurred" },	
	
	{ "namingServiceHost.name", "Naming Service Host" },
	{ "namingServiceHost.help", "Address to the host where the CORBA NamingService used for Alarm IRP resides." },
	{ "namingServicePort.name", "Naming Service Port" },
	{ "namingServicePort.help", "Port number that the CORBA NamingService uses for Alarm IRP." },
	{ "notificationServiceHost.name", "Notification Service Host" },
	{ "notificationServiceHost.help", "Address to the host where the CORBA NotificationService used for Alarm IRP resides." },
	{ "notificationServicePort.name", "Notification Service Port" },
	{ "notificationServicePort.help", "Port number that the CORBA NotificationService uses for Alarm IRP." },
	{ "alarmLogSize.name", "Alarm Log File Size"},
	{ "alarmLogSize.help", "Indicates maximum size of the alarm log file. When this size is reached a new file will be created" },
	{ "notificationLogSize.name", "Notification Log File Size"},
	{ "notificationLogSize.help", "Indicates maximum size of the notification log file. When this size is reached a new file will be created" },
	{ "notificationQueueSize.name", "Notification Queue Size"},
	{ "notificationQueueSize.help", "Size of the notification queue. The queue grows when the alarm-server can't be reached or on high load." },
	{"irpSystemDN.name", "Alarm IRP System DN"},
	{"irpSystemDN.help", "Alarm IRP System DN"},
	{"irpMODN.name", "Alarm IRP MO DN"},
	{"irpMODN.help", "Alarm IRP MO DN"},};
}
