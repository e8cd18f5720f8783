package ericsson.services.mms.common.pips.result;

import ericsson.services.mms.common.rate.interfaces.RateResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The RateResultImpl is used by invocing clients that request an upfront rating of a product. The RateResultImpl
 * is very similar to the PipsResultImpl. This class contains the status, description and units fields; these
 * fields are transient and are written by custom serialization as version number, status, and length-prefixed
 * description and units.
 *
 *
 */
public class RateResultImpl implements RateResult, Serializable {

    private static final long serialVersionUID = -3958842194786208903L;

    /**
     * Written as the first int of every stream, and readObject accepts only version 2. Although
     * not transient, it is not serialized as a field, because writeObject writes everything
     * itself.
     */
    private int VERSION_NUMBER = 2;

    /**
     * Transient: these fields travel only through writeObject and readObject. The defaults, 900
     * and "Not set", hold until a constructor or setter replaces them.
     */
    private transient int status = 900;
    private transient String description = "Not set";
    private transient String units;

    /**
     * Creates a new RateResultImpl object.
     *
     *
     */
    public RateResultImpl() {
    // empty
    }

    /**
     * Creates a new RateResultImpl object.
     *
     * @param status
     *            Status code for the response.
     * @param description
     *            Description for the response.
     *
     *
     */
    public RateResultImpl(final int status, final String description) {
        this.status = status;
        this.description = description;
    }

    /**
     * Creates a new RateResultImpl object.
     *
     * @param status
     *            Status code for the response.
     * @param description
     *            Description for the response.
     * @param units
     *            Units for the requested service
     *
     *
     */
    public RateResultImpl(final int status, final String description, final String units) {
        this(status, description);
        this.units = units;
    }

    /**
     * Sets the units for the requested service
     *
     * @param units
     *
     *
     */
    @Override
    public void setUnits(final String units) {
        this.units = units;
    }

    /**
     * Gets the units for the requested service
     *
     * @return units for the requested service
     *
     *
     */
    @Override
    public String getUnits() {
        return units;
    }

    /**
     * Set the status of the RateResult.
     *
     * @param status
     *            the status
     *
     *
     */
    @Override
    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * Set response description
     *
     * @param description
     *            response description
     *
     *
     */
    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Get the status of the RateResult.
     *
     * @return status
     *
     *
     */
    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Get response description
     *
     * @return response description
     *
     *
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns true if object is a RateResult with equal status, units and description
     *
     * @param object
     *            the object to compare with
     * @return true or false
     *
     *
     */
    @Override
    public boolean equals(final Object object) {
        // Accepts any RateResult implementation, comparing status, units and description through
        // its getters; null fails the instanceof test.
        if (object instanceof RateResult) {
            final RateResult myRateResultImpl = (RateResult) object;
            return ((status == myRateResultImpl.getStatus())
                    && ((null == units) && (null == myRateResultImpl.getUnits()) || (null != units)
                    && units.equals(myRateResultImpl.getUnits())) && ((description == null)
                    && (myRateResultImpl.getDescription() == null) || (null != description)
                    && description.equals(myRateResultImpl.getDescription())));
        }
        return false;
    }

    /**
     * Returns a hash value for this object
     *
     * @return hash value
     *
     *
     */
    @Override
    public int hashCode() {
        // Built from the string forms, so equal fields give equal hashes; status 5 with null
        // description and units hashes "5nullnull".
        return (status + description + units).hashCode();
    }

    /**
     * Layout: int version, int status, then description and units, each as an int byte count and
     * the bytes in the platform default charset. A count of zero stands for null, so an empty
     * string reads back as null.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Write version number
        out.writeInt(VERSION_NUMBER);

        // Write Status
        out.writeInt(status);

        // Write Description
        if (null != description) {
            final byte[] byteArray = description.getBytes();
            final int size = byteArray.length;
            out.writeInt(size);
            out.write(byteArray);
        } else {
            // Write null-object
            out.writeInt(0);
        }

        // Write Units
        if (null != units) {
            final byte[] byteArray = units.getBytes();
            final int size = byteArray.length;
            out.writeInt(size);
            out.write(byteArray);
        } else {
            // Write null-object
            out.writeInt(0);
        }

        out.flush();
    }

    private void readObject(final ObjectInputStream in) throws IOException {
        int version;
        int counter = 0;

        try {
            // The remaining stream length is not known in advance; missing data ends in EOFException.
            counter = Integer.MAX_VALUE;
        } catch (final Exception hum) {
            throw new IOException("PipsResultImpl: No ObjectInputStream available, Incompatible RateResult versions? : "
                    + hum);
        }

        // The version int is read first; a stream too short for it ends in EOFException.
        if (4 < counter) {
            version = in.readInt();
            counter -= 4; // 4 bytes read for int version
        } else {
            System.out.println("RateResultImpl: Less than 4 bytes available for read. Incompatible versions of RateResultImpl?");
            throw new IOException(
                    "RateResultImpl: Less than 4 bytes available for read. Incompatible versions of RateResultImpl?");
        }

        // Only version 2 is read; any other version number ends deserialization with an
        // IOException.
        switch (version) {
        // Version 2: status, description and units
        case 2:
            counter = readVersion2(in, counter);
            VERSION_NUMBER = version;
            break;
        default:
            System.out.println("Incompatible version of RateResult (probably version 1) : " + version);
            throw new IOException("Incompatible version of RateResult (probably version 1) : " + version);
        }
    }

    private int readVersion2(final ObjectInputStream in, int count) throws IOException {
        // Eight bytes are needed: the status int and the description length int.
        if (count < 8) {
            throw new IOException("RateResultImpl: ReadVersion1, InputStream corrupt.");
        }
        // Status and description
        status = in.readInt();
        count -= 4; // 4 bytes read for int status

        int length = in.readInt();
        count -= 4; // 4 bytes read for int length
        // Rejects a negative length or one longer than the bytes still counted as available.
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

        count -= length;

        // Read Units
        if (count < 4) {
            throw new IOException("RateResultImpl: ReadVersion2, InputStream corrupt. Units is not available.");
        }

        length = in.readInt();
        // Reset so the units do not include the description bytes held in the reused buffer.
        tmp.reset();
        count -= 4;
        checkLength(length, count);

        if (0 != length) {
            for (int i = 0; i < length; i++) {
                tmp.write(in.readUnsignedByte());
            }
            units = tmp.toString();
        } else {
            units = null;
        }

        // Remaining byte count after units; readObject stores it but reads nothing more.
        return count - length;
    }

    private static void checkLength(final int length, final int count) throws IOException {
        if (length < 0 || length > count) {
            throw new IOException("RateResultImpl: InputStream corrupt. Invalid length " + length);
        }
    }

}
