/*
 * Pulls values out of an XML-like response by plain string search and adds them to a MapEvent as
 * parameters named RESPONSE_ plus a key. The constructor builds the opening and closing tag text
 * for each configured tag. xmlToMapEvent then takes, for each tag in turn, the text between the
 * first opening tag and the first closing tag. EP and OUT_PARAMS values are split into key=value
 * pairs, DISC_DESC is split into CC and CP groups, and any other tag is stored whole under its own
 * name.
 */
package cmg.stdapp.abm;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AbmXmlParser {

	private final String[] allTags;
	private final String[] startTags;
	private final String[] endTags;

	private static final String RESPONSE_PREFIX = "RESPONSE_";

	/**
	 * For example, tag "EP" gives "<EP>" and "</EP>".
	 */
	public AbmXmlParser(String[] tags) {
		allTags = tags;
		startTags = new String[tags.length];
		endTags = new String[tags.length];
		for (int i = 0; i < tags.length; i++) {
			startTags[i] = '<' + tags[i] + '>';
			endTags[i] = "</" + tags[i] + '>';
		}
	}

	public void xmlToMapEvent(String xml, MapEvent event) {
		StringBuilder responseBuilder = new StringBuilder();
		for (int i = 0; i < allTags.length; i++) {
			int startIndex = xml.indexOf(startTags[i]);
			int endIndex = xml.indexOf(endTags[i]);
			if (endIndex > 0) { // The tag is found
				String tmpValue = xml.substring(startIndex + startTags[i].length(), endIndex);	
				if ("EP".equals(allTags[i]) || "OUT_PARAMS".equals(allTags[i])) {
					// The trailing ';' lets the loop emit the last pair: "A=1;B=" becomes
					// "A=1;B=;", which gives RESPONSE_A=1 and an empty RESPONSE_B.
					tmpValue += ";";
					int oldIndex = 0;
					//parse the tmpValue and map it
					if (tmpValue.length() > 2) {
						for (int j = 0; j < tmpValue.length(); j++) {
							if (tmpValue.charAt(j) == ';') {
								//we got a parameter!
								String eventString = tmpValue.substring(oldIndex, j);
								String[] eventParameter = eventString.split("=");
								// Segments without '=' are dropped; with several '=' only the text
								// up to the second one is kept, so "A=1=2" gives the value 1.
								if (eventString.indexOf("=") != -1) {
									responseBuilder.append(RESPONSE_PREFIX).append(eventParameter[0]);
									if (eventParameter.length == 1) {
										event.addParameter(responseBuilder.toString(), "");
									} else {
										event.addParameter(responseBuilder.toString(), eventParameter[1]);									
									}
									responseBuilder.delete(0, responseBuilder.length());
								}
								oldIndex = j + 1;
							}
						}
					}
				} else if ("DISC_DESC".equals(allTags[i])) {
					StringBuilder ccEntry = new StringBuilder();
					String ccDelim = "";
					Map<String, StringBuilder> pkgMap = new HashMap<String, StringBuilder>();
					StringTokenizer tagTokenizer = new StringTokenizer(tmpValue, ";");
					while(tagTokenizer.hasMoreTokens()) {
						String currentEntry = tagTokenizer.nextToken();
						// Split at the first comma: "CP=p1,a" gives key "CP=p1" and data "a"; data
						// for a repeated key is joined with commas.
						if(currentEntry.startsWith("CP=")) {
							String[] split = currentEntry.split(",", 2);
							String pkgName = split[0];
							String ccData = split[1];
							if(pkgMap.containsKey(pkgName)) {
								pkgMap.get(pkgName).append(",").append(ccData);
							} else {
								pkgMap.put(pkgName, new StringBuilder(ccData));
							}
						} else {
							ccEntry.append(ccDelim);
							ccEntry.append(currentEntry);
							ccDelim = ",";
						}
					}
					// Tokens other than CP are joined by commas: "X;CP=p1,a;Y;CP=p1,b" gives CC
					// "X,Y" and CP "CP=p1,a,b".
					responseBuilder.append(RESPONSE_PREFIX).append("CC");
					event.addParameter(responseBuilder.toString(), ccEntry);
					responseBuilder.delete(0, responseBuilder.length());
					
					StringBuilder cpEntry = new StringBuilder();
					String cpDelim = "";
					// HashMap iteration order, so the groups in CP need not follow the input
					// order.
					Iterator<Map.Entry<String, StringBuilder>> pkgIter = pkgMap.entrySet().iterator();
					while(pkgIter.hasNext()) {
						Map.Entry<String, StringBuilder> pkgData = pkgIter.next();
						cpEntry.append(cpDelim);
						cpEntry.append(pkgData.getKey()).append(",")
							   .append(pkgData.getValue());
						cpDelim = ";";
					}
					responseBuilder.append(RESPONSE_PREFIX).append("CP");
					event.addParameter(responseBuilder.toString(), cpEntry);
					responseBuilder.delete(0, responseBuilder.length());						
				} else {
					if (allTags[i] != null) {
						responseBuilder.append(RESPONSE_PREFIX).append(allTags[i]);
						event.addParameter(responseBuilder.toString(), tmpValue);
						responseBuilder.delete(0, responseBuilder.length());						
					}
				}
			}
		}
	}
}
