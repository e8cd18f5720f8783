/*
 * Picks a decoder for a received datagram from the second byte of its version field. Versions 1, 5
 * and 7 get a NetflowMsg. Version 9 gets a NetflowV9Packet only when the collector's config shows
 * both the license flag and the version9 switch on. Any other version returns null. One shared
 * instance is created lazily.
 */
package cmg.stdapp.netflow;

import java.util.logging.Logger;

public class NetflowMessageFactory {

    static final byte VERSION_OFFSET = 0;
    static final byte VERSION_LENGTH = 2;

    /**
     * volatile keeps the double-checked locking in getInstance from handing another thread a
     * partly built instance.
     */
    private volatile static NetflowMessageFactory factory = null;

    public static NetflowMessageFactory getInstance() {

        if (factory == null) {
            synchronized (NetflowMessageFactory.class) {
                if (factory == null) {
                    factory = new NetflowMessageFactory();
                }
            }
        }

        return factory;
    }

    private NetflowMessageFactory() {
    }

    public AbstractNetFlowPacket getMessage(NetflowRemoteData msg,
            NetflowCollector netflowCollector, Logger logger) throws Exception {
        AbstractNetFlowPacket dispatch = null;

        byte[] msgData = msg.getMsg();

        // Only byte 1 is read, so bytes 0x00 0x09 give 9. Because Java bytes are signed, a value
        // above 127 reads as negative and falls to default; an array shorter than 2 throws.
        int versionNb = msgData[1];
        switch (versionNb) {
        case 1: // NetFlow
        case 5: // NetFlow
        case 7: // NetFlow
            dispatch = new NetflowMsg(msg, netflowCollector);
            break;
        case 9: // NetFlow V9, only when licensed and enabled

            dispatch = netflowCollector.getConfig().isNetflowV9LicenseAvailable
                    && netflowCollector.getConfig().version9
                            .getBooleanValue() ? new NetflowV9Packet(msg,
                    netflowCollector, logger) : null;
            break;
        default:

            break;
        }
        // A null result means the datagram is not handled, so callers must check for it.
        return dispatch;

    }

}
