package cmg.protocols.radius;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

public class RadiusPacket {

    public static final int PACKET_MAX_LENGTH = 4096;
    public static final int CODE_ACCESS_REQUEST = 1;
    public static final int CODE_ACCESS_ACCEPT = 2;
    public static final int CODE_ACCESS_REJECT = 3;
    public static final int CODE_ACCOUNTING_REQUEST = 4;
    public static final int CODE_ACCOUNTING_RESPONSE = 5;
    public static final int CODE_ACCESS_CHALLENGE = 11;


    private String secret="";
    private boolean isSecretSet=false;
    private byte[] requestAuthenticator;

    private final static int AUTHENTICATOR_LENGTH = 16;
    private final static byte[] ZERO_AUTHENTICATOR = new byte[AUTHENTICATOR_LENGTH];
    private final static int AUTHENTICATOR_OFFSET = 4;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteArrayOutputStream stdAttrBuffer;
    private ByteArrayOutputStream vendorAttrBuffer;

    private static final int HEADER_LENGTH = 20;

    private byte[] data;
    private int code = -1;
    private int id;
    private byte[] authenticator;

    private MessageDigest md;

    public void addAttribute(RadiusPacketAttr attribute) throws IOException {
        if (attribute.getVendorId() != 0) {
            attribute.writeVendorTo(vendorAttrBuffer, attribute.getVendorId());
        } else {
            attribute.writeTo(stdAttrBuffer);
        }
    }

    protected RadiusPacket(int code, int id, byte[] authenticator, MessageDigest md) {
        this.md = md;

        stdAttrBuffer = new ByteArrayOutputStream();
        vendorAttrBuffer = new ByteArrayOutputStream();

        this.code = code;
        this.id = id;
        this.authenticator = authenticator;
    }

    /**
     * Creates an empty base packet.
     * @param code    the radius packet code of this packet
     * @param id        the identifier
     * @param md        the message digest to use calculate request authenticators
     */
    public RadiusPacket(int code, int id, MessageDigest md) {
        this(code, id, null, md);

        // the first authenticator must be an actual random 16 byte sequence, no MD5
        if (code == CODE_ACCESS_REQUEST) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(AUTHENTICATOR_LENGTH);
            for (int i=0; i<AUTHENTICATOR_LENGTH; i++) {
                buffer.write(RANDOM.nextInt(256));
            }
            authenticator = buffer.toByteArray();
        }
    }

    /**
     * Creates a server response packet.
     * @param code    the radius packet code of this packet
     * @param id      the identifier
     * @param requestAuthenticator the authenticator of the request packet
     * @param secret the secret before hashing
     * @param md the message digest to use calculate request authenticators
     */
    public RadiusPacket(int code, int id, byte[] requestAuthenticator, String secret, MessageDigest md) {
        this(code, id, null, md);
        setSecret(secret);
        this.requestAuthenticator=requestAuthenticator;
    }

    /**
     * Creates a server response to the existing packet.
     * @param code    the radius packet code of this packet
     * @param request the request packet
     * @param secret    the secret before hashing
     * @param md the message digest to use calculate request authenticators
     */
    public RadiusPacket(int code, RadiusPacket request,String secret, MessageDigest md) {
        this(code, request.getId(), request.getAuthenticator(),secret, md);
    }

    public RadiusPacket(byte[] data) throws InvalidPacketException {
        this(data,null);
    }

    public RadiusPacket(byte[] data, Logger myLogger) throws InvalidPacketException {
        int data_length = 0;
        try {
            DataInputStream headerIn = new DataInputStream(new ByteArrayInputStream(data));

            this.code = headerIn.readByte();
            this.id = headerIn.read();

            // 2 bytes: packet length
            data_length = headerIn.readUnsignedShort();
            if (data_length < HEADER_LENGTH) {
                throw new InvalidPacketException("Length indicated in header is - " + data_length);
            }
            this.data = new byte[data_length];
            System.arraycopy(data, 0, this.data, 0, data_length);

            // 16 bytes: authenticator
            this.authenticator = new byte[AUTHENTICATOR_LENGTH];
            headerIn.read(this.authenticator);   

        } catch (IOException e) {
        	throw new InvalidPacketException(e);
		} catch (ArrayIndexOutOfBoundsException ae) {
			StringBuffer message = new StringBuffer();
			message.append("Exception is --").append(ae).append(ae.getMessage());
			message.append("\n Length indicated in header is - ").append(data_length);
			data_length = data.length;
			message.append("\n Length of actual data coming through request is --").append(data_length);
			String messageToBeThrown = new String(message);
			
			message.append("\nData is --\n");
			for(int i = 0; i< data_length; i++) 
				message.append(' ').append(data[i]);
			
			if(null!=myLogger)
				myLogger.severe(new String(message));
			
			message = null;
			throw new InvalidPacketException(messageToBeThrown);
		}
    }

    /**
     * Returns the byte representation of this packet.
     * @return data byte array
     * @throws IOException
     */
    public byte[] getData() throws IOException {
        if (data == null) {
            int length = HEADER_LENGTH+stdAttrBuffer.size();
            if (vendorAttrBuffer.size() > 0) {
                length += vendorAttrBuffer.size();
            }

            ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
            DataOutputStream headerOut = new DataOutputStream(headerBuffer);

            // 1 byte: packet code
            headerOut.writeByte(code);

            // 1 byte: packet identifier
            headerOut.writeByte(id);

            // 2 bytes: packet length
            headerOut.writeShort(length);

            // 16 bytes: authenticator
            if (authenticator == null) {
                if (requestAuthenticator == null){
                    headerOut.write(ZERO_AUTHENTICATOR);
                } else {
                    headerOut.write(requestAuthenticator);
                }
            } else {
                headerOut.write(authenticator);
            }

            // attribute payload
            stdAttrBuffer.writeTo(headerOut);
            if (vendorAttrBuffer.size()>0) {
                vendorAttrBuffer.writeTo(headerOut);
            }

            data = headerBuffer.toByteArray();

            // if authenticator is null then the MD5 hash over the packet and the secret must be filled into the
            // authenticator field
            if (authenticator == null) {
                byte[] secretBytes = secret.getBytes();
                headerOut.write(secretBytes);
                synchronized (md) {
                    md.update(headerBuffer.toByteArray());
                    authenticator = md.digest();
                }
                System.arraycopy(authenticator, 0, data, AUTHENTICATOR_OFFSET, AUTHENTICATOR_LENGTH);
            }
        }

        return data;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public byte[] getAuthenticator() {
        return authenticator;
    }

    public String getSecret(){
        return secret;
    }

    public void setSecret(String secret){
        if (isSecretSet) {
            return;
        }
        isSecretSet=true;
        this.secret=secret;
    }

    public boolean validateRequestAuthenticator(MessageDigest messageDigest){
        // Authenticator (16 octets) must be the hash of code | id | length | 16 zero octets | attributes | secret
        byte[] secretBytes = secret.getBytes();

        byte[] inputBytes = new byte[data.length + secretBytes.length]; //16 bytes for the cleared auth field is added as well, that's why not minus the 16 auth from the length

        System.arraycopy(data, 0, inputBytes, 0, AUTHENTICATOR_OFFSET); // copy 1 b code, 1 b id, 2 b length

        System.arraycopy(ZERO_AUTHENTICATOR, 0, inputBytes, AUTHENTICATOR_OFFSET, AUTHENTICATOR_LENGTH);

        System.arraycopy(data, HEADER_LENGTH, inputBytes, HEADER_LENGTH, data.length-HEADER_LENGTH);

        System.arraycopy(secretBytes, 0, inputBytes, data.length, secretBytes.length);

        byte[] calculatedRequestAuth;

        synchronized (messageDigest) {
            messageDigest.update(inputBytes);
            calculatedRequestAuth = messageDigest.digest();
        }


        for (int i = 0; i < AUTHENTICATOR_LENGTH ; i++) {
            if (calculatedRequestAuth[i] != authenticator[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean validateResponseAuthenticator(MessageDigest messageDigest, byte[] requestAuthenticator){
        // Authenticator (16 octets) must be the hash of code | id | length | request authenticator | attributes | secret
        byte[] secretBytes = secret.getBytes();

        byte[] inputBytes = new byte[data.length + secretBytes.length]; //16 bytes for the cleared auth field is added as well, that's why not minus the 16 auth from the length

        System.arraycopy(data, 0, inputBytes, 0, AUTHENTICATOR_OFFSET); // copy 1 b code, 1 b id, 2 b length

        System.arraycopy(requestAuthenticator, 0, inputBytes, AUTHENTICATOR_OFFSET, requestAuthenticator.length);

        System.arraycopy(data, HEADER_LENGTH, inputBytes, HEADER_LENGTH, data.length-HEADER_LENGTH);

        System.arraycopy(secretBytes, 0, inputBytes, data.length, secretBytes.length);

        byte[] calculatedRequestAuth;

        synchronized (messageDigest) {
            messageDigest.update(inputBytes);
            calculatedRequestAuth = messageDigest.digest();
        }


        for (int i = 0; i < AUTHENTICATOR_LENGTH ; i++) {
            if (calculatedRequestAuth[i] != authenticator[i]) {
                return false;
            }
        }
        return true;
    }

    public void prepareRequestAuthenticator(MessageDigest messageDigest) throws IOException {
        // Authenticator (16 octets) is the hash of code | id | length | 16 zero octets | attributes | secret
        byte[] secretBytes = secret.getBytes();

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        DataOutputStream outBuffer = new DataOutputStream( byteArray );

        // 1 byte: packet code
        outBuffer.writeByte(this.getCode());

        // 1 byte: packet identifier
        outBuffer.writeByte(this.getId());

        if (vendorAttrBuffer.size() > 0) {
            outBuffer.writeShort(HEADER_LENGTH + stdAttrBuffer.size() + vendorAttrBuffer.size());
        } else {
            outBuffer.writeShort(HEADER_LENGTH + stdAttrBuffer.size());
        }

        outBuffer.write(ZERO_AUTHENTICATOR);   // actual auth is NULL now

        stdAttrBuffer.writeTo(outBuffer);

        if (vendorAttrBuffer.size() > 0) {
            vendorAttrBuffer.writeTo(outBuffer);
        }

        data = byteArray.toByteArray();                        // packet data fields

        outBuffer.write(secretBytes);                          // append secret to the end

        byte[] inputBytes = byteArray.toByteArray();

        byte[] calculatedRequestAuth;

        synchronized (messageDigest) {
            messageDigest.update(inputBytes);
            calculatedRequestAuth = messageDigest.digest();
        }

        authenticator=calculatedRequestAuth;

        System.arraycopy(authenticator, 0, data, AUTHENTICATOR_OFFSET, AUTHENTICATOR_LENGTH);

    }

    public void prepareResponseAuthenticator(MessageDigest messageDigest, byte[] requestAuthenticator) throws IOException {
        // Authenticator (16 octets) is the hash of code | id | length | request authenticator | attributes | secret
        byte[] secretBytes = secret.getBytes();

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        DataOutputStream outBuffer = new DataOutputStream( byteArray );

        // 1 byte: packet code
        outBuffer.writeByte(this.getCode());

        // 1 byte: packet identifier
        outBuffer.writeByte(this.getId());

        int request_auth_length = requestAuthenticator.length;

        if (vendorAttrBuffer.size() > 0) {
            outBuffer.writeShort(AUTHENTICATOR_OFFSET + request_auth_length + stdAttrBuffer.size() + vendorAttrBuffer.size());
        } else {
            outBuffer.writeShort(AUTHENTICATOR_OFFSET + request_auth_length + stdAttrBuffer.size());
        }

        outBuffer.write(requestAuthenticator);   // request authenticator in place of the response authenticator

        stdAttrBuffer.writeTo(outBuffer);

        if (vendorAttrBuffer.size() > 0) {
            vendorAttrBuffer.writeTo(outBuffer);
        }

        data = byteArray.toByteArray();                        // packet data fields

        outBuffer.write(secretBytes);                          // append secret to the end

        byte[] inputBytes = byteArray.toByteArray();

        byte[] calculatedRequestAuth;

        synchronized (messageDigest) {
            messageDigest.update(inputBytes);
            calculatedRequestAuth = messageDigest.digest();
        }

        authenticator=calculatedRequestAuth;

        System.arraycopy(authenticator, 0, data, AUTHENTICATOR_OFFSET, AUTHENTICATOR_LENGTH);

    }

    public Enumeration<RadiusPacketAttr> getAttributes() throws InvalidPacketException {
        try {
            return new AttributeIterator(this.getData(), HEADER_LENGTH, false);
        } catch (IOException e) {
            throw new InvalidPacketException(e);
        }
    }

    public class AttributeIterator implements Enumeration<RadiusPacketAttr> {
        private ByteArrayInputStream in;
        private Enumeration<RadiusPacketAttr> vendor;
        private boolean vendorSpecific = false;
        private int vendorId = 0;

        protected AttributeIterator(byte[] attrData, int offset, boolean vendorSpecific) {
            this.vendorSpecific = vendorSpecific;
            if (vendorSpecific) {
                vendorId = (int) RadiusPacketAttr.toLong(attrData);
            }

            // vendor specific data starts with the 4 byte vendor id
            int attrOffset = 0;
            if (vendorSpecific)
                attrOffset = 4;

            in = new ByteArrayInputStream(attrData, offset+attrOffset, attrData.length-offset-attrOffset);
        }

        /**
         * @see java.util.Enumeration#hasMoreElements()
         */
        public boolean hasMoreElements() {
            if (vendor != null && vendor.hasMoreElements()) {
                return true;
            } else {
                return (in.available()>0);
            }
        }

        /**
         * @see java.util.Enumeration#nextElement()
         */
        public RadiusPacketAttr nextElement() throws NoSuchElementException {
            // check for next element from vendor attribute enumeration (needed because of recursive enumerations)
            if (vendor != null && vendor.hasMoreElements()) {
                return vendor.nextElement();
            }

            RadiusPacketAttr attr = null;
            boolean alreadyVendorSpecific = false;
            try {
                if (vendorSpecific) {
                    alreadyVendorSpecific = true;
                    attr = RadiusPacketAttr.read(in, vendorId);
                } else {
                    attr = RadiusPacketAttr.read(in);
                }
            } catch (IOException e) {
                throw new NoSuchElementException();
            }

            // if the next attribute is a vendor specific wrapper (type 26) then skip it and return the contained attrs
            if (!alreadyVendorSpecific && attr != null && attr.getType() == 26) {
                vendor = new AttributeIterator(attr.getValue(), 0, true);
                if (vendor.hasMoreElements())
                    return vendor.nextElement();
            }

            return attr;
        }

    }
}
