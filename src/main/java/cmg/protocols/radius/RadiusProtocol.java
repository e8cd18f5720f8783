/*
 * Builds a fixed table that maps RADIUS attribute type codes to attribute descriptor objects,
 * filled once when the class loads, and uses it to turn a loosely typed value into an encoded
 * RadiusPacketAttr. createRadiusAttribute reads the descriptor's data type code for the given type
 * and chooses an encoding from it: codes 1 and 2 become a four-byte big-endian integer, code 4
 * becomes four address bytes taken from a number or a dotted string, and anything else, including
 * a type with no descriptor, becomes the bytes of the value's string form. The table is public and
 * not copied, so any code that writes into it changes what later lookups return.
 */
package cmg.protocols.radius;

import cmg.protocols.radius.attributes.ARAPChallengeResponse;
import cmg.protocols.radius.attributes.ARAPFeatures;
import cmg.protocols.radius.attributes.ARAPPassword;
import cmg.protocols.radius.attributes.ARAPSecurity;
import cmg.protocols.radius.attributes.ARAPSecurityData;
import cmg.protocols.radius.attributes.ARAPZoneAccess;
import cmg.protocols.radius.attributes.AcctAuthentic;
import cmg.protocols.radius.attributes.AcctDelayTime;
import cmg.protocols.radius.attributes.AcctInputGigawords;
import cmg.protocols.radius.attributes.AcctInputOctets;
import cmg.protocols.radius.attributes.AcctInputPackets;
import cmg.protocols.radius.attributes.AcctInterimInterval;
import cmg.protocols.radius.attributes.AcctLinkCount;
import cmg.protocols.radius.attributes.AcctMultiSessionId;
import cmg.protocols.radius.attributes.AcctOutputGigawords;
import cmg.protocols.radius.attributes.AcctOutputOctets;
import cmg.protocols.radius.attributes.AcctOutputPackets;
import cmg.protocols.radius.attributes.AcctSessionId;
import cmg.protocols.radius.attributes.AcctSessionTime;
import cmg.protocols.radius.attributes.AcctStatusType;
import cmg.protocols.radius.attributes.AcctTerminateCause;
import cmg.protocols.radius.attributes.CHAPChallenge;
import cmg.protocols.radius.attributes.CHAPPassword;
import cmg.protocols.radius.attributes.CallbackId;
import cmg.protocols.radius.attributes.CallbackNumber;
import cmg.protocols.radius.attributes.CalledStationId;
import cmg.protocols.radius.attributes.CallingStationId;
import cmg.protocols.radius.attributes.ClassAttribute;
import cmg.protocols.radius.attributes.ConfigurationToken;
import cmg.protocols.radius.attributes.ConnectInfo;
import cmg.protocols.radius.attributes.EAPMessage;
import cmg.protocols.radius.attributes.EventTimestamp;
import cmg.protocols.radius.attributes.FilterId;
import cmg.protocols.radius.attributes.FramedAppleTalkLink;
import cmg.protocols.radius.attributes.FramedAppleTalkNetwork;
import cmg.protocols.radius.attributes.FramedAppleTalkZone;
import cmg.protocols.radius.attributes.FramedCompression;
import cmg.protocols.radius.attributes.FramedIPAddress;
import cmg.protocols.radius.attributes.FramedIPNetmask;
import cmg.protocols.radius.attributes.FramedIPXNetwork;
import cmg.protocols.radius.attributes.FramedMTU;
import cmg.protocols.radius.attributes.FramedPool;
import cmg.protocols.radius.attributes.FramedProtocol;
import cmg.protocols.radius.attributes.FramedRoute;
import cmg.protocols.radius.attributes.FramedRouting;
import cmg.protocols.radius.attributes.IdleTimeout;
import cmg.protocols.radius.attributes.LoginIPHost;
import cmg.protocols.radius.attributes.LoginLATGroup;
import cmg.protocols.radius.attributes.LoginLATNode;
import cmg.protocols.radius.attributes.LoginLATPort;
import cmg.protocols.radius.attributes.LoginLATService;
import cmg.protocols.radius.attributes.LoginService;
import cmg.protocols.radius.attributes.LoginTCPPort;
import cmg.protocols.radius.attributes.MessageAuthenticator;
import cmg.protocols.radius.attributes.NASIPAddress;
import cmg.protocols.radius.attributes.NASIdentifier;
import cmg.protocols.radius.attributes.NASPort;
import cmg.protocols.radius.attributes.NASPortId;
import cmg.protocols.radius.attributes.NASPortType;
import cmg.protocols.radius.attributes.PasswordRetry;
import cmg.protocols.radius.attributes.PortLimit;
import cmg.protocols.radius.attributes.Prompt;
import cmg.protocols.radius.attributes.ProxyState;
import cmg.protocols.radius.attributes.RadiusAttribute;
import cmg.protocols.radius.attributes.ReplyMessage;
import cmg.protocols.radius.attributes.ServiceType;
import cmg.protocols.radius.attributes.SessionTimeout;
import cmg.protocols.radius.attributes.State;
import cmg.protocols.radius.attributes.TerminationAction;
import cmg.protocols.radius.attributes.UserName;
import cmg.protocols.radius.attributes.UserPassword;

import java.util.StringTokenizer;

/**
 * This class provides the list of arguments for a RADIUS packet.
 *
 */

public final class RadiusProtocol
{

	/** Number of attributes defined	 */
	public static final short MAX_ATTRIBUTES = 255;

	/**
	 * Array of Radius Protocol Attributes, indexed by attribute type
	 *
	 */
	public static final RadiusAttribute[] standardAttributes
		= new RadiusAttribute[MAX_ATTRIBUTES];

	// Static initializer block
	static 
	{
		// Each descriptor sits at the index equal to its attribute type code, so the order of
		// these assignments does not matter. Indices never assigned here, including 0, stay null,
		// and createRadiusAttribute treats them as data type -1.
		standardAttributes[45]
				= new AcctAuthentic();
		standardAttributes[41]
				= new AcctDelayTime();
		standardAttributes[42]
				= new AcctInputOctets();
		standardAttributes[47]
				= new AcctInputPackets();
		standardAttributes[51]
				= new AcctLinkCount();
		standardAttributes[50]
				= new AcctMultiSessionId();
		standardAttributes[43]
				= new AcctOutputOctets();
		standardAttributes[48]
				= new AcctOutputPackets();
		standardAttributes[44]
				= new AcctSessionId();
		standardAttributes[46]
				= new AcctSessionTime();
		standardAttributes[40]
				= new AcctStatusType();
		standardAttributes[49]
				= new AcctTerminateCause();
		standardAttributes[20]
				= new CallbackId();
		standardAttributes[19]
				= new CallbackNumber();
		standardAttributes[30]
				= new CalledStationId();
		standardAttributes[31]
				= new CallingStationId();
		standardAttributes[60]
				= new CHAPChallenge();
		standardAttributes[3]
				= new CHAPPassword();
		standardAttributes[25]
				= new ClassAttribute();
		standardAttributes[11]
				= new FilterId();
		standardAttributes[37]
				= new FramedAppleTalkLink();
		standardAttributes[38]
				= new FramedAppleTalkNetwork();
		standardAttributes[39]
				= new FramedAppleTalkZone();
		standardAttributes[13]
				= new FramedCompression();
		standardAttributes[8]
				= new FramedIPAddress();
		standardAttributes[9]
				= new FramedIPNetmask();
		standardAttributes[23]
				= new FramedIPXNetwork();
		standardAttributes[12]
				= new FramedMTU();
		standardAttributes[7]
				= new FramedProtocol();
		standardAttributes[22]
				= new FramedRoute();
		standardAttributes[10]
				= new FramedRouting();
		standardAttributes[28]
				= new IdleTimeout();
		standardAttributes[14]
				= new LoginIPHost();
		standardAttributes[36]
				= new LoginLATGroup();
		standardAttributes[35]
				= new LoginLATNode();
		standardAttributes[63]
				= new LoginLATPort();
		standardAttributes[34]
				= new LoginLATService();
		standardAttributes[15]
				= new LoginService();
		standardAttributes[16]
				= new LoginTCPPort();
		standardAttributes[32]
				= new NASIdentifier();
		standardAttributes[4]
				= new NASIPAddress();
		standardAttributes[5]
				= new NASPort();
		standardAttributes[61]
				= new NASPortType();
		standardAttributes[62]
				= new PortLimit();
		standardAttributes[33]
				= new ProxyState();
		standardAttributes[18]
				= new ReplyMessage();
		standardAttributes[6]
				= new ServiceType();
		standardAttributes[27]
				= new SessionTimeout();
		standardAttributes[24]
				= new State();
		standardAttributes[29]
				= new TerminationAction();
		standardAttributes[1]
				= new UserName();
		standardAttributes[2]
				= new UserPassword();
			
		// The table has MAX_ATTRIBUTES (255) slots, so the valid indices run from 0 to 254 and
		// every code assigned here is within that range.
		standardAttributes[52]
				= new AcctInputGigawords();
		standardAttributes[53]
				= new AcctOutputGigawords();

		standardAttributes[84]
				= new ARAPChallengeResponse();
		standardAttributes[72]
				= new ARAPZoneAccess();
		standardAttributes[71]
				= new ARAPFeatures();
		standardAttributes[70]
				= new ARAPPassword();
		standardAttributes[73]
				= new ARAPSecurity();
		standardAttributes[74]
				= new ARAPSecurityData();
		standardAttributes[85]
				= new AcctInterimInterval();
		standardAttributes[77]
				= new ConnectInfo();
		standardAttributes[78]
				= new ConfigurationToken();
		standardAttributes[79]
				= new EAPMessage();
		standardAttributes[55]
				= new EventTimestamp();
		standardAttributes[88]
				= new FramedPool();
		standardAttributes[87]
				= new NASPortId();
		standardAttributes[80]
				= new MessageAuthenticator();
		standardAttributes[76]
				= new Prompt();
		standardAttributes[75]
				= new PasswordRetry();
	}





	/**
	 * Generic function to create a RadiusAttribute
	 *
	 * @param type the type of RADIUS Attribute
	 * @param value the value of the RADIUS Attribute
	 * @return new RadiusPacketAttr created with the good value and type.
	 */
	public static RadiusPacketAttr createRadiusAttribute(int type, Object value) throws NumberFormatException
	{

		// Every switch branch either assigns this or throws, so the method never returns null.
		RadiusPacketAttr attributeToAdd = null;

		// The type is used directly as an array index, so it must lie between 0 and 254; a
		// negative type or 255 throws ArrayIndexOutOfBoundsException before any encoding starts.
		int dataType = ( standardAttributes[type] != null ) ? standardAttributes[type].getDataType() : -1;

		// Dispatch is on the descriptor's data type code, not on the attribute type; -1 and any
		// code other than 1, 2 or 4 take the default branch.
		switch( dataType )
		{
			case 1:
			case 2:
				// A Number is narrowed with intValue, so a fractional 3.9 is stored as 3. Any
				// other value goes through String.valueOf and parseInt, so "42" gives bytes 00 00
				// 00 2A, while a null value becomes "null" and throws NumberFormatException.
				if( value instanceof Number )
					attributeToAdd = new RadiusPacketAttr(type, ((Number)value).intValue() );
				else
					attributeToAdd = new RadiusPacketAttr( type, Integer.parseInt( String.valueOf( value ) ) );
			// Without this break, control would fall through into the address parsing of case 4.
			break;

			case 4:

				// A numeric address is stored as its four big-endian bytes, so 0x0A010102 is
				// written as 10.1.1.2.
				if( value instanceof Number )
				  attributeToAdd = new RadiusPacketAttr(type, ((Number)value).intValue() );
				else
				{
					// if value is specified with the format for example "10.1.1.2"
					String address = String.valueOf(value);

					// StringTokenizer skips empty tokens, so "10..1.2" yields only three parts:
					// 10, 1 and 2.
					StringTokenizer tokenizer = new StringTokenizer(address, ".");

					// Unfilled bytes stay zero, so an address with fewer than four parts is padded
					// at the end; for example "10.1" is stored as 10.1.0.0.
					byte[] addressInBytes = new byte[4];

					for(short inc = 0; tokenizer.hasMoreTokens(); inc++)
					{
						String str = tokenizer.nextToken();
						// Parsing happens before the part-count check, so a non-numeric fifth part
						// fails here and not with the more-than-four message. The cast keeps only
						// the low eight bits, so "200" is stored as byte -56, which reads back as
						// 200 when masked with 0xFF.
						byte ipaddress_byte = (byte)Integer.parseInt(str);
						// By the time inc reaches 4, four bytes have already been filled, so a
						// fifth token ends the loop with NumberFormatException.
						if( inc == addressInBytes.length )
							throw new NumberFormatException("Address has more than four parts: " + address);
						addressInBytes[inc] = ipaddress_byte;
					}

					// The array is passed to the byte-array constructor without being copied, and
					// the attribute gets VENDOR_ID_NULL.
					attributeToAdd = new RadiusPacketAttr(type, addressInBytes);
				}
			break;

			default:
				// String.valueOf turns a null value into the text "null", so this branch encodes
				// those four characters; unregistered types and string-typed descriptors both end
				// up here.
				attributeToAdd = new RadiusPacketAttr(type, String.valueOf(value) );
			break;
		}

		return attributeToAdd;
	}
}
