/*
 * Abstract UTF8StringNode subtype whose only code is a constructor passing every argument straight
 * through.
 */
package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

abstract class AsciiStringNode extends UTF8StringNode {
    
    public AsciiStringNode(String name, int avpCode, int vendorId, boolean mFlag, Logger aLogger) {
        super(name, avpCode, vendorId, mFlag, aLogger);
    }
    
}   // class AsciiStringNode
