/*
 * Serializes a GAP message as XML text and frames it for sending. buildMessage writes the
 * GapMessage element with the type and number attributes, then calls buildOperation, which wraps
 * the operation element around the subclass's buildParameterList output. Finally, addGapFrame puts
 * the header, carrying the body length, in front and the trailer behind. Subclasses supply
 * getType, getOperationName and buildParameterList, and may replace buildOperation entirely. Date
 * values pass through a shared set of formatters.
 */
package cmg.protocols.gap.messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Base class for GAP protocol messages.
 */
public abstract class AbstractGapMessage implements GapMessage {

	/**
	 * GAP Message definition
	 */
	private static final String HEADER = "MSG                            \n";
	private static final String TRAILER = "END\n";
	
	/**
	 * GAP Message attributes
	 */
	private long theNumber;
	private String theCorrelationId;
	
	/**
	 * ISO8601Formats offsets.
	 */
	private static final int ISO8601DATETIME=2;
	private static final int ISO8601DATE=3;

	/**
	 * Sizes the formatter array; formatISO8601 treats any format id at or above this count as
	 * ISO8601DATETIME.
	 */
	private static final int NUMBER_OF_ISO8601FORMAT=4;
	/**
	 * Array of ISO8601Formats.
	 */
	private static final DateFormat[] iso8601Formatter=new SimpleDateFormat[NUMBER_OF_ISO8601FORMAT];
	
	static{
		iso8601Formatter[0]=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		iso8601Formatter[1]=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		iso8601Formatter[2]=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		iso8601Formatter[3]=new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Message type
	 */
	private String theType;
	
	public void setNumber(long number) {
		theNumber = number;
	}

	public long getNumber() {
		return theNumber;
	}
	
	@Override
	public StringBuilder buildMessage() {
		StringBuilder strBuf=new StringBuilder();
		strBuf.append("<GapMessage ");
		strBuf.append("type=\"");
		strBuf.append(getType());
		strBuf.append("\" number=\"");
		strBuf.append(getNumber());
		strBuf.append("\">");
		strBuf=buildOperation(strBuf);
		strBuf.append("</GapMessage>");
		strBuf.append("\n");
		return addGapFrame(strBuf);
	}
	
	public abstract StringBuilder buildParameterList(StringBuilder strBuf);

	/*
	 * Wraps the parameter list in the operation element.
	 */
	public StringBuilder buildOperation(StringBuilder strBuf){
		strBuf.append("\n");
		strBuf.append('<');
		strBuf.append(getOperationName());
		strBuf.append(" version=\"1.0\">");
		
		buildParameterList(strBuf);
		
		strBuf.append("</");
		strBuf.append(getOperationName());
		strBuf.append('>');
		strBuf.append("\n");
		return strBuf;
	}
	
	public static StringBuilder buildParameterList(StringBuilder strBuf, Collection<Parameter> operationParameters, Map<String,Object> parameters){
		
		for (Parameter parameter : operationParameters) {
			
			// Parameters are written in the declared list order, not map order. A parameter with
			// no map entry, or a null one, produces no element, while an empty string produces an
			// empty element.
			final Object value = parameters.get(parameter.getName());

			if(value != null) {
				strBuf.append("\n");
				strBuf.append('<');
				strBuf.append(parameter.getName());
				strBuf.append('>');

				// TODO: use Parameter type for formatting code
				
				if (value instanceof Date) {
					// Dates use the minute-precision pattern at index 2, so seconds and
					// milliseconds are dropped; any other value is written in its string form.
					strBuf.append(AbstractGapMessage.formatISO8601((Date)value,AbstractGapMessage.ISO8601DATETIME));
				} else{
					strBuf.append(value);
				}

				strBuf.append("</");
				strBuf.append(parameter.getName());
				strBuf.append('>');
			}
		}
		strBuf.append("\n");
		return strBuf;
	}
	
	/*
	 * Prepends the header, writes the body length into it and appends the trailer.
	 */
	public static StringBuilder addGapFrame(StringBuilder strBuf){
		int len=strBuf.length();
		String snum=String.valueOf(len);
		strBuf.insert(0, HEADER);
		// The body length is taken in characters before the header goes in, so it excludes the
		// header and the trailer. Its digits overwrite the spaces from index 4 without changing
		// the header's size: a 57-character body gives a header starting MSG 57.
		strBuf.replace(4, 4+snum.length(), snum);
		strBuf.append(TRAILER);
		return strBuf;
	}
	
	/**
	 * Set Operation type
	 */
	public void setType(String type) {
		theType = type;
	}

	/**
	 * Get Operation type
	 */
	public String getType() {
		return theType;
	}
	
	public Map<String, Object> getParameters() {
		return null;
	}

	public void setCorrelationId(String correlationId) {
		theCorrelationId = correlationId;
	}

	public String getCorrelationId() {
		return theCorrelationId;
	}
	
	/**
	 * Format dateObj date accordind to ISO8601 Time format.
	 * @param dateObj The date to format
	 * @param formatId Format Id
	 * @return ISO8601Time
	 */
	private static synchronized String formatISO8601(Date dateObj, int formatId) {
		// The static SimpleDateFormat objects are shared and keep state while formatting, which is
		// why this method is synchronized; a null date yields null.
		if(dateObj==null){
			return null;
		}
		if (formatId>=NUMBER_OF_ISO8601FORMAT) {
			formatId=ISO8601DATETIME;
		}
		return iso8601Formatter[formatId].format(dateObj);
	}
}
