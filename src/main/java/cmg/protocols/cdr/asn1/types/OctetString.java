/*
 * Holds an ASN.1 OCTET STRING as hex text. populateValues reads the text from the MapEvent under
 * the data unit's sequence-numbered name, validate checks that it has an even number of
 * characters, and doEncode turns it into bytes through ASN1ParserHelper.hextoByte. When the
 * parameter is absent, an optional unit stays unpopulated and a mandatory one raises
 * ParameterNotSetException.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class OctetString extends AbstractASN1DataType {

	private boolean hasFixedSize;

	private long minValue;
	private long maxValue;
	private String value;

	public void setFixedSize(boolean hasFixedSize) {
		this.hasFixedSize = hasFixedSize;
	}

	public void setMaxValue(long value) {
		this.maxValue = value;
	}

	public void setMinValue(long value) {
		this.minValue = value;
	}

	public String getASN1Name() {
		return "OCTET STRING";
	}

	public int getUniversalTagNumber() {
		return 4;
	}

	public boolean canForecastIdentifier() {
		return true;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Stores the toString form, so any object passed in is kept as its text.
	 */
	public void setValue(Object value){
		this.value = value.toString();
	}

	public boolean isPrimitive() {
		return true;
	}

	public void populateValues(MapEvent mapEvent,DataUnit du) throws ParameterNotSetException, InvalidParameterValueException {
		String octetString =(String) mapEvent.getParameter(du.getSequenceNoSupportedName());
		if(octetString!=null){
			validate(octetString);
			value = octetString;
			isValuePopulated = true;
		}else if (!du.isOptional()){
			throw new ParameterNotSetException(": Manadatory parameter not set");
		}		
	}

	/**
	 * Only the length is checked, because two hex characters make one octet: "0A1" has three
	 * characters and is rejected, while "0A1B" passes.
	 */
	public void validate(Object fieldValue) throws InvalidParameterValueException {

		if(((String)fieldValue).length()%2!=0){
			throw new InvalidParameterValueException(": Octet String in incorrect format.");
		}
	}

	/**
	 * Copies only the size settings, so the clone starts with no value.
	 */
	public Object getClonedObject() throws CloningException {
		OctetString object = new OctetString();
		object.hasFixedSize = this.hasFixedSize;
		object.maxValue = this.maxValue;
		object.minValue = this.minValue;
		return object;
	}

	protected byte[] doEncode(){		
		return ASN1ParserHelper.hextoByte(this.value);	
	}

	public byte getUniversalIdentifier() {
		return 4;	
	}

}
