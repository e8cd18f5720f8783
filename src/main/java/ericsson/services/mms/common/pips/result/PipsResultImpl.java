package ericsson.services.mms.common.pips.result;

import ericsson.services.mms.common.pips.interfaces.PipsResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The PipsResultImpl is used by PIPS implementations in their return messages
 * to the caller of PIPS. The PipsResultImpl class is very similar to the
 * RateResultImpl class. The PipsResultImpl additionally contains the
 * CDRText/Balance/priceUnits and the subsequent request parameters.
 *
 *
 */
public class PipsResultImpl implements PipsResult, Serializable {

	static final long serialVersionUID = 4515571134302853024L;

	/**
	 * Written first by writeObject. readObject accepts versions 1 and 2, so streams from version 1
	 * writers still load.
	 */
	private static final int VERSION_NUMBER = 2;
	/**
	 * Marker written before the parameter list. The reader loads the list only when it reads this
	 * exact string back, so changing it makes earlier streams lose their list.
	 */
	private static String ARRAYLIST_NAME = "sp";

	/**
	 * These fields are transient, and neither custom method calls defaultWriteObject or
	 * defaultReadObject. All state, including the list below, therefore travels only in the layout
	 * that writeObject writes.
	 */
	private transient int status = 900;
	private transient String description = "Not set";
	private transient String CDRText = null;
	private transient String balance = null;
	private transient String priceunits = null;
	private ArrayList arraylist_moduleParameters = null;

	/**
	 * Creates a new PipsResultImpl object.
	 */
	public PipsResultImpl() {
		// empty
	}

	/**
	 * Creates a new PipsResultImpl object.
	 * 
	 * @param status
	 *            Status code for the response.
	 * @param description
	 *            Description for the response.
	 */
	public PipsResultImpl(final int status, final String description) {
		this.status = status;
		this.description = description;
	}

	/**
	 * Creates a new PipsResultImpl object.
	 * 
	 * @param status
	 *            Status code for the response.
	 * @param description
	 *            Description for the response.
	 * @param CDRText
	 *            CDR text
	 */
	public PipsResultImpl(final int status, final String description,
			final String CDRText) {
		this(status, description);
		this.CDRText = CDRText;
	}

	/**
	 * Creates a new PipsResultImpl object.
	 * 
	 * @param status
	 *            Status code for the response.
	 * @param description
	 *            Description for the response.
	 * @param CDRText
	 *            CDR text
	 * @param balance
	 *            Balance
	 */
	public PipsResultImpl(final int status, final String description,
			final String CDRText, final String balance) {
		this(status, description, CDRText);
		this.balance = balance;
	}

	/**
	 * Creates a new PipsResultImpl object.
	 * 
	 * @param status
	 *            Status code for the response.
	 * @param description
	 *            Description for the response.
	 * @param CDRText
	 *            CDR text
	 * @param balance
	 *            Balance
	 * @param priceUnits
	 *            Price units
	 */
	public PipsResultImpl(final int status, final String description,
			final String CDRText, final String balance, final String priceUnits) {
		this(status, description, CDRText, balance);
		priceunits = priceUnits;
	}

	/**
	 * @param balance_in
	 */
	@Override
	public void setBalance(final String balance_in) {
		balance = balance_in;
	}

	@Override
	public String getBalance() {
		return balance;
	}

	/**
	 * @param CDRText_in
	 */
	@Override
	public void setCDRText(final String CDRText_in) {
		CDRText = CDRText_in;
	}

	/**
	 * @return the CDR text
	 */
	@Override
	public String getCDRText() {
		return CDRText;
	}

	/**
	 * Gets price for the requested service
	 * 
	 * @return price for the requested service
	 */
	@Override
	public String getPrice() {
		return priceunits;
	}

	/**
	 * Sets the price for the requested service
	 * 
	 * @param priceUnits_in
	 */
	@Override
	public void setPrice(final String priceUnits_in) {
		priceunits = priceUnits_in;
	}

	/**
	 * Set the status code of the response.
	 *
	 * @param status_in
	 *            the status
	 */
	@Override
	public void setStatus(final int status_in) {
		status = status_in;
	}

	/**
	 * Set response description
	 *
	 * @param description_in
	 *            response description
	 */
	@Override
	public void setDescription(final String description_in) {
		description = description_in;
	}

	/**
	 * Get the status code of the response.
	 *
	 * @return status
	 */
	@Override
	public int getStatus() {
		return status;
	}

	/**
	 * Get response description
	 *
	 * @return response description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * This method allows PIPS implementations to return parameters that the caller can
	 * use to make a subsequent charging request.
	 *
	 * @return An <Code>ArrayList</Code> describing the subsequent charging request that should be made by the caller, as supplied by
	 *         the PIPS implementation. Could be null if no subsequent request should be made.
	 */
	@Override
	public ArrayList getSubsequentRequestParameters() {
		return arraylist_moduleParameters;
	}

	/**
	 * This method allows PIPS implementations to return parameters that the caller can
	 * use to make a subsequent charging request.
	 *
	 * @param object
	 *            An object describing the  subsequent charging request that should be made by the caller.
	 */
	@Override
	public void addSubsequentRequestParameter(final Object object) {
		// Created on the first add, so getSubsequentRequestParameters returns null until a
		// parameter has been added.
		if (arraylist_moduleParameters == null) {
			arraylist_moduleParameters = new ArrayList();
		}
		arraylist_moduleParameters.add(object);
	}

	/**
	 * Returns true if object is a PipsResultImpl with equal fields
	 *
	 * @param object
	 *            the object to compare with
	 *
	 * @return true or false
	 */
	@Override
	public boolean equals(final Object object) {

		// Subclass instances pass this test; the other side's fields are compared through its
		// getters.
		if ((null == object) || !(object instanceof PipsResultImpl)) {
			return false;
		}

		final PipsResultImpl resultToCompare = (PipsResultImpl) object;

		// Equal if status, description, CDRText, balance, parameters and price are equal
		return (status == resultToCompare.getStatus())
				&& ((description == null) && (resultToCompare.getDescription() == null) || ((null != description) && description
				.equals(resultToCompare.getDescription())))
				&& ((CDRText == null) && (resultToCompare.getCDRText() == null) || ((null != CDRText) && CDRText
						.equals(resultToCompare.getCDRText())))
						&& ((balance == null) && (resultToCompare.getBalance() == null) || ((null != balance) && balance
								.equals(resultToCompare.getBalance())))
								&& ((arraylist_moduleParameters == null)
										&& resultToCompare.getSubsequentRequestParameters() == null || ((null != arraylist_moduleParameters) && arraylist_moduleParameters
										.equals(resultToCompare.getSubsequentRequestParameters())))
										&& ((priceunits == null) && (resultToCompare.getPrice() == null) || ((null != priceunits) && priceunits
												.equals(resultToCompare.getPrice())));
	}

	/**
	 * Returns a hash value for this object
	 *
	 * @return hash value
	 */
	@Override
	public int hashCode() {
		// Concatenates the string forms, so equal fields give equal hashes. For example, status 0
		// with everything else null hashes "0nullnullnullnullnull".
		return (status + description + CDRText + balance + priceunits + arraylist_moduleParameters)
				.hashCode();
	}

	private void writeObject(final ObjectOutputStream out) throws IOException {
		// Layout: int version, then int status. Description, CDRText, balance and priceunits each
		// follow as an int byte count and that many bytes, then a marker string and optionally the
		// list. A zero count stands for null, so an empty string reads back as null; "abc" goes
		// out as count 3 and 3 bytes.
		out.writeInt(VERSION_NUMBER);

		out.writeInt(status);

		// Write Description
		if (null != description) {
			// getBytes and the reader's toString both use the platform default charset, so writer
			// and reader must share it for non-ASCII text.
			final byte[] byteArray = description.getBytes();
			final int size = byteArray.length;
			out.writeInt(size);
			out.write(byteArray);
		} else {
			out.writeInt(0);
		}

		// Write CDRText
		if (null != CDRText) {
			final byte[] byteArray = CDRText.getBytes();
			final int size = byteArray.length;
			out.writeInt(size);
			out.write(byteArray);
		} else {
			out.writeInt(0);
		}

		// Write Balance
		if (null != balance) {
			final byte[] byteArray = balance.getBytes();
			final int size = byteArray.length;
			out.writeInt(size);
			out.write(byteArray);
		} else {
			out.writeInt(0);
		}

		// Write PriceUnits
		if (null != priceunits) {
			final byte[] byteArray = priceunits.getBytes();
			final int size = byteArray.length;
			out.writeInt(size);
			out.write(byteArray);
		} else {
			out.writeInt(0);
		}

		// Write the ModuleParameters ArrayList
		if (null != arraylist_moduleParameters) {
			out.writeObject(ARRAYLIST_NAME);
			out.writeObject(arraylist_moduleParameters);
		} else {
			// Any marker other than ARRAYLIST_NAME tells the reader there is no list.
			out.writeObject("NA");
		}

		out.flush();
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		int version;
		int counter = 0;

		try {
			// The remaining stream length is not known in advance; missing data ends in EOFException.
			counter = Integer.MAX_VALUE;
		} catch (final Exception hum) {
			throw new IOException("PipsResultImpl: No ObjectInputStream available, Incompatible PipsResult versions? : " + hum);
		}

		// The version int is read first; a stream too short for it ends in EOFException.
		if (4 < counter) {
			version = in.readInt();
			counter -= 4; // 4 bytes read for int version
		} else {
			System.out.println("PipsResultImpl: Less than 4 bytes available for read. Incompatible versions of PipsResultImpl?");
			throw new IOException("PipsResultImpl: Less than 4 bytes available for read. Incompatible versions of PipsResultImpl?");
		}

		// Version 1 carries only status and description; the version 2 fields are reset to null.
		switch (version) {
		// Version 1: status, description
		case 1:
			counter = readVersion1(in, counter);
			defaultVersion2Attrs();
			break;
			// Version 2: added CDRText, Balance, PriceUnits and ModuleParameters Arraylist
		case 2:
			counter = readVersion2(in, counter);
			break;
		default:
			System.out.println("Unknown version of PipsResult (probably version 1");
			throw new IOException("Unknown version of PipsResult (probably version 1");
		}

	}

	private int readVersion1(final ObjectInputStream in, int count) throws IOException {
		// Eight bytes are needed: the status int and the description length int.
		if (count < 8) {
			throw new IOException("PipsResultImpl: ReadVersion1, InputStream corrupt.");
		}
		// PipsResult members
		status = in.readInt();
		count -= 4; // 4 bytes read for int status

		int length = in.readInt();
		count -= 4; // 4 bytes read for int length
		// Rejects a negative length, or one longer than the remaining count, before any byte is
		// read; with count 6 a length of 10 fails.
		checkLength(length, count);

		final ByteArrayOutputStream tmp = new ByteArrayOutputStream();

		if (0 != length) {
			for (int i = 0; i < length; i++) {
				tmp.write(in.readUnsignedByte());
			}
			description = tmp.toString();
		} else {
			description = null;
		}

		// Returns the bytes left after status, length and description; readVersion2 continues from
		// this count.
		return count - length;
	}

	private void defaultVersion2Attrs() {
		balance = null;
		CDRText = null;
		priceunits = null;
		arraylist_moduleParameters = null;
	}

	private static void checkLength(final int length, final int count) throws IOException {
		if (length < 0 || length > count) {
			throw new IOException("PipsResultImpl: InputStream corrupt. Invalid length " + length);
		}
	}

	private int readVersion2(final ObjectInputStream in, int count) throws IOException, ClassNotFoundException {
		// Status and description
		count = readVersion1(in, count);

		// Read CDRText
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		if (count < 4) {
			throw new IOException("PipsResultImpl: ReadVersion2, InputStream corrupt. CDRText is not available.");
		}

		int length = in.readInt();
		tmp.reset();
		count -= 4;
		checkLength(length, count);

		if (0 != length) {
			for (int i = 0; i < length; i++) {
				tmp.write(in.readUnsignedByte());
			}
			CDRText = tmp.toString();
		} else {
			CDRText = null;
		}

		count -= length;

		// Read Balance
		if (count < 4) {
			throw new IOException("PipsResultImpl: ReadVersion2, InputStream corrupt. Balance is not available.");
		}

		length = in.readInt();
		// Reset so the balance does not include the CDRText bytes still held in the reused buffer.
		tmp.reset();
		count -= 4;
		checkLength(length, count);

		if (0 != length) {
			for (int i = 0; i < length; i++) {
				tmp.write(in.readUnsignedByte());
			}
			balance = tmp.toString();
		} else {
			balance = null;
		}

		count -= length;

		// Read PriceUnits
		if (count < 4) {
			throw new IOException("PipsResultImpl: ReadVersion2, InputStream corrupt. Price is not available.");
		}

		length = in.readInt();
		tmp.reset();
		count -= 4;
		checkLength(length, count);

		if (0 != length) {
			for (int i = 0; i < length; i++) {
				tmp.write(in.readUnsignedByte());
			}
			priceunits = tmp.toString();
		} else {
			priceunits = null;
		}

		count -= length;

		// Read ModuleParameters
		if (count < 0) {
			throw new IOException("PipsResultImpl: ReadVersion2, ArrayListKey corrupt. ArrayList is not available.");
		}

		// The marker and the list are read as objects; a marker other than ARRAYLIST_NAME, such as
		// "NA", leaves the list null.
		final String modulArrayListName = (String) in.readObject();

		if (!modulArrayListName.equals(ARRAYLIST_NAME)) {
			arraylist_moduleParameters = null;
		} else {
			arraylist_moduleParameters = (ArrayList) in.readObject();
		}

		// After the list the running count no longer applies, so the stream's own available count
		// is returned.
		return in.available();
	}

}
