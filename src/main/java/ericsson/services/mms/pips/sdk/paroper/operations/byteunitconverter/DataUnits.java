/*
 * Maps the ten supported unit names to their size in bits, for use as conversion factors.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.byteunitconverter;

public class DataUnits {
    
    public static final String BITS   = "bits";
    public static final String KBITS  = "Kbits";
    public static final String MBITS  = "Mbits";
    public static final String GBITS  = "Gbits";
    public static final String TBITS  = "Tbits";
    
    public static final String BYTES  = "bytes";
    public static final String KBYTES = "Kbytes";
    public static final String MBYTES = "Mbytes";
    public static final String GBYTES = "Gbytes";
    public static final String TBYTES = "Tbytes";
   
    
    /**
     * Number of entries searched; it matches the length of both arrays below.
     */
    private static short FACTORS     = 10;
    
    /**
     * Bits per unit, in the same order as S_FACTORS: the bit units step up by 1024, and each byte
     * unit is eight times the matching bit unit, so Kbytes is 8192.
     */
    private static long[] L_FACTORS   = { 1, 
                                          1024, 
                                          1024 * 1024, 
                                          1024 * 1024 * 1024, 
                                          1024L * 1024L * 1024L * 1024L,
                                          8,
                                          8 * 1024,
                                          8 * 1024 * 1024,
                                          8L * 1024L * 1024L * 1024L,
                                          8L * 1024L * 1024L * 1024L * 1024L
                                        };
    /**
     * The index of each name selects its factor in L_FACTORS.
     */
    private static String[] S_FACTORS = { BITS, KBITS, MBITS, GBITS, TBITS,
                                          BYTES, KBYTES, MBYTES, GBYTES, TBYTES                                
                                        };

    
    /**
     * Matches names case-insensitively, so "MBYTES" returns 8388608. A null or unknown name
     * matches nothing and throws UnsupportedUnitException naming it.
     */
    public static final long getFactorFor( String unit ) throws UnsupportedUnitException
    {
        for (int i = 0; i < FACTORS; i++)
        {
            if( S_FACTORS[ i ].equalsIgnoreCase( unit ))
                return( L_FACTORS[ i ] );
        }
        
        throw new UnsupportedUnitException( "Unit " + unit + " is not supported." );
    }
    
}
