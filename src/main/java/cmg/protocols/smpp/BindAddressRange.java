/*
 * Extends the SMPP library's address range with a regular-expression test: the range string is
 * compiled as a Pattern, and an address is checked against it.
 */
package cmg.protocols.smpp;

import com.logica.smpp.pdu.AddressRange;
import com.logica.smpp.pdu.WrongLengthOfStringException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindAddressRange extends AddressRange {
    
    private Pattern addressRangePattern;
    
    public BindAddressRange(String addressRange) throws WrongLengthOfStringException {
        super(addressRange);
        addressRangePattern = Pattern.compile(this.getAddressRange());
    }
    
    public BindAddressRange(byte ton, byte npi, String addressRange) throws WrongLengthOfStringException {
        // The pattern stays null on this path, and isAddressInAddressRange compiles it on first
        // use.
        super(ton, npi, addressRange);
    }
    
    public boolean isAddressInAddressRange(String address) {
        // the ton/npi constructor leaves the pattern uncompiled
        if (addressRangePattern == null) {
            addressRangePattern = Pattern.compile(this.getAddressRange());
        }
        Matcher addressMatcher = addressRangePattern.matcher(address);
        // find() succeeds if any part of the address matches. For example, the range "123" accepts
        // "0012345"; anchoring the range with ^ and $ makes it match only the whole address.
        return addressMatcher.find();
    }
}
