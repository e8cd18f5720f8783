/*
 * Builds the payload of a packet transfer. populateValue fills the fixed format, version and
 * record-count sub-attributes, then copies each byte[] record listed under RECORD_KEY and gives
 * each a two-byte length. It writes the running total into the dependent GTPPacketTransferLength.
 * getBytes then lays these pieces out in order, so it must follow populateValue.
 * setDependentAttribute must be called with a GTPPacketTransferLength beforehand, or the cast
 * fails.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Record attribute
 * 
 * 
 */
public class GTPPacketTransferRecord extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferRecord";



	public GTPPacketTransferRecord()
	{
		super(ATTRIBUTE_NAME, 0);
	}
	GTPPacketTransferNumberofRecords dataPacketTransferNumberofRecords = new GTPPacketTransferNumberofRecords();
	GTPPacketTransferRecordFormat gtpPacketTransferRecordFormat = new GTPPacketTransferRecordFormat();
	GTPPacketTransferRecordFormatVersion gtpPacketTransferRecordFormatVersion = new GTPPacketTransferRecordFormatVersion();
	GTPPacketTransferRecordSecondLength gtpPacketTransferRecordSecondLength = new GTPPacketTransferRecordSecondLength();
	/**
	 * This request's records, taken from its own record count attribute, whose populateValue reads
	 * them from RECORD_KEY.
	 */
	protected ArrayList<byte[]> recordsList;


	/**
	 * Map key under which callers put an ArrayList of byte[] records.
	 * GTPPacketTransferNumberofRecords reads this key to count them.
	 */
	public static final String RECORD_KEY = "GTPPacketTransferPayloadRecord";
	protected byte[] value;
	protected byte[][] record;
	protected byte[][]  recordLength;
	/**
	 * Running byte total, kept across populateValue calls. It also sizes the array that getBytes
	 * builds.
	 */
	private int bytesRead = 0;



	public byte[][] getRecord() 
	{
		return record;
	}

	public void setValue(byte[] input) 
	{
		value = input;
	}

	public byte[] getBytes() 
	{
		value = new byte[bytesRead];

		// Layout: the record count goes at index 0, the format at 1, the two version bytes at 2
		// and 3, then each record's two length bytes followed by its data. curr is
		// pre-incremented, so the first length byte lands at index 4.
		value[0]= dataPacketTransferNumberofRecords.getBytes()[0];
		value[1]=gtpPacketTransferRecordFormat.getBytes()[0];
		value[2]= gtpPacketTransferRecordFormatVersion.getBytes()[0];		
		value[3]=gtpPacketTransferRecordFormatVersion.getBytes()[1];
		int curr = 3;
		for(int i =0; i<recordsList.size(); i++)
		{
			for(int j = 0; j<recordLength[i].length; j++)
			{
				curr++;
				value[curr]= recordLength[i][j];
			}
			for(int k = 0; k < record[i].length; k++)
			{
				curr++;
				value[curr] = record[i][k];
			}
		}
		return value;
	}

	public void validate() throws GTPValidationException 
	{

	}

	public void setDependentAttribute( GTPAttribute attribute) 
	{
		this.dependentAttribute = attribute;

	}

	public int populateValue(Map<String, Object> keyValues,	boolean mandatory) throws GTPValidationException
	{
		bytesRead += gtpPacketTransferRecordFormat.populateValue(keyValues, true);
		bytesRead += gtpPacketTransferRecordFormatVersion.populateValue(keyValues, true);
		bytesRead += dataPacketTransferNumberofRecords.populateValue(keyValues, true);
		recordsList = dataPacketTransferNumberofRecords.recordsList;

		this .record = new byte[recordsList.size()][];
		this.recordLength = new byte[recordsList.size()][];
		for(int i = 0; i<recordsList.size(); i++)
		{
			record[i] = recordsList.get(i);
			bytesRead += record[i].length;
			recordLength[i] = GTPUtil.convertIntToByteArray(record[i].length, 2);
			bytesRead += recordLength[i].length;
		}

		// update actual packet length
		GTPPacketTransferLength packetTransferLength = (GTPPacketTransferLength)dependentAttribute;
		// Example: records of 3 and 5 bytes give 1+2+1 header bytes, plus 3+2 and 5+2, so 16 is
		// written here in two bytes.
		packetTransferLength.setValue(GTPUtil.convertIntToByteArray(bytesRead, 2));
		return bytesRead;
	}
}
