/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.SmppObject;

/** Base of the parts of a PDU that are encoded as bytes. */
public abstract class ByteData extends SmppObject {
}
