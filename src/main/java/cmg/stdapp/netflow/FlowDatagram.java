/*
 * Parses a NetFlow export datagram of version 1, 5 or 7 into MapEvents, one per flow record. The
 * constructor wraps the raw bytes in a stream. decode then reads the record count from the header
 * and walks the fixed-size records in order. For each record it turns the fields into string
 * parameters, derives the duration and start and stop dates, and tags well-known source ports with
 * a service ID. The stream is read forward only, so only the first decode call sees the data.
 */
package cmg.stdapp.netflow;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
* 
* This class represents a single Netflow Datagram.
*
*/

public class FlowDatagram
{

	static final String ORIGIN_IP_ADRESS = "OrigingIP";

	static final String DESTINATION_IP_ADDRESS = "DestinationIP";

	static final String NEXT_HOP = "NextHop";

	static final String IN_INTERFACE = "InInterface";

	static final String OUT_INTERFACE = "OutInterface";

	static final String PACKETS_IN = "PacketsIn";

	static final String SENT_BYTES = "SentBytes";

	static final String DURATION = "Duration";

	static final String STOP_DATE = "StopDate";

	static final String START_DATE = "StartDate";

	static final String SOURCE_PORT = "SourcePort";

	static final String DESTINATION_PORT = "DestinationPort";

	static final String FLAGS = "Flags";

	static final String PROTOCOL = "Protocol";

	static final String srcas = "srcas";

	static final String dstas = "dstas";

	static final String SOURCE_MASK = "SourceMask";

	static final String DESTINATION_MASK = "DestinationMask";

	static final String SERVICE_ID="ServiceID";
	
	static final String SVCID_EMAIL = "EMAIL";
	
	static final String SVCID_FTP = "FTP";
	
	static final String SVCID_WEB = "WEB";

	/**
	 * Header and record sizes per version, in bytes. decode itself reads 4 header bytes and 46
	 * record bytes and skips whatever remains of each.
	 */
	static final byte HEADER_1_LENGTH = 16;

	static final byte HEADER_5_7_LENGTH = 24;

	static final byte RECORD_1_LENGTH = 48;

	static final byte RECORD_5_LENGTH = 48;

	static final byte RECORD_7_LENGTH = 52;

	private final DataInputStream in;

	private final int versionNb;

	private static final int MILLISECONDS = 1000;

	/**
	 * Shift that joins two unsigned 16-bit halves into one 32-bit counter.
	 */
	private static final int SIXTEEN = 16;
	
	/**
	 * Decodes the datagram to an enumeration of MapEvents, one per flow record.
	 * 
	 */
	public Enumeration<MapEvent> decode(EventFactory eventFactory)
			throws IOException
	{
		final Vector<MapEvent> mapEventList = new Vector<MapEvent>();
		int headerLength;
		int recordLength;
		
		// Picks the sizes by version. Any other version returns an empty enumeration without
		// reading the stream.
		switch (versionNb)
		{
		case 1:
		{
			headerLength = HEADER_1_LENGTH;
			recordLength = RECORD_1_LENGTH;
			break;
		}
		case 5:
		{
			headerLength = HEADER_5_7_LENGTH;
			recordLength = RECORD_5_LENGTH;
			break;
		}
		case 7:
		{
			headerLength = HEADER_5_7_LENGTH;
			recordLength = RECORD_7_LENGTH;
			break;
		}
		default:
		{
			return mapEventList.elements();
		}
		}

		// The version short is read and discarded because the version is already known from the
		// constructor. The next short is the record count.
		in.readShort();

		final short nbFlows = in.readShort();

		// Skips the rest of the header: 12 bytes for v1 and 20 bytes for v5 and v7.
		in.skipBytes(headerLength - 4);


		// Each pass consumes one record. A count larger than the bytes present makes a read hit
		// the end of the stream and throw an IOException.
		for (int i = 0; i < nbFlows; i++)
		{
			final MapEvent myEvent = eventFactory.createEvent();
			myEvent.addParameter(ORIGIN_IP_ADRESS, in.readUnsignedByte() + "."
					+ in.readUnsignedByte() + "."
					+ in.readUnsignedByte() + "."
					+ in.readUnsignedByte());
			

			myEvent.addParameter(DESTINATION_IP_ADDRESS, in
					.readUnsignedByte()
					+ "."
					+ in.readUnsignedByte()
					+ "."
					+ in.readUnsignedByte()
					+ "." + in.readUnsignedByte());
			

			myEvent
					.addParameter(NEXT_HOP, in.readUnsignedByte() + "."
							+ in.readUnsignedByte() + "."
							+ in.readUnsignedByte() + "."
							+ in.readUnsignedByte());
			

			myEvent.addParameter(IN_INTERFACE, in.readUnsignedShort() + "");

			myEvent.addParameter(OUT_INTERFACE, in.readUnsignedShort() + "");

			// Reads a 32-bit unsigned counter as two unsigned halves combined in a long, so it
			// stays non-negative. For example, halves 1 and 5 give 65536 + 5 = 65541.
			myEvent.addParameter(PACKETS_IN, (((long) in.readUnsignedShort()) <<
					SIXTEEN)
					+ in.readUnsignedShort() + "");

			myEvent.addParameter(SENT_BYTES, (((long) in.readUnsignedShort()) <<
					SIXTEEN) + in.readUnsignedShort() + "");

			// The duration is the second timestamp minus the first, divided by 1000 with integer
			// truncation. For example, 10000 and 13500 give 3.
			final int startTime = in.readInt();
			myEvent.addParameter(DURATION, (in.readInt() - startTime) /
					MILLISECONDS + "");
			// The stop date is the time of decoding, not a value from the record. The start date
			// is that time minus duration × 1000 ms, so a duration of 3 puts it 3000 ms earlier.
			myEvent.addParameter(STOP_DATE, new Date());
			myEvent.addParameter(START_DATE, new Date(((Date) myEvent
					.getParameter(STOP_DATE)).getTime()
					- Long.parseLong(myEvent.getParameter(DURATION).toString()) * MILLISECONDS));
			myEvent.addParameter(SOURCE_PORT, in.readUnsignedShort() + "");

			myEvent.addParameter(DESTINATION_PORT, in.readUnsignedShort() + "");

			// Skips one byte, leaving 37 bytes of the record read.
			in.skipBytes(1);


			myEvent.addParameter(FLAGS, in.readUnsignedByte() + "");

			myEvent.addParameter(PROTOCOL, in.readUnsignedByte() + "");


			myEvent.addParameter("tos", in.readUnsignedByte() + "");

			// v5 and v7 read 6 more bytes for AS numbers and masks. v1 reads one more byte under
			// FLAGS, which replaces the earlier value, and then skips 5 bytes. Either way, 46
			// bytes have been read at this point.
			if (versionNb>=5)
			{

				myEvent.addParameter(srcas, in.readUnsignedShort() + "");

				myEvent.addParameter(dstas, in.readUnsignedShort() + "");

				myEvent
						.addParameter(SOURCE_MASK, in.readUnsignedByte() + "");

				myEvent
						.addParameter(DESTINATION_MASK, in.readUnsignedByte() +
								"");
			}
			else
			{
				myEvent.addParameter(FLAGS, in.readUnsignedByte() + "");

				in.skipBytes(5);
			}
			
			// Only source ports 20, 25 and 80 get a SERVICE_ID; any other port leaves it unset.
			switch(Integer.parseInt(myEvent.getParameter(SOURCE_PORT).toString()))
			{
				case 20:
				{
				    myEvent.addParameter(SERVICE_ID,SVCID_FTP);
					break;
				}
				case 25:
				{
				    myEvent.addParameter(SERVICE_ID,SVCID_EMAIL);
					break;
				}
				case 80:
				{
				    myEvent.addParameter(SERVICE_ID,SVCID_WEB);
					break;
				}
			}
			
			
			mapEventList.addElement(myEvent);

			// Skips the trailing bytes of the record: 2 for v1 and v5, and 6 for v7.
			in.skipBytes(recordLength - 46);
		}

		in.close();

		return mapEventList.elements();
	}

	public FlowDatagram(final byte[] P_Msg, final int P_VersionNb)
	{
		super();
		in = new DataInputStream(new ByteArrayInputStream(P_Msg));
		versionNb = P_VersionNb;
	}
	
}
