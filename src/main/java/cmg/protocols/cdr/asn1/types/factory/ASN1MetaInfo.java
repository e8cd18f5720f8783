package cmg.protocols.cdr.asn1.types.factory;

import cmg.protocols.cdr.asn1.types.AbstractASN1DataType;
import cmg.protocols.cdr.asn1.types.parser.DataTypeParser;

/**
 * The data type instance and the parser that ASN1MetaInfoFactory finds for an ASN.1 type text.
 */
public class ASN1MetaInfo {

	private AbstractASN1DataType dataType;
	private DataTypeParser dataTypeParser;

	public AbstractASN1DataType getDataType() {
		return dataType;
	}

	public void setDataType(AbstractASN1DataType dataType) {
		this.dataType = dataType;
	}

	public DataTypeParser getDataTypeParser() {
		return dataTypeParser;
	}

	public void setDataTypeParser(DataTypeParser dataTypeParser) {
		this.dataTypeParser = dataTypeParser;
	}
}
