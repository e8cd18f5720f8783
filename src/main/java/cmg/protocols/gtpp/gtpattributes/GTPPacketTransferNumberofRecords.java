package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Number of Records attribute
 * 
 * 
 */
public class GTPPacketTransferNumberofRecords extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferNumberofRecords";

	/** number of records sent */
	private int numOfRecords;
	/** the records under RECORD_KEY, read by the record attribute that holds this one */
	protected ArrayList<byte[]> recordsList;


	public GTPPacketTransferNumberofRecords()
	{
		super(ATTRIBUTE_NAME, 1);
	}

	public void validate() throws GTPValidationException 
	{

	}

	protected void setNumofRecords(int num) 
	{
		numOfRecords = num;
	}

	protected int getNumOfRecords() 
	{
		return numOfRecords;
	}

	@SuppressWarnings("unchecked")
	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
	{
		// Any non-ArrayList value under RECORD_KEY throws ClassCastException here.
		recordsList =  (ArrayList<byte[]>)keyValues.get(GTPPacketTransferRecord.RECORD_KEY);	

		if(recordsList !=null)
			setNumofRecords(recordsList.size());
		// An empty list, or a null list on a fresh instance, leaves the count at zero and throws.
		if(numOfRecords > 0)
		{
			// The record count is written as a single byte.
			value = GTPUtil.convertIntToByteArray(numOfRecords, 1);
			return value.length;
		} 
		else
		{
			throw new GTPValidationException(" No records found in map ");
		}

	}

}
