/*
 * Builds indented XML text fragments for trace data by string concatenation, with one static
 * nested class per record kind. Each class pairs field-name constants with a getXML method that
 * writes one child element per argument, and with methods that return fixed opening and closing
 * tags. To assemble a list, write the container opening tag, then for each record its opening tag,
 * its getXML output and its closing tag, then the container closing tag. Indentation is fixed per
 * level: one tab for container and collection tags, two for record tags and collection fields, and
 * three for record fields. No state is kept, so the methods can be called in any order.
 */
package cmg.services.tracer;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class TraceXMLConverter {

	/**
	 * Holds the name Trace for the outer element; no method in this class writes a tag from it.
	 */
	public static final String TOPNAME = "Trace";
	
	/**
	 * TraceCollection has no container level, so its opening tag sits at one tab and its fields at
	 * two, one level shallower than the other record kinds.
	 */
	public static class TraceCollection{
		
		public static final String TOPNAME = "TraceCollection";
		public static final String NAME = "Name";
		public static final String CONFIGID = "ConfigId";
		public static final String CONFIGNAME = "ConfigName";
		public static final String CREATIONTIME = "Time";
		public static final String FILTERNAME = "FilterName";
		public static final String CONFIGCOLLECTIONID = "ConfigCollectionID";
		public static final String CONFIGCOLLECTIONNAME = "ConfigCollectionName";
		
		/**
		 * Writes seven child elements in a fixed order that differs from the parameter order:
		 * Name, ConfigCollectionID, ConfigCollectionName, ConfigId, ConfigName, Time, FilterName.
		 * Text arguments go in as given, without escaping, and a null one is written as the text
		 * null; numbers use their decimal form. For example, collectionName "run1" and configId 5
		 * give the lines "\t\t<Name>run1</Name>\n" and "\t\t<ConfigId>5</ConfigId>\n".
		 */
		public static String getXML(String collectionName,long configId,String configName,int configCollectionId,String configCollectionName,String filterName,long creationTime){
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t<").append(NAME).append(">").append(collectionName).append("</").append(NAME).append(">\n");
			sb.append("\t\t<").append(CONFIGCOLLECTIONID).append(">").append(configCollectionId).append("</").append(CONFIGCOLLECTIONID).append(">\n");
			sb.append("\t\t<").append(CONFIGCOLLECTIONNAME).append(">").append(configCollectionName).append("</").append(CONFIGCOLLECTIONNAME).append(">\n");
			sb.append("\t\t<").append(CONFIGID).append(">").append(configId).append("</").append(CONFIGID).append(">\n");
			sb.append("\t\t<").append(CONFIGNAME).append(">").append(configName).append("</").append(CONFIGNAME).append(">\n");
			sb.append("\t\t<").append(CREATIONTIME).append(">").append(creationTime).append("</").append(CREATIONTIME).append(">\n");
			sb.append("\t\t<").append(FILTERNAME).append(">").append(filterName).append("</").append(FILTERNAME).append(">\n");
			return new String(sb);
		}
		/**
		 * The tag literals are written out rather than built from TOPNAME, so renaming that
		 * constant does not change these tags.
		 */
		public static String getOpeningTag(){
			return "\t<TraceCollection>\n";
		}
		
		public static String getClosingTag(){
			return "\t</TraceCollection>\n";
		}
	}
	
	/**
	 * Master transactions sit inside a MasterTransactionList container, and each one is wrapped in
	 * MasterTransaction tags.
	 */
	public static class MasterTransaction{
		public static final String TOPNAME = "MasterTransaction";
		public static final String CONTAINERTAG = "MasterTransactionList";
		public static final String MASTERTRANSID = "MasterTransactionId";
		public static final String DESCRIPTION = "Description";
		public static final String STATE = "State";
		public static final String INITIATOR = "Initiator";
		public static final String LOGTIME = "LogTime";
		public static final String SESSIONID = "SessionId";
		public static final String REQUEST = "Request";
		public static final String STARTTIME = "StartTime";
		public static final String ENDTIME = "EndTime";
		public static final String SEQUENCENO = "SeqNo";
		
		/**
		 * Writes ten elements in parameter order, each on its own line at three tabs so they nest
		 * under the two-tab record tag. logTime, startTime and endTime are written as raw long
		 * numbers with no date formatting. The intiator argument fills the Initiator element.
		 */
		public static String getXML(int masterTransId,String description,String state,String intiator,long logTime,String sessionId,String request,long startTime,long endTime,int seqNo){
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t\t<").append(MASTERTRANSID).append(">").append(masterTransId).append("</").append(MASTERTRANSID).append(">\n");
			sb.append("\t\t\t<").append(DESCRIPTION).append(">").append(description).append("</").append(DESCRIPTION).append(">\n");
			sb.append("\t\t\t<").append(STATE).append(">").append(state).append("</").append(STATE).append(">\n");
			sb.append("\t\t\t<").append(INITIATOR).append(">").append(intiator).append("</").append(INITIATOR).append(">\n");
			sb.append("\t\t\t<").append(LOGTIME).append(">").append(logTime).append("</").append(LOGTIME).append(">\n");
			sb.append("\t\t\t<").append(SESSIONID).append(">").append(sessionId).append("</").append(SESSIONID).append(">\n");
			sb.append("\t\t\t<").append(REQUEST).append(">").append(request).append("</").append(REQUEST).append(">\n");
			sb.append("\t\t\t<").append(STARTTIME).append(">").append(startTime).append("</").append(STARTTIME).append(">\n");
			sb.append("\t\t\t<").append(ENDTIME).append(">").append(endTime).append("</").append(ENDTIME).append(">\n");
			sb.append("\t\t\t<").append(SEQUENCENO).append(">").append(seqNo).append("</").append(SEQUENCENO).append(">\n");
			return new String(sb);
		}
		public static String getOpeningTag(){
			return "\t\t<MasterTransaction>\n";
		}
		
		public static String getClosingTag(){
			return "\t\t</MasterTransaction>\n";
		}
		
		/**
		 * The container tag sits at one tab; open it once before the first record and close it
		 * after the last.
		 */
		public static String getContainerOpeningTag(){
			return "\t<MasterTransactionList>\n";
		}
		
		public static String getContainerClosingTag(){
			return "\t</MasterTransactionList>\n";
		}
		
	}
	
	public static class Transaction{
		public static final String CONTAINERTAG = "TransactionList";
		
		public static final String TOPNAME = "Transaction";
		public static final String TRANSACTIONID = "TransactionId";
		public static final String DESCRIPTION = "Description";
		public static final String STATE = "State";
		/**
		 * The trailing space is part of the constant, so getXML writes <StateDeltaTime > and
		 * </StateDeltaTime >. An XML parser still reads the element name as StateDeltaTime, but
		 * the raw text differs from that of the other elements.
		 */
		public static final String STATEDELETATIME = "StateDeltaTime ";
		public static final String TOTALTIME = "TotalTime";
		public static final String SEQUENCENO = "SeqNo";
		public static final String MASTERTRANSACTIONID = "MasterTransactionId";
		
		/**
		 * Uses the same layout as the master transaction: seven elements in parameter order at
		 * three tabs, with masterTransactionId last, linking the row to its master transaction.
		 */
		public static String getXML(int transactionId,String description,String state,long stateDeletaTime,long totalTime,int seqNo,int masterTransactionId){
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t\t<").append(TRANSACTIONID).append(">").append(transactionId).append("</").append(TRANSACTIONID).append(">\n");
			sb.append("\t\t\t<").append(DESCRIPTION).append(">").append(description).append("</").append(DESCRIPTION).append(">\n");
			sb.append("\t\t\t<").append(STATE).append(">").append(state).append("</").append(STATE).append(">\n");
			sb.append("\t\t\t<").append(STATEDELETATIME).append(">").append(stateDeletaTime).append("</").append(STATEDELETATIME).append(">\n");
			sb.append("\t\t\t<").append(TOTALTIME).append(">").append(totalTime).append("</").append(TOTALTIME).append(">\n");
			sb.append("\t\t\t<").append(SEQUENCENO).append(">").append(seqNo).append("</").append(SEQUENCENO).append(">\n");
			sb.append("\t\t\t<").append(MASTERTRANSACTIONID).append(">").append(masterTransactionId).append("</").append(MASTERTRANSACTIONID).append(">\n");
			return new String(sb);
		}
		
		public static String getOpeningTag(){
			return "\t\t<Transaction>\n";
		}
		
		public static String getClosingTag(){
			return "\t\t</Transaction>\n";
		}
		
		public static String getContainerOpeningTag(){
			return "\t<TransactionList>\n";
		}
		
		public static String getContainerClosingTag(){
			return "\t</TransactionList>\n";
		}
	}
	
	/**
	 * A map event carries the ids of its transaction and master transaction plus a ParamCount; the
	 * Map records below repeat MapEventId, TransactionId and MasterTransactionId.
	 */
	public static class TraceMapEvent{
		public static final String CONTAINERTAG = "MapEventList";
		
		public static final String TOPNAME = "MapEvent";
		public static final String MAPEVENTID = "MapEventId";
		public static final String SOURCE = "Source";
		public static final String DESTINATION = "Destination";
		public static final String SEQUENCENO = "SeqNo";
		public static final String TRANSACTIONID = "TransactionId";
		public static final String TIMESTAMP = "TimeOfMap";
		public static final String MASTERTRANSACTIONID = "MasterTransactionId";
		public static final String PARAMCOUNT = "ParamCount";
		public static final String CONFIGNAME = "ConfigName";
		
		/**
		 * The element order is not the parameter order: MapEventId, TransactionId, SeqNo, Source,
		 * Destination, TimeOfMap, MasterTransactionId, ParamCount, ConfigName. Source and
		 * destination are written unencoded, unlike the key and value in Map.
		 */
		public static String getXML(int mapEventId,String source,String destination,int seqNo,int transactionId,long timeStamp,int masterTransactionId,int paramCount,String configName){
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t\t<").append(MAPEVENTID).append(">").append(mapEventId).append("</").append(MAPEVENTID).append(">\n");
			sb.append("\t\t\t<").append(TRANSACTIONID).append(">").append(transactionId).append("</").append(TRANSACTIONID).append(">\n");
			sb.append("\t\t\t<").append(SEQUENCENO).append(">").append(seqNo).append("</").append(SEQUENCENO).append(">\n");
			sb.append("\t\t\t<").append(SOURCE).append(">").append(source).append("</").append(SOURCE).append(">\n");
			sb.append("\t\t\t<").append(DESTINATION).append(">").append(destination).append("</").append(DESTINATION).append(">\n");
			sb.append("\t\t\t<").append(TIMESTAMP).append(">").append(timeStamp).append("</").append(TIMESTAMP).append(">\n");
			sb.append("\t\t\t<").append(MASTERTRANSACTIONID).append(">").append(masterTransactionId).append("</").append(MASTERTRANSACTIONID).append(">\n");
			sb.append("\t\t\t<").append(PARAMCOUNT).append(">").append(paramCount).append("</").append(PARAMCOUNT).append(">\n");
			sb.append("\t\t\t<").append(CONFIGNAME).append(">").append(configName).append("</").append(CONFIGNAME).append(">\n");
			
			
			return new String(sb);
		}
		
		public static String getOpeningTag(){
			return "\t\t<MapEvent>\n";
		}
		
		public static String getClosingTag(){
			return "\t\t</MapEvent>\n";
		}
		
		public static String getContainerOpeningTag(){
			return "\t<MapEventList>\n";
		}
		
		public static String getContainerClosingTag(){
			return "\t</MapEventList>\n";
		}
	}
	
	/**
	 * Inside the enclosing class the simple name Map refers to this nested class rather than
	 * java.util.Map.
	 */
	public static class Map{
		public static final String CONTAINERTAG = "MapList";
		
		public static final String TOPNAME = "Map";
		public static final String MAPEVENTID = "MapEventId";
		public static final String KEY = "Key";
		public static final String VALUE = "Value";
		public static final String OPERATORTYPE = "OperatorType";
		public static final String MASTERTRANSACTIONID = "MasterTransactionId";
		public static final String TRANSACTIONID = "TransactionId";
		
		/**
		 * Only this getXML transforms its text: key and value pass through encodeAsUri, while
		 * operator goes in as given. For a key "a b" the line reads "\t\t\t<Key>a%20b</Key>\n".
		 */
		public static String getXML(int mapEventId,String key,String value,String operator,int masterTransactionId,int transactionId){
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t\t<").append(MAPEVENTID).append(">").append(mapEventId).append("</").append(MAPEVENTID).append(">\n");
			sb.append("\t\t\t<").append(KEY).append(">").append(encodeAsUri(key)).append("</").append(KEY).append(">\n");
			sb.append("\t\t\t<").append(VALUE).append(">").append(encodeAsUri(value)).append("</").append(VALUE).append(">\n");
			sb.append("\t\t\t<").append(OPERATORTYPE).append(">").append(operator).append("</").append(OPERATORTYPE).append(">\n");
			sb.append("\t\t\t<").append(MASTERTRANSACTIONID).append(">").append(masterTransactionId).append("</").append(MASTERTRANSACTIONID).append(">\n");
			sb.append("\t\t\t<").append(TRANSACTIONID).append(">").append(transactionId).append("</").append(TRANSACTIONID).append(">\n");
			return new String(sb);
		}
		
		public static String getOpeningTag(){
			return "\t\t<Map>\n";
		}
		
		public static String getClosingTag(){
			return "\t\t</Map>\n";
		}
		
		public static String getContainerOpeningTag(){
			return "\t<MapList>\n";
		}
		
		public static String getContainerClosingTag(){
			return "\t</MapList>\n";
		}
		
		/**
		 * Returns s percent-encoded for a URI query by URIUtil.encodeQuery, so characters a query
		 * cannot hold, such as a space, become %XX escapes. If encoding throws URIException the
		 * input comes back unchanged, so the output can mix encoded and raw values with nothing
		 * marking which is which.
		 */
		public static String encodeAsUri(String s){
			String encodedString = null;
			try {
				encodedString = URIUtil.encodeQuery(s);
			} catch (URIException e) {
				return s;
			}
			return encodedString;
		}
	}
}
