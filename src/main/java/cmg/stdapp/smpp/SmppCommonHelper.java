/*
 * Maps the display labels offered for numbering plan indicator (NPI) and type of number (TON) to
 * their numeric codes. Each label must match exactly and case-sensitively, and any unmatched label
 * returns -1. A null argument throws NullPointerException because equals is called on it.
 */
package cmg.stdapp.smpp;

/**
 * This class maps NPI and TON display strings to their numeric values.
 */
public class SmppCommonHelper {

    /**
     * Only the full label matches: "1 - ISDN (E163/E164)" returns 1, while "1 - ISDN" or "1"
     * returns -1.
     */
    public static int getNpi(String npi) {
        if (npi.equals("1 - ISDN (E163/E164)")) {
            return 1;
        } else if (npi.equals("10 - ERMES")) {
            return 10;
        } else if (npi.equals("14 - Internet (IP)")) {
            return 14;
        } else if (npi.equals("6 - Land Mobile (E.212)")) {
            return 6;
        } else if (npi.equals("8 - National")) {
            return 8;
        } else if (npi.equals("9 - Private")) {
            return 9;
        } else if (npi.equals("4 - Telex (F.69)")) {
            return 4;
        } else if (npi.equals("3 - Data (X.121)")) {
            return 3;
        } else if (npi.equals("0 - Unknown")) {
            return 0;
        }
        return -1;
    }

    /**
     * The type-of-number labels work the same way: "5 - Alphanumeric" returns 5, and a trailing
     * space gives -1.
     */
    public static int getTon(String ton) {
        if (ton.equals("1 - International")) {
            return 1;
        } else if (ton.equals("2 - National")) {
            return 2;
        } else if (ton.equals("6 - Abbreviated")) {
            return 6;
        } else if (ton.equals("5 - Alphanumeric")) {
            return 5;
        } else if (ton.equals("3 - Network Specific")) {
            return 3;
        } else if (ton.equals("4 - Subscriber number")) {
            return 4;
        } else if (ton.equals("0 - Unknown")) {
            return 0;
        }
        // -1 cannot be told apart from a label that is simply unknown, so callers must check for
        // it before using the result as a code.
        return -1;
    }

}
