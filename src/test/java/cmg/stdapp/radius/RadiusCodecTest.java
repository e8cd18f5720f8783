/*
 * Round-trips RADIUS attributes through the decoder and encoder, driven by an XML protocol
 * definition that each test parses. The parsed document gives the base and vendor attribute lists,
 * plus a response named "ok" that lists which attributes to send. The first test builds an
 * accounting request and decodes it into a map event. It checks how repeated and grouped vendor
 * attributes are named, then selects "ok" and checks the encoded response. The second test encodes
 * from a hand-made event whose values partly cannot be written, and checks that only the writable
 * one is sent.
 */
package cmg.stdapp.radius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.radius.model.VendorAttribute;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The attribute codec of the RADIUS front end with a protocol definition: vendor specific,
 * grouped and extended attributes are decoded into the map event and encoded into the chosen
 * response.
 */
public class RadiusCodecTest {

	/**
	 * Base attribute 200 is an int. Vendor 9 type 1 is a string. Vendor 10 type 5 is a group
	 * holding an int (6) and an IPv4 address (7). Response "ok" sends vendor types 1 and 5 and
	 * base type 200.
	 */
	private static final String DEFINITION = "<Protocol><AVP type=\"200\" name=\"Ext\" datatype=\"int\"/>"
			+ "<VSA vendorId=\"9\" type=\"1\" name=\"Pair\" datatype=\"string\"/>"
			+ "<VSA vendorId=\"10\" type=\"5\" name=\"Grp\" datatype=\"grouped\"><VSA type=\"6\" name=\"G-Int\" datatype=\"int\"/>"
			+ "<VSA type=\"7\" name=\"G-Addr\" datatype=\"address32\"/></VSA>"
			+ "<Response name=\"ok\"><VSA type=\"1\"/><VSA type=\"5\"/><AVP type=\"200\"/></Response></Protocol>";

	/**
	 * Re-parses the encoded bytes and keeps the attributes in the order the enumeration gives
	 * them.
	 */
	private static List<RadiusPacketAttr> attributes(byte[] data) throws Exception {
		List<RadiusPacketAttr> list = new ArrayList<RadiusPacketAttr>();
		for (Enumeration<RadiusPacketAttr> e = new RadiusPacket(data).getAttributes(); e.hasMoreElements();) {
			list.add(e.nextElement());
		}
		return list;
	}

	@Test
	public void vendorGroupedAndExtendedAttributesGoIntoTheEventAndBackIntoTheResponse() throws Exception {
		Logger logger = Logger.getLogger(getClass().getName());
		MessageDigest md = MessageDigest.getInstance("MD5");
		Document doc = ProtocolDefinitionParser.parseFile(DEFINITION.getBytes(), logger);
		List<VendorAttribute> avps = ProtocolDefinitionParser.getBaseAttributes(doc);
		List<VendorAttribute> vsas = ProtocolDefinitionParser.getVendorAttributes(doc);

		// Code 4, id 3. The secret must be set before the authenticator is prepared, since the
		// accounting authenticator hashes the secret.
		RadiusPacket request = new RadiusPacket(4, 3, md);
		request.setSecret("s");
		request.addAttribute(new RadiusPacketAttr(44, "sess"));
		request.addAttribute(new RadiusPacketAttr(9, 1, "a=b"));
		request.addAttribute(new RadiusPacketAttr(9, 1, "c=d"));
		RadiusPacketAttr group = new RadiusPacketAttr(10, 5, "");
		group.addGroupedAttr(6, 42);
		group.addGroupedAttr(7, new byte[] {10, 1, 2, (byte) 200});
		request.addAttribute(group);
		request.addAttribute(new RadiusPacketAttr(200, 77));
		// The accounting authenticator covers the whole packet, so it is prepared once every
		// attribute has been added.
		request.prepareRequestAuthenticator(md);
		RRPair pair = new RRPair();
		// The decoder gets a packet rebuilt from the raw bytes, as a received one would be, so its
		// secret is set again on the copy.
		pair.setRequestPacket(new RadiusPacket(request.getData()));
		pair.getRequestPacket().setSecret("s");
		pair.setHost(InetAddress.getLoopbackAddress());

		MapEvent event = new RadiusDecoder(true, md, vsas, avps, new MapEventFactory(null, null), logger).decodePacket(pair);
		assertEquals("a=b", event.getParameter("Pair"));
		// A repeated attribute keeps its plain name for the first value, takes ".1" for the second
		// and records the total under "_count".
		assertEquals("c=d", event.getParameter("Pair.1"));
		assertEquals(2, event.getParameter("Pair_count"));
		assertEquals(42, event.getParameter("G-Int"));
		// The four address32 bytes 10, 1, 2, 200 come out in dotted form.
		assertEquals("10.1.2.200", event.getParameter("G-Addr"));
		assertEquals(77, event.getParameter("Ext"));
		// Type 44 is not in the definition, yet it is decoded under its standard RADIUS name.
		assertEquals("sess", event.getParameter("Acct-Session-Id"));

		// The encoder picks the response whose name matches this parameter.
		event.addParameter("Response-Selector", "ok");
		new RadiusEncoder(ProtocolDefinitionParser.getResponses(doc, vsas, avps), logger).encode(event, pair);
		List<RadiusPacketAttr> sent = attributes(pair.getResponsePacket().getData());
		// The extended int 77 comes first, ahead of both Pair values, each printed with its value
		// in hex. That order is not the order the response lists them in.
		assertEquals("[STD 200\t  0 0 04d, VSA(VId=9) 1\t 613d62, VSA(VId=9) 1\t 633d64]", sent.subList(0, 3).toString());
		// The group is encoded back to the same bytes as the request's group.
		assertArrayEquals(group.getValue(), sent.get(3).getValue());
	}

	@Test
	public void valuesThatCannotBeWrittenAreLeftOutAndTheRestIsSent() throws Exception {
		Logger logger = Logger.getLogger(getClass().getName());
		Document doc = ProtocolDefinitionParser.parseFile(DEFINITION.getBytes(), logger);
		RRPair pair = new RRPair();
		// Code 2, id 1, an all-zero request authenticator and secret "s"; this is the packet the
		// encoder fills.
		pair.setResponsePacket(new RadiusPacket(2, 1, new byte[16], "s", MessageDigest.getInstance("MD5")));
		MapEvent event = new MapEventFactory(null, null).createEvent();
		event.addParameter("Response-Selector", "ok");
		// An address with five parts cannot be written as an IPv4 value.
		event.addParameter("Framed-IP-Address", "10.1.2.3.4");
		event.addParameter("Pair", "p");
		// The group's only values fail, so no empty group is sent.
		event.addParameter("G-Int", "many");
		event.addParameter("G-Addr", "10.1.2.3.4");
		new RadiusEncoder(ProtocolDefinitionParser.getResponses(doc, ProtocolDefinitionParser.getVendorAttributes(doc),
				ProtocolDefinitionParser.getBaseAttributes(doc)), logger).encode(event, pair);
		// Of all the values, only Pair "p" is sent.
		assertEquals("[VSA(VId=9) 1\t 70]", attributes(pair.getResponsePacket().getData()).toString());
	}
}
