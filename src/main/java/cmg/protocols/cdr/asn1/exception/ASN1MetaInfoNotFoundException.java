/*
 * Checked exception for an ASN.1 type description that cannot be resolved;
 * ASN1ParserHelper.getASN1MetaInfo catches it from the factory and rethrows it wrapped in a
 * ParserException.
 */
package cmg.protocols.cdr.asn1.exception;

public class ASN1MetaInfoNotFoundException extends Exception {

    public ASN1MetaInfoNotFoundException() {

    }

    public ASN1MetaInfoNotFoundException(Exception e) {
        super(e);
    }

    public ASN1MetaInfoNotFoundException(String message) {
        super(message);
    }

}
