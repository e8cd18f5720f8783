/*
 * Keeps one shared table of GTP attribute definitions, keyed by each attribute's name, so other
 * code can look up a field definition by name. The table and the singleton live in static fields.
 * instance() builds the object on its first call; the constructor creates a fresh map and then
 * runs init to register the default header, echo, node-alive, packet transfer and response
 * attributes. Until instance() has run, or after cleanup(), getAttribute returns null for every
 * name. cleanup() drops both fields, so the next instance() call rebuilds the table from scratch.
 */
package cmg.protocols.gtp;

import cmg.protocols.gtp.gtpattributes.GTPAttribute;
import cmg.protocols.gtp.gtpattributes.GTPEchoIE;
import cmg.protocols.gtp.gtpattributes.GTPEchoRestartCounter;
import cmg.protocols.gtp.gtpattributes.GTPHeaderFirstByte;
import cmg.protocols.gtp.gtpattributes.GTPHeaderLength;
import cmg.protocols.gtp.gtpattributes.GTPHeaderMessageType;
import cmg.protocols.gtp.gtpattributes.GTPHeaderSequenceNumber;
import cmg.protocols.gtp.gtpattributes.GTPNodeAliveIE;
import cmg.protocols.gtp.gtpattributes.GTPNodeAliveIPAddress;
import cmg.protocols.gtp.gtpattributes.GTPNodeAliveLength;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferCommand;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferCommandIE;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferDataRecordIE;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferLength;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferNumberofRecords;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferRecordFormat;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferRecordFormatVersion;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferRecordSecondLength;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponseCauseIE;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponseCauseValue;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponseLength;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponsePrivateIE;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponseRequestResponded;
import cmg.protocols.gtp.gtpattributes.GTPPacketTransferResponseSequence;

import java.util.HashMap;
import java.util.Map;

public class GTPElementRepository 
{
	private static Map<String, GTPAttribute> elementList;
	
	private static GTPElementRepository repository = null;
	/**
	 * Needs the map that instance() creates: while elementList is null, the lookup below returns
	 * null and the put then throws NullPointerException.
	 */
	public static void addAttribute(GTPAttribute element)
	{
		// an attribute already registered under the same name is kept
		if(getAttribute(element.getName()) == null)
		{
			elementList.put(element.getName(),element);
		}
		
	}
	
	public static GTPAttribute getAttribute(String name)
	{
		// The null check makes lookups before instance() or after cleanup() return null instead of
		// failing.
		if(elementList != null)
			return elementList.get(name);
		else
			return null;
	}
	
	public static GTPElementRepository instance()
	{
		if(repository == null)
		{
			repository = new GTPElementRepository();
		}
		return repository;
	}
	
	private GTPElementRepository() 
	{
		// The map is static but created here, so it exists only once the singleton is constructed.
		// It must be set before init() adds entries to it.
		elementList = new HashMap< String, GTPAttribute >();
		init(); 
	}

	public int getRepositorySize()
	{
		// Reads the static map, so after cleanup() this throws NullPointerException, even on an
		// instance obtained earlier.
		return elementList.size();
	}
	
	private static void init()
	{
		// Add all default Attributes
		addAttribute(new GTPHeaderFirstByte());
		
		addAttribute(new GTPHeaderMessageType());
		addAttribute(new GTPHeaderLength());
		addAttribute(new GTPHeaderSequenceNumber());
		//Echo Request
		addAttribute(new GTPEchoIE());
		addAttribute(new GTPEchoRestartCounter());
		//Node Alive Request
		addAttribute(new GTPNodeAliveIE());
		addAttribute(new GTPNodeAliveIPAddress());
		addAttribute(new GTPNodeAliveLength());
		//Packet Transfer Request
		addAttribute(new GTPPacketTransferCommandIE());
		addAttribute(new GTPPacketTransferCommand());
		addAttribute(new GTPPacketTransferDataRecordIE());
		addAttribute(new GTPPacketTransferNumberofRecords());
		addAttribute(new GTPPacketTransferRecordFormat());
		addAttribute(new GTPPacketTransferRecordFormatVersion());
		addAttribute(new GTPPacketTransferLength());
		//Response Elements
		addAttribute(new GTPPacketTransferResponseCauseIE());
		addAttribute(new GTPPacketTransferResponseCauseValue());
		addAttribute(new GTPPacketTransferResponseRequestResponded());
		addAttribute(new GTPPacketTransferResponseLength());
		addAttribute(new GTPPacketTransferResponseSequence());
		addAttribute(new GTPPacketTransferResponsePrivateIE());
		addAttribute(new GTPPacketTransferRecordSecondLength());
	}

	public static void cleanup()
	{
		elementList = null;
		repository = null;
	}

}
