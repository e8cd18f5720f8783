package cmg.protocols.dutp.coders;

/**
 * Byte stream supports appending data, data indexing 
 * and getting current stream position.
 * 
 */
public class ByteArray 
{

  private byte[] myBytes;
  /**
   * Capacity of myBytes, not the number of bytes written. position() gives the written count.
   */
  private int myLength = 100;
  private int myPosition = 0;
  
  public ByteArray() 
  {
    myBytes = new byte[100];
  } // instance
  
  /**
   * Only bytes before the current position are copied. Anything beyond it, for example after
   * back(), is lost.
   */
  private void enlarge(int theAmount) 
  {
    byte[] aBackup = myBytes;
    myLength += theAmount;
    myBytes = new byte[myLength];
    for ( int i = 0; i < myPosition; i++ )
    {
      myBytes[i] = aBackup[i];
    }
  } // enlarge
  
  /**
   * Appends given bytes into byte array.
   */
  public void append(byte[] theValue, int theLength) 
  {
    // check whether there is enough space 
    // for new bytes
    if ( myPosition + theLength > myLength )
    {
      // it is not enough space, therefore 
      // enlarge is needed
      enlarge(theLength);
    }
    
    // theValue must hold at least theLength bytes.
    for ( int i = myPosition; i < myPosition+theLength; i++ )
    {
      myBytes[i] = theValue[i-myPosition];
    }
    myPosition += theLength;
  } // append
  
  /**
   * Appending one byte at a time. Array is enlarged 
   * if needed.
   */
  public void append(byte theValue) 
  {
    // check whether there is enough space 
    // for new byte
    if ( myPosition + 1 > myLength )
    {
      // it is not enough space, therefore 
      // enlarge is needed
      enlarge(100);
    }
    myBytes[myPosition++] = theValue;		
  } // append
  
  /**
   * Return current position pointer.
   */
  public int position() 
  {
    return myPosition;
  } // position
  
  /**
   * Returns the byte array length.
   */
  public int length() 
  {
    // This is the capacity. Only the first position() bytes are written data.
    return myLength;
  } // length
  
  /**
   * Returns a byte array
   */
  public byte[] bytes() 
  {
    // Returns the internal array itself, trailing unused capacity included. A later enlarge
    // replaces it, so an earlier reference goes stale.
    return myBytes;
  } // bytes
  
  /**
   * Clear byte array (= position pointer is set to 0).
   */
  public void clear() 
  {
    // Contents and capacity are kept. Later appends overwrite from index 0.
    myPosition = 0;
  } // clear   
  
  /**
   * Returns a value of byte stream in current 
   * position pointer.
   */
  public byte get() 
  {
    return myBytes[myPosition++];
  } // get
  
  /**
   * Returns a value of byte stream in current 
   * position pointer as an unsigned integer.
   */
  public int getInt() 
  {
    byte aByte = myBytes[myPosition++];
    int anInteger = 0;
    
    if ( (aByte&0x80) == 0x80 )
    {
      anInteger += 0x80;
    }
    aByte = (byte)(aByte&0x7F);
    anInteger = anInteger|aByte;
    
    return anInteger;
  } // getInt
  
  /**
   * returns int, but first bit of first byte is 
   * used for negative integers. Previous method does
   * not work with negative values.
   */
  public int getIntFirstByte() 
  {
    byte aByte = myBytes[myPosition++];
    int anInteger = 0;
    anInteger = aByte&0x7F;
    if ( (aByte&0x80) == 0x80 )
    {
      anInteger -= 0x80;
    }
    return anInteger;
  } // getIntFirstByte
  
  public byte[] get(int theLength) 
  {
    byte[] anArray = new byte[theLength];
    for ( int i=0; i<theLength; i++ )
    {
      anArray[i] = myBytes[i+myPosition];
    }
    myPosition += theLength;
    return anArray;
  } // get
    
  
  /**
   * Sets position pointer to given position,
   */
  public void back(int thePosition) 
  {
    myPosition = thePosition;
  } // back
  
} // class
