package cmg.protocols.radius;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class provides an iterator interface for RadiusPacketAttr object values
 * of type Group
 *
 */
public class GroupAttributeIterator implements Enumeration<RadiusPacketAttr> {

    private ByteArrayInputStream in;

    /**
     * This is the constructor for the GroupAttributeIterator.
     * 
     * @param value
     */
    public GroupAttributeIterator(byte[] value) {
        in = new ByteArrayInputStream(value);
    }

    /**
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements() {
        return (in.available() > 0);
    }

    /**
     * @see java.util.Enumeration#nextElement()
     */
    public RadiusPacketAttr nextElement() throws NoSuchElementException {
        RadiusPacketAttr attr = null;
        try {
            attr = RadiusPacketAttr.read(in);
        } catch (IOException e) {
            throw new NoSuchElementException();
        }
        return attr;
    }

}
