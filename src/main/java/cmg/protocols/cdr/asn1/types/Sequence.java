/*
 * Models an ASN.1 SEQUENCE as an ordered list of child DataUnits, added through setField or
 * replaceFields. populateValues looks in the MapEvent for the unit's name plus "_present". When
 * that key exists, it marks the sequence populated and has every child take the parent's sequence
 * number and read its own parameters. Encoding concatenates the children's encodings in list
 * order.
 */
package cmg.protocols.cdr.asn1.types;

import cmg.protocols.cdr.cloner.CloningException;
import cmg.protocols.cdr.asn1.exception.EncodingException;
import cmg.protocols.cdr.asn1.exception.InvalidParameterValueException;
import cmg.protocols.cdr.asn1.exception.ParameterNotSetException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.DataUnit;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Sequence extends AbstractASN1DataType {

	private List<DataUnit> duList = new ArrayList<DataUnit>();
	/**
	 * Presence marker suffix; SequenceOf adds the same "_present" key for each element it creates,
	 * so those element sequences pass this check.
	 */
	private final static String REQUIRED_SUFFIX = "_"+"present";


	public String getASN1Name() {
		return "SEQUENCE";
	}

	public int getUniversalTagNumber() {
		return 16;
	}

	public boolean canForecastIdentifier() {
		return true;
	}

	public boolean isPrimitive() {
		return false;
	}

	public void populateValues(MapEvent mapEvent,DataUnit du) throws ParameterNotSetException, InvalidParameterValueException {

		if(mapEvent.containsKey(du.getName()+REQUIRED_SUFFIX)){
			isValuePopulated = true;
			for (DataUnit subDU : duList) {
				// Each child looks up its parameters under the same sequence number as its parent.
				subDU.setSequenceNo(du.getSequenceNo());
				subDU.populateValues(mapEvent);
			}
		}else if (!du.isOptional()){
			throw new ParameterNotSetException(": Manadatory parameter not set");
		}		
	}

	public void validate(Object fieldValue) {		
	}


	public Object getClonedObject() throws CloningException {
		Sequence object = new Sequence();
		// The child list comes from ASN1ParserHelper.cloneArrayList; the populated state is not
		// carried over to the copy.
		object.duList = ASN1ParserHelper.cloneArrayList(this.duList);
		return object;
	}

	/**
	 * Returns only the concatenated encodings of the sub fields, or an empty array when the sequence is not populated.
	 */
	public byte[] encode() throws EncodingException{				
		return this.doEncode();
	}

	protected byte[] doEncode() throws EncodingException {		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if(isValuePopulated == true){
			for (DataUnit subDU : duList) {			
				try {
					// A child's EncodingException passes straight up; only the stream's
					// IOException is wrapped.
					os.write(subDU.encode());
				} catch (IOException e) {
					throw new EncodingException(e);
				}			
			}
			return os.toByteArray();		
		}
		return new byte[0];
	}

	public List<DataUnit> getFields() {
		return duList;
	}

	public void setField(DataUnit du) {
		duList.add(du);
	}

	public void replaceFields(List<DataUnit> duList) {
		// Takes a new list holding the given elements, so later additions to or removals from the
		// caller's list don't reach this sequence.
		this.duList=new ArrayList<DataUnit>(duList);		
	}

	public byte getUniversalIdentifier() {
		return 48;
	}
}
