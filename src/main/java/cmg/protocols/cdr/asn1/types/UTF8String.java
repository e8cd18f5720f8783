/*
 * Holds an ASN.1 UTF8String, taken from the MapEvent under the data unit's sequence-numbered name,
 * and encodes it as the UTF-8 bytes of that text. When the parameter is absent, an optional unit
 * stays unpopulated and a mandatory one raises ParameterNotSetException.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asnparser.DataUnit;

import java.nio.charset.Charset;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class UTF8String extends AbstractASN1DataType {

	private String value;
	private long minValue;
	private long maxValue;

	public String getASN1Name() {
		return "UTF8String";
	}

	public int getUniversalTagNumber() {
		return 12;
	}

	public void setMinValue(long value) {	
		this.minValue = value;
	}
	
	public void setMaxValue(long value) {
		this.maxValue = value;		
	}

	public boolean canForecastIdentifier() {
		return true;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value){
		// Keeps the toString form of whatever object is passed.
		this.value = value.toString();
	}

	public boolean isPrimitive() {
		return true;
	}

	public void populateValues(MapEvent mapEvent,DataUnit du)throws ParameterNotSetException, InvalidParameterValueException {
		String utf8String = (String)mapEvent.getParameter(du.getSequenceNoSupportedName());
		if(utf8String!=null){
			validate(utf8String);
			value = utf8String;
			isValuePopulated = true;
		}else if (!du.isOptional()){
			throw new ParameterNotSetException("Manadatory parameter not set");
		}		
	}

	/**
	 * Accepts any text; no length check against minValue or maxValue is made here.
	 */
	public void validate(Object fieldValue) {	
	}

	/**
	 * Only the length limits are copied; the clone holds no value.
	 */
	public Object getClonedObject() throws CloningException {
		UTF8String object = new UTF8String();
		object.maxValue = this.maxValue;
		object.minValue = this.minValue;		
		return object;
	}

	// the value is encoded as UTF-8 bytes
	protected byte[] doEncode() throws EncodingException {
		// The encoded length counts bytes, not characters: "é" is one character but two UTF-8
		// bytes.
		byte[] encodedArray = this.value.getBytes(Charset.forName("UTF-8"));
		return encodedArray;		
	}

	public byte getUniversalIdentifier() {
		return 12;		
	}
}
