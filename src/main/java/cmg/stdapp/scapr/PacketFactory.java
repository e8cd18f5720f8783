/*
 * Builds accounting request packets with code 4, taking the identifier, authenticator and secret
 * from a given packet. All attributes are fixed values except the event time stamp. Both methods
 * add the standard attributes first, then the vendor 10923 attributes, and then the grouped
 * attributes, each built child by child and added only once complete.
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;

import java.security.MessageDigest;

public class PacketFactory 
{

	public static RadiusPacket getAccoutingRequestAsStart(RadiusPacket packet, MessageDigest md)
	{
		// None of the input packet's attributes are copied, and md is handed on to the new packet
		// unchanged.
		RadiusPacket acctreq = new RadiusPacket(4,
				packet.getId(),
				packet.getAuthenticator(),
				packet.getSecret(),
				md);
		try
		{
			// NAS IP Address
			acctreq.addAttribute(new RadiusPacketAttr(4, new byte[] { 0x7F, 0x0C, 0x0C, 0x0D } ));
			// Accounting-Status-Type
			acctreq.addAttribute(new RadiusPacketAttr(40, 1));
			// Session ID
			acctreq.addAttribute(new RadiusPacketAttr(44, "123456789"));
			// Session Group
			acctreq.addAttribute(new RadiusPacketAttr(10923, 14, 1));
					
			acctreq.addAttribute(new RadiusPacketAttr(10923, 16, 5));
			
			// Subscription Id with its type and data
			RadiusPacketAttr subscriptionId = new RadiusPacketAttr(10923, 9, "");
			// A grouped attribute starts with an empty value and gets its children through
			// addGroupedAttr; here child 11 holds the type 0 and child 12 holds the number string.
			subscriptionId.addGroupedAttr(11, 0);
			subscriptionId.addGroupedAttr(12, "+15550101");
			acctreq.addAttribute(subscriptionId);
			// The additional subscription uses vendor type 10 with child type value 1; only the
			// start request carries it.
			RadiusPacketAttr additionalSubscriptionId = new RadiusPacketAttr(10923, 10, "");
			additionalSubscriptionId.addGroupedAttr(11, 1);
			additionalSubscriptionId.addGroupedAttr(12, "+15550105");
			acctreq.addAttribute(additionalSubscriptionId);
			
			// Event-Time-Stamp;
			long currentTimeMillis = System.currentTimeMillis();
			// Dividing by 1000 turns milliseconds into whole seconds and drops the remainder, so
			// 12345678 ms gives 12345.
			long timeStamp = currentTimeMillis / 1000;
			acctreq.addAttribute(new RadiusPacketAttr(10923, 13, RadiusPacketAttr.toByteArray(timeStamp)));
			
			// Unit Value
			RadiusPacketAttr unitValue = new RadiusPacketAttr(5, "");
			// unitValue is a grouped attribute built with no vendor id and nested as a child of
			// reqServUnit below; its children 6 and 7 hold 1000 and -2.
			unitValue.addGroupedAttr(6, 1000);
			unitValue.addGroupedAttr(7, -2);
			
			// Requested Service Unit
			RadiusPacketAttr reqServUnit = new RadiusPacketAttr(10923, 1, "");
			reqServUnit.addGroupedAttr(4,3);
			// The finished unitValue goes in between children 4 and 8, so the child order inside
			// the group is 4, 5, 8.
			reqServUnit.addGroupedAttr(unitValue);
			reqServUnit.addGroupedAttr(8,5678);
			acctreq.addAttribute(reqServUnit);
		}
		catch (Exception e)
		{
			// An exception is only printed, and the packet is still returned with whatever
			// attributes were added before the failure.
			System.out.println(e.getMessage());
		}
		return acctreq;

	}
	
	public static RadiusPacket getAccoutingRequestAsInterim(RadiusPacket packet, MessageDigest md)
	{
		RadiusPacket acctreq = new RadiusPacket(4,
				packet.getId(),
				packet.getAuthenticator(),
				packet.getSecret(),
				md);
		// The interim request differs from the start request in five ways: status type 3, session
		// group 2, no additional subscription id, 2000 in the requested unit value, and an extra
		// Used Service Unit.
		try
		{
			// 4 NAS IP Address
			acctreq.addAttribute(new RadiusPacketAttr(4, new byte[] { 0x7F, 0x0C, 0x0C, 0x0D } ));
			// 40 - Accounting-Status-Type
			acctreq.addAttribute(new RadiusPacketAttr(40, 3));
			// 44 - Session-ID
			acctreq.addAttribute(new RadiusPacketAttr(44, "123456789"));
			// 10923 - Session Group
			acctreq.addAttribute(new RadiusPacketAttr(10923, 14, 2));
					
			acctreq.addAttribute(new RadiusPacketAttr(10923, 16, 5));
			
			// 10923 - Subscription-Id with its type and data
			RadiusPacketAttr subscriptionId = new RadiusPacketAttr(10923, 9, "");
			subscriptionId.addGroupedAttr(11, 0);
			subscriptionId.addGroupedAttr(12, "+15550101");
			acctreq.addAttribute(subscriptionId);
			// Event-Time-Stamp;
			long currentTimeMillis = System.currentTimeMillis();
			long timeStamp = currentTimeMillis / 1000;
			acctreq.addAttribute(new RadiusPacketAttr(10923, 13, RadiusPacketAttr.toByteArray(timeStamp)));
			
			// Unit Value
			RadiusPacketAttr unitValue = new RadiusPacketAttr(5, "");
			// The layout matches the start request, but child 6 holds 2000.
			unitValue.addGroupedAttr(6, 2000);
			unitValue.addGroupedAttr(7, -2);
			// Requested Service Unit
			RadiusPacketAttr reqServUnit = new RadiusPacketAttr(10923, 1, "");
			reqServUnit.addGroupedAttr(4,3);
			reqServUnit.addGroupedAttr(unitValue);
			reqServUnit.addGroupedAttr(8,5678);
			acctreq.addAttribute(reqServUnit);
			
			// The used service unit gets a new unitValue object, with children 7 and 0, instead of
			// reusing the one already nested above.
			unitValue = new RadiusPacketAttr(5, "");
			unitValue.addGroupedAttr(6, 7);
			unitValue.addGroupedAttr(7, 0);
			// Used Service Unit
			RadiusPacketAttr usedServUnit = new RadiusPacketAttr(10923, 2, "");
			usedServUnit.addGroupedAttr(4,3);
			usedServUnit.addGroupedAttr(unitValue);
			usedServUnit.addGroupedAttr(8,5678);
			acctreq.addAttribute(usedServUnit);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return acctreq;
	}
}
