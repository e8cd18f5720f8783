package com.ericsson.generic.elisa;

import cmg.stdapp.generic.module.DecoderEncoderException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Converts between single-element XML requests and maps, and builds a single-element XML reply
 * from XMLResponse. entries.
 */
public class DecoderEncoder implements cmg.stdapp.generic.module.DecoderEncoder {
	
	/**
	 * The decode method extracts the requested parameters from the XML.
	 * It gets a byte array and returns a map with the parameters. 
	 */
	@Override //from DecoderEncoder
	public Map<String, String> decode(byte[] data) throws DecoderEncoderException {
		// Line breaks are removed first, so a trailing CR LF cannot hide the closing "/>" from the
		// check below.
		data = removeUnwantedChars(data);
		// Only one self-closing element is accepted. Anything else, including input shorter than
		// three bytes, gives null.
		if (data.length >= 3 && data[0] == (byte)'<' && data[data.length - 2] == (byte) '/' && data[data.length - 1] == (byte)'>') {
			// Strips the leading '<' and the trailing "/>". For <get id="7"/> (13 bytes) this
			// copies the 10 bytes get id="7".
			byte[] requestData = new byte[data.length - 3];
			System.arraycopy(data, 1, requestData, 0, data.length - 3);
			String requestDataString = new String (requestData);
			// Attributes are split on single spaces. The first token is the element name and
			// becomes "action".
			String[] objects = requestDataString.split(" ");
			
			Map<String, String> dataMap = new HashMap<String, String>();
			
			// The whole cleaned request, brackets included, is kept under "data".
			dataMap.put("data", new String (data));
			dataMap.put("action", objects[0]);
			
			if (objects.length > 1) {
				for (int i = 1; i < objects.length; i++) {
					int valueStart = -1;
					valueStart = objects[i].indexOf("=");

					// The token needs '=' plus two more characters, the quotes. For example id=""
					// gives an empty value; shorter tokens are skipped.
					if (-1 != valueStart && objects[i].length() >= valueStart + 3) {
						// The key has the form XMLRequest.<element>@<attribute>, for example
						// XMLRequest.get@id.
						StringBuilder key = new StringBuilder("XMLRequest.");
						key.append(objects[0]);
						key.append("@");
						key.append(objects[i].substring(0, valueStart));
						
						// Drops the character after '=' and the last character, taken as the
						// quotes: "7" becomes 7.
						String value = objects[i].substring(valueStart + 2);
						value = value.substring(0, value.length() - 1);
						
						dataMap.put(key.toString(), value);
					}
				}
			}
			
			return dataMap;
		}
		return null;
	}

	/**
	 * The encode method generate the XML response from the parameters in the map.
	 * It gets a map with the parameters and returns a byte array with the XML.
	 */
	@Override //from DecoderEncoder
	public byte[] encode(Map<String, Object> map) {
		XMLElement xmlElement = new XMLElement();
		
		// Only keys starting with "XMLResponse." (12 characters) are used, so XMLResponse.ok@code
		// becomes ok@code. The first element name met fixes the output, so with several elements
		// the map's iteration order decides which one is kept.
		for (Map.Entry<String, Object> entry: map.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith("XMLResponse.")) {
				String value = entry.getValue().toString();
				key = key.substring(12);
				
				xmlElement.createXML(key, value);
			}
		}
				
		return xmlElement.getData();
	}

	/**
	 * Generate a fixed internal error message.
	 */
	@Override //from DecoderEncoder
	public byte[] error(Map<String, Object> map, String message) {
		XMLElement xmlElement = new XMLElement();
		
		xmlElement.createXML("nok@code", "1");
		xmlElement.createXML("nok@message", "internal_error");
		
		return xmlElement.getData();
	}
	
	/**
	 * Eliminate the next-line and carriage-return from the input data.
	 */
	private byte[] removeUnwantedChars(byte[] data) {
		// Removes every LF and CR byte, not only those at the ends. All other bytes keep their
		// order.
		int writtenBytes = 0;
		byte[] tempCopy = new byte[data.length];
		
		for (int i = 0; i < data.length; i++) {
			if ((data[i] != (byte)0x0A) && (data[i] != (byte)0x0D)) {
				tempCopy[writtenBytes] = data[i];
				writtenBytes++;
			}
		}
		
		byte[] dataCopy = new byte[writtenBytes];
		System.arraycopy(tempCopy, 0, dataCopy, 0, writtenBytes);
		
		return dataCopy;		
	}

	
	/**
	 * XMLElement is an internal class to help building the XML response; attributes are written
	 * in sorted order and as soon as the element is complete, it gets the XML content as a
	 * byte array. If you try to write another element, the content is ignored.
	 */
	protected class XMLElement {
		private String name = null;
		/**
		 * A repeated attribute name overwrites the earlier one, so the last value wins.
		 */
		private final Map<String, String> attributes = new HashMap<String, String>();
		
		private void addAttribute(String name, String value) {
			this.attributes.put(name, value);
		}

		/**
		 * The key is element@attribute. A key without '@' only names the element and adds no
		 * attribute. Keys for any element other than the first are dropped.
		 */
		public void createXML(String key, String value) {
			String elementName = key;
			String attributeName = "";
			int attributeValue = -1;
			
			attributeValue = key.indexOf("@");
			if (-1 != attributeValue) {
				elementName = key.substring(0, attributeValue);
				attributeName = key.substring(attributeValue + 1);
			}
			
			if (null != this.name) {
				if (this.name.equals(elementName)) {
					//continue; it is the expected element
				} else {
					//the element has finished. not handling content after the element
					return;
				}
			} else {
				this.name = elementName;
			}
			
			if (attributeName.length() > 0) {
				this.addAttribute(attributeName, value);
			}
		}
		
		public byte[] getData() {
			
			StringBuilder stringBuilder = new StringBuilder();
			
			stringBuilder.append("<" + this.name);
			
			Set<String> keySet = this.attributes.keySet();
			Object[] keys = keySet.toArray();
			
			// Sorting makes the output independent of HashMap order, for example code is written
			// before message.
			Arrays.sort(keys);
			
			for (Object key : keys) {
				 stringBuilder.append(" " + key.toString() + "=\"" + this.attributes.get(key) + "\"");
			}

			// Always written as a self-closing element with a trailing newline.
			stringBuilder.append("/>\n"); 
			
			// Encoded with the platform default charset.
			return stringBuilder.toString().getBytes();
		}
	}
	
}
