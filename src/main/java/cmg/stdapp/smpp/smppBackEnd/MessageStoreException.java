package cmg.stdapp.smpp.smppBackEnd;

/**
 * A message could not be handed to the SMSC; the result code and description go into the map
 * event as SmppResultCode and SmppResultDesc.
 */
public class MessageStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    private final short resultCode;

    public MessageStoreException(short resultCode, String resultDesc) {
        super(resultDesc);
        this.resultCode = resultCode;
    }

    public short getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return getMessage();
    }
}
