package cmg.stdapp.distributor.worker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.HeaderDetailsProfile;

/**
 * Header Creator.
 * 
 * This is used to initialize CDR header octets
 * for all available CDR format
 * 
 */
public class CDRHeaderCreator {
	private HeaderDetailsProfile detailsProfile;
	private String dataRecordFormat;
	/**
	 * Header layout: bytes 0-1 hold the record length, byte 2 the release and version, byte 3 the
	 * format and TS number, and byte 4, for REL10 and REL11 only, the release's own id.
	 * appendCDRHeader reuses this one array on every call.
	 */
	private byte[] cDRHeader;


	/**
	 * This constructor accepts 
	 * <ul>
	 * 	<li>{@link HeaderDetailsProfile}: used for configuration management</li>
	 *  <li>{@link String}: dataRecordFormat used for CDR format</li>
	 * </ul>
	 * 
	 * @param headerDetailsProfile
	 * @param dataRecordFor
	 */
	public CDRHeaderCreator(final HeaderDetailsProfile headerDetailsProfile, String dataRecordFor) {
		this.detailsProfile = headerDetailsProfile;
		this.dataRecordFormat = dataRecordFor;
		initializeHeaderDetails();
	}

	/**
	 * This is used to initialize CDR header octets
	 * 
	 * <ul>
	 * 	<li>If Releases are "REL10","REL11", then initialize CDR header octets with 5 byte array</li>
	 * 	<li>Otherwise initialize CDR header octets with 4 byte array</li>
	 * </ul>
	 * CDR header octets may change with Releases
	 */
	private void initializeHeaderDetails(){
		final String releaseIdentifier = this.detailsProfile.releaseIdentifier.getValueAsString();

		final boolean isReleaseExtensionRequired = releaseIdentifier.equals(HeaderDetailsProfile.ReleaseIdentifierEnum.REL10.name())
				|| releaseIdentifier.equals(HeaderDetailsProfile.ReleaseIdentifierEnum.REL11.name());		
		if (isReleaseExtensionRequired){
			this.cDRHeader = new byte[5];		
			// For REL10 and REL11 the third octet carries the fixed release value 7, so this fifth
			// octet is where the actual release id is kept.
			this.cDRHeader[4] = createFifthOctet(releaseIdentifier);
		}
		else{
			this.cDRHeader = new byte[4];
		}
		// Bytes 0 and 1 stay zero here; appendCDRHeader fills them with the length of each record.
		this.cDRHeader[2] = createThirdOctet();
		this.cDRHeader[3] = createFourthOctet();
	}

	/**
	 * This is used to convert releaseIdentifierExtension into EnumIdentifier
	 * 
	 * @param releaseIdentifierExtension
	 * 
	 * @return EnumIdentifier
	 */
	private byte createFifthOctet(final String releaseIdentifierExtension){
		return (byte) HeaderDetailsProfile.ReleaseIdentifierEnum.valueOf(releaseIdentifierExtension).getId();
	}

	/**
	 * This is used to create the Fourth octet for CDR Header
	 * 
	 * @return Fourth byte of CDR Header boundaries
	 */
	private byte createFourthOctet(){
		final byte dataRecordFormatByte = (byte) HeaderDetailsProfile.DataRecordFormatEnum.valueOf(this.dataRecordFormat).getId();
		final String tsNumberValue = this.detailsProfile.tsNumberList.getValueAsString();
		final byte tsNumber = (byte) HeaderDetailsProfile.TSNumber.valueOf(tsNumberValue).getId();
		// The format id goes in the top three bits and the TS number in the low five, e.g. format
		// 1 and TS 2 give 0x22. The values are ORed without masking, so the TS number must fit in
		// five bits.
		byte thirdOctet =  (byte) (dataRecordFormatByte << 5 | tsNumber);
		return thirdOctet;
	}

	/**
	 * This is used to create the Third octet for CDR Header
	 * 
	 * @return Third byte of CDR Header boundaries
	 */
	private byte createThirdOctet(){
		final String releaseIdentifierValue = this.detailsProfile.releaseIdentifier.getValueAsString();
		final byte releaseIdentifier;
		if (HeaderDetailsProfile.ReleaseIdentifierEnum.REL10.name().equals(releaseIdentifierValue) || HeaderDetailsProfile.ReleaseIdentifierEnum.REL11.name().equals(releaseIdentifierValue) ){
			// Release Identifier should be 7 for REL10 and REL11, otherwise the release's own id is used
			releaseIdentifier = 7;
		}
		else{
			releaseIdentifier = (byte) HeaderDetailsProfile.ReleaseIdentifierEnum.valueOf(releaseIdentifierValue).getId();
		}		
		final byte versionIdentifier = (byte) this.detailsProfile.versionIdentifier.getValue().intValue();
		// The release goes in the top three bits and the version in the low five, e.g. release 7
		// and version 2 give 0xE2. The version must fit in five bits.
		byte secondOctet = (byte) (releaseIdentifier << 5 | versionIdentifier);
		return secondOctet;
	}

	/**
	 * This is used to append CDR Header with encoded data
	 * along with data record length.
	 * 
	 * @param encodedData
	 * @return the CDR header followed by the encoded data
	 */
	public byte[] appendCDRHeader(byte[] encodedData){
		final int cdrLength = encodedData.length;
		// The length is written big-endian in two bytes, e.g. 300 gives 0x01, 0x2C. Only the low
		// 16 bits are kept. The shared header array is changed here, so calls on one instance must
		// not overlap.
		this.cDRHeader[1] = (byte) (cdrLength & 0xFF);
		this.cDRHeader[0] = (byte) ((cdrLength >> 8) & 0xFF);		

		// append CDR header with encoded Data
		byte[] encodedDataWithHeader = new byte[this.cDRHeader.length + encodedData.length];
		System.arraycopy(this.cDRHeader, 0, encodedDataWithHeader, 0, this.cDRHeader.length);
		System.arraycopy(encodedData, 0, encodedDataWithHeader, this.cDRHeader.length, encodedData.length);	
		return encodedDataWithHeader;
	}	
}
