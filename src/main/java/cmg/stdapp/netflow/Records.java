/*
 * Holds the layout of one flow template or options template, plus where and when it arrived.
 * Callers append field and scope entries in wire order through addField and addScope. These record
 * each type-to-length pair in insertion-ordered maps and keep running byte totals, so the size of
 * one data record can be read back from getFieldLength, getScopeLength or getTotalLength.
 * Exporter, receive time, packet count, observation domain and template id are plain properties
 * set by the caller. The receive time is what the template expiry sweep compares against the
 * clock.
 */
package cmg.stdapp.netflow;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Records
{
    public static final byte TEMPLATE_FLOWSET = 0;
    public static final byte OPTIONS_TEMPLATE_FLOWSET = 1;
    /**
     * Sum of every len passed to addField; scopeLength below does the same for addScope.
     */
    private int fieldLength = 0;
    private int scopeLength = 0;
    private int templateId;
    private byte flowSetType;
    private String exporter;
    private long receiveTime;
    private int exportPackets;
    public DataInputStream input;
    /**
     * Keyed by information type and valued by byte length; a LinkedHashMap iterates in the order
     * entries were added.
     */
    private Map<Integer, Short> fieldMap = null;
    private Map<Integer, Short> scopeMap = null;
    private ObservationDomain observerDomain = null;
    
    public Records(DataInputStream is , byte flowSetType)
    {
        this.input = is;
        this.flowSetType = flowSetType;
        fieldMap = new LinkedHashMap<Integer, Short>();
        // Only options templates get a scope map; for the plain template type scopeMap stays null,
        // so addScope must only be called on records built with OPTIONS_TEMPLATE_FLOWSET.
        if(flowSetType == OPTIONS_TEMPLATE_FLOWSET)
        {
            scopeMap = new LinkedHashMap<Integer, Short>();            
        }
    }
    public void decode() throws IOException
	{
	}
    /**
     * A repeated infoType replaces the map entry, but its length is still added to the total; for
     * example addField(8, 4) then addField(12, 2) gives fieldLength 6.
     */
    public void addField(int infoType, short len)
    {
        this.fieldMap.put(infoType, len);
        fieldLength += len;        
    }
    
    public void addScope(int infoType, short len)
    {
        this.scopeMap.put(infoType, len);
        scopeLength += len;        
    }
    public int getFieldLength()
    {
        return this.fieldLength;
    }
    public int getScopeLength()
    {
        return this.scopeLength;
    }
    /**
     * Bytes in one data record for this template; for example scope lengths summing to 4 and field
     * lengths summing to 6 give 10.
     */
    public int getTotalLength ()
    {
        return this.scopeLength + this.fieldLength;
    }
    public DataInputStream getInput() {
		return input;
	}
	
	public Map<Integer, Short> getScopeMap() {
		return scopeMap;
	}
	public String getExporter() {
		return exporter;
	}
	public void setExporter(String exporter) {
		this.exporter = exporter;
	}
	
	public ObservationDomain getObserverDomain() {
		return observerDomain;
	}
	public void setObserverDomain(ObservationDomain observerDomain) {
		this.observerDomain = observerDomain;
	}
	
	public long getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	
	public int getExportPackets() {
		return exportPackets;
	}
	public void setExportPackets(int exportPackets) {
		this.exportPackets = exportPackets;
	}

	public Map<Integer, Short> getFieldMap() {
		return fieldMap;
	}
	public void setFieldMap(Map<Integer, Short> fields) {
		this.fieldMap = fields;
	}
	
	public int getTemplateId() {
		return templateId;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	public byte getFlowSetType() {
		return flowSetType;
	}
	public void setFlowSetType(byte flowSetType) {
		this.flowSetType = flowSetType;
	}
	/**
	 * Combines every field except flowSetType; equals also checks flowSetType, so equal objects
	 * still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + exportPackets;
		result = prime * result
				+ ((exporter == null) ? 0 : exporter.hashCode());
		result = prime * result + fieldLength;
		result = prime * result
				+ ((fieldMap == null) ? 0 : fieldMap.hashCode());
		result = prime * result + ((input == null) ? 0 : input.hashCode());
		result = prime * result
				+ ((observerDomain == null) ? 0 : observerDomain.hashCode());
		result = prime * result + (int) (receiveTime ^ (receiveTime >>> 32));
		result = prime * result + scopeLength;
		result = prime * result + ((scopeMap == null) ? 0 : scopeMap.hashCode());
		result = prime * result + templateId;
		return result;
	}
	/**
	 * Compares field by field; input uses DataInputStream's inherited identity equals, so two
	 * records only match when they read from the same stream object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Records other = (Records) obj;
		if (exportPackets != other.exportPackets)
			return false;
		if (exporter == null) {
			if (other.exporter != null)
				return false;
		} else if (!exporter.equals(other.exporter))
			return false;
		if (fieldLength != other.fieldLength)
			return false;
		if (fieldMap == null) {
			if (other.fieldMap != null)
				return false;
		} else if (!fieldMap.equals(other.fieldMap))
			return false;
		if (flowSetType != other.flowSetType)
			return false;
		if (input == null) {
			if (other.input != null)
				return false;
		} else if (!input.equals(other.input))
			return false;
		if (observerDomain == null) {
			if (other.observerDomain != null)
				return false;
		} else if (!observerDomain.equals(other.observerDomain))
			return false;
		if (receiveTime != other.receiveTime)
			return false;
		if (scopeLength != other.scopeLength)
			return false;
		if (scopeMap == null) {
			if (other.scopeMap != null)
				return false;
		} else if (!scopeMap.equals(other.scopeMap))
			return false;
		if (templateId != other.templateId)
			return false;
		return true;
	}
	
    
}
