/*
 * Models an ASN.1 SEQUENCE OF whose elements are built at populate time from a template DataUnit
 * set through setSequenceOfReferenceDU. populateValues reads the element count from the parameter
 * named after the unit with ".count" appended, and checks that it lies within minValue..maxValue.
 * It then clones the template once per element, numbers the clones from 1, populates each one and
 * keeps it in order. doEncode concatenates the elements' encodings in that order. The range limits
 * must be set before populateValues, because validate compares the count against them.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SequenceOf extends AbstractASN1DataType {

	private int count;

	private long minValue;
	private long maxValue;
	private String sequenceOfType;
	private final String REQUIRED_SUFFIX = ".count";
	private DataUnit referenceDU;
	private List<DataUnit> duList = new ArrayList<DataUnit>();

	public int getCount(){
		return this.count;
	}
	public void setMaxValue(long value) {
		this.maxValue = value;
	}

	public void setMinValue(long value) {
		this.minValue = value;
	}

	public String getASN1Name() {
		return "SEQUENCE OF";
	}

	public int getUniversalTagNumber() {
		return 16;
	}	

	public void setSequenceOfType(String sequenceOfType) {		
		this.sequenceOfType = sequenceOfType;		
	}

	public void setSequenceOfReferenceDU(DataUnit du) {
		referenceDU = du;		
	}

	public boolean canForecastIdentifier() {
		return true;
	}

	public boolean isPrimitive() {
		return false;
	}

	public void populateValues(MapEvent mapEvent,DataUnit du)throws ParameterNotSetException, InvalidParameterValueException {
		// Reset first, so a missing count leaves getCount at zero.
		count = 0;
		String sequenceOfCount = (String)mapEvent.getParameter(du.getSequenceNoSupportedName()+REQUIRED_SUFFIX);
		if(sequenceOfCount!=null){
			validate(sequenceOfCount);
			count = Integer.parseInt(sequenceOfCount);
			isValuePopulated = true;
			for(int i=0; i<count; i++){
				DataUnit subDU = referenceDU.getClonedObject();
				// Element numbers are one-based: a count of 3 gives elements "1", "2" and "3".
				subDU.setSequenceNo(String.valueOf(i+1));
				// mark each element as present so its sequence gets populated
				mapEvent.addParameter(subDU.getName()+"_present","true");
				subDU.populateValues(mapEvent);
				duList.add(subDU);
			}
		}else if(!du.isOptional()){
			throw new ParameterNotSetException("Manadatory parameter " + du.getSequenceNoSupportedName()+ " not set");
		}		
	}

	/**
	 * A count that is not a number, such as "abc", is reported as an invalid value. With min 1 and
	 * max 5, "0" and "6" are out of range, while "1" and "5" pass.
	 */
	public void validate(Object fieldValue) throws InvalidParameterValueException {
		String val = (String)fieldValue;
		int count = 0;
		try{
			count = Integer.parseInt(val);
			if(count<this.minValue||count>this.maxValue){
				throw new InvalidParameterValueException(": Count value out of range. It should be within "+ this.minValue +" and "+this.maxValue);
			}
		}catch (NumberFormatException e){
			throw new InvalidParameterValueException(": Invalid value ["+ fieldValue + "] set.");
		}
	}

	public Object getClonedObject() throws CloningException {
		SequenceOf object = new SequenceOf();
		object.maxValue = this.maxValue;
		object.minValue = this.minValue;
		// The template DataUnit reference is shared, not cloned, so every copy builds its elements
		// from the same template.
		object.referenceDU = referenceDU;
		object.sequenceOfType = sequenceOfType;
		return object;		
	}

	protected byte[] doEncode() throws EncodingException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		for (DataUnit subDU : duList) {			
			try {
				os.write(subDU.encode());
			} catch (IOException e) {
				// Only the stream's IOException is wrapped; element encoding errors pass through
				// unchanged.
				throw new EncodingException(e);
			}			
		}
		return os.toByteArray();
	}

	public byte getUniversalIdentifier() {
		return 48;		
	}

}
