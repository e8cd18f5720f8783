package cmg.stdapp.gtp.gtpprime;

import cmg.protocols.gtpp.requests.GTPMessage;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * The GTPRequestMessage is the raw message extracted from the GPRS stream which
 * is represented as a byte array. This class can be mapped to any of the GTPRequest messages like Data Transfer, Echo Message etc.
 */
public class GTPRequestMessage
{

	/**
	 * Address and port of the sender; both stay unset when built from a data map or empty.
	 */
	private InetAddress packetAddress; // IP and Port from where the packet was received
	private int packetPort;
	private byte[] requestData; // actual message received 
	private byte[] responseData;
	private GTPMessage request;
	private GTPMessage response;
	private Map<String, Object> dataMap;
	
	
	/**
	 * Construct a GTPRequestMessage
	 * @param data
	 * @param packetAddress
	 * @param packetPort
	 */
	public GTPRequestMessage(byte[] data, InetAddress packetAddress,
			int packetPort)
	{
		// The caller's array is stored as given, so later changes to it show through
		// getRequestData.
		this.requestData = data;
		this.packetAddress = packetAddress;
		this.packetPort = packetPort;
	
	}
	

	/**
	 * Construct GTPRequestMessage
	 * @param dataMap
	 */
	public GTPRequestMessage(Map<String, Object> dataMap)
	{
		// Only this constructor and setDataMap set dataMap; the other constructors leave it null.
		this.dataMap = dataMap;
	}
	
	
	/**
	 * Construct empty GTPRequestMessage
	 */
	public GTPRequestMessage()
	{
		
	}
	
	/**
	 * @return the packetAddress
	 */
	public InetAddress getPacketAddress()
	{
		return packetAddress;
	}

	/**
	 * @return the packetPort
	 */
	public int getPacketPort()
	{
		return packetPort;
	}

	/**
	 * @return the requestData
	 */
	public byte[] getRequestData()
	{
		return requestData;
	}


	/**
	 * @return the request
	 */
	public GTPMessage getRequest()
	{
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(GTPMessage request)
	{
		this.request = request;
	}

	
	/**
	 * 
	 * @return returns dataMap 
	 */
	public Map<String, Object> getDataMap() 
	{
		return dataMap;
	}




	/**
	 * @return the responseData
	 */
	public byte[] getResponseData()
	{
		return responseData;
	}


	/**
	 * @param responseData the responseData to set
	 */
	public void setResponseData(byte[] responseData)
	{
		this.responseData = responseData;
	}


	/**
	 * @return the response
	 */
	public GTPMessage getResponse()
	{
		return response;
	}


	/**
	 * @param response the response to set
	 */
	public void setResponse(GTPMessage response)
	{
		this.response = response;
	}
	
	/**
	 * @param requestData the requestData to set
	 */
	public void setRequestData(byte[] requestData)
	{
		this.requestData = requestData;
	}


	/**
	 * @param dataMap the dataMap to set
	 */
	public void setDataMap(Map<String, Object> dataMap)
	{
		this.dataMap = dataMap;
	}
	
	/**
	 * Throws NullPointerException if dataMap is null, and returns null if the key is absent.
	 */
	public List<byte[]> getEncodedCDRListFromMap(String keyForEncodedCDRList)
	{
		// Unchecked cast: a value of another type fails only when an element is read as byte[].
		return (List<byte[]>) dataMap.get(keyForEncodedCDRList);
	}
}
