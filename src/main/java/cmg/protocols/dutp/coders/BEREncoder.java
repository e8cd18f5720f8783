package cmg.protocols.dutp.coders;

import cmg.protocols.dutp.dataunit.DataUnit;

/**
 * DUT-encoder using BER rules (see X.690). Uses a byte stream to write
 * encoded data.
 * 
 */

public class BEREncoder 
{

  /**
   * Debug output is compiled out while this is false, so printM never prints.
   */
  private static final boolean DEBUG_ENABLED = false;

  /**
   * When true, OCTET STRING values are encoded as IA5String.
   */
  private static final boolean OCTET_AS_IA5STRING = true;

  /**
   * Holds the leading identifier octet plus up to five tag octets.
   */
  private byte[] myIdentifierBuffer;

  /**
   * Holds up to five length octets: a 0x8n prefix and up to four length bytes.
   */
  private byte[] myLengthBuffer;

  /**
   * Sized to hold a full identifier and a full length together.
   */
  private byte[] myHeaderBuffer;

  /**
   * Indentation of debug prints, grows with the nesting depth.
   */
  private int myMargin = 0;

  /**
   * Instanses of encoder, identifier buffer, length buffer and
   * header buffer.
   * 
   */
  public BEREncoder()
  {
    myIdentifierBuffer = new byte[6];
    myLengthBuffer = new byte[6];
    myHeaderBuffer = new byte[12];
  } // Constructor

  /**
   * Adds a paramater of type sequence into to byte buffer.
   * 
   * @param theTag A tag identifying the parameter.
   * @param theOStream Byte buffer for the encoded parameter.
   * @param theClass Defines in which class sequence is encoded.
   * @return The amount of encoded bytes.
   */
  private int sequence(int theTag, ByteArray theOStream, int theClass) 
  {
    // Type 1 makes the header constructed with indefinite length (0x80). The caller must write the
    // two end-of-contents zero bytes after the children.
    int aLength = encodeHeader( theClass, 1, theTag, 0 );
  	theOStream.append(myHeaderBuffer, aLength);
    return aLength;
  } // sequence

  /** 
   * Adds a parameter of type set to buffer. Set is always
   * constructed type with indefinite length. If the tag is 0,
   * universal class and tag 17 are used, otherwise application
   * class with the given tag.
   * 
   * @param theTag A tag that identifies a parameter.
   * @param theOStream Byte buffer for the encoded parameter.
   * @return The amount of encoded bytes.
   */
  private int set(int theTag, ByteArray theOStream) 
  {
    int aLength = 0;
    if (theTag == 0)
    {
      // Tag 0 gives universal SET, header bytes 0x31 0x80.
      aLength = encodeHeader( 0, 1, 17, 0 );
    }
    else
    {
      // Any other tag gives application class, constructed, for example tag 5 gives 0x65 0x80.
      aLength = encodeHeader( 1, 1, theTag, 0 );
    }
    theOStream.append(myHeaderBuffer, aLength);
    return aLength;
  } // set

  /**
   * Adds a paramater of type integer into to buffer.
   * 
   * @param theValue An integer to be encoded.
   * @param theOStream Byte buffer for the encoded parameter.
   * @param theTag A tag identifying the parameter. 
   * @param theClass Defines in which class integer is encoded.
   * @return The amount of encoded bytes.
   */
  private int integer( int theValue, ByteArray theOStream, int theTag, int theClass )
  {
    // The content is always four bytes, whatever the magnitude. For example, universal 5 encodes
    // as 02 04 00 00 00 05.
    int aLength = encodeHeader( theClass, 0, theTag, 4 );
  	theOStream.append(myHeaderBuffer, aLength);
    theOStream.append( (byte)((theValue & 0xFF000000) >>> 24) );
    theOStream.append( (byte)((theValue & 0x00FF0000) >>> 16) );
    theOStream.append( (byte)((theValue & 0x0000FF00) >>> 8) );
    theOStream.append( (byte)(theValue & 0x000000FF) );
    return aLength + 4;
  } // integer

  /**
   * Adds a paramater of type boolean into to buffer.
   *
   * @param theValue Value of boolean type parameter.
   * @param theOStream Byte buffer for the encoded parameter.
   * @param theTag A tag of boolean parameter.
   * @param theClass A class identifier for parameter.
   * @return The amount of encoded bytes.
   */
  private int bool(boolean theValue, ByteArray theOStream, int theTag, int theClass)
  {
    int aLength = encodeHeader( theClass, 0, theTag, 1 );
    theOStream.append(myHeaderBuffer, aLength);
    if (theValue == true)
    {
      theOStream.append( (byte)0xFF );
    }
    else
    {
      theOStream.append( (byte)0x00 );
    }
    return aLength + 1;
  } // bool

  /**
   * Adds a parameter of type string into to byte stream.
   * Amount of encoded bytes is calculated as a string length.
   * 
   * @param theValue A value of a parameter.
   * @param theOStream Byte stream of the parameter.
   * @param theTag A tag of the parameter.
   * @param theClass A class of the parameter
   * @return The Amount of encoded bytes.
   */
  private int ia5String(String theValue, ByteArray theOStream, int theTag, int theClass)
  {
    // Header length and copied byte count both use the character count, so the value must encode
    // one byte per character in the default charset. A null value throws.
    int aLength = encodeHeader( theClass, 0, theTag, theValue.length() );
  	theOStream.append(myHeaderBuffer, aLength);
    theOStream.append(theValue.getBytes(), theValue.length());
    return aLength + theValue.length();
  } // ia5String

  /**
   * Adds a parameter of type octet string into to buffer.
   * The value is encoded as IA5String.
   *
   * @param theValue A value of the parameter.
   * @param theOStream Byte stream of the parameter.
   * @param theTag A tag of the parameter.
   * @param theClass A class of the parameter.
   * @return The Amount of encoded bytes.
   */
  private int octetString(String theValue, ByteArray theOStream, int theTag, int theClass)
  {
    int aResult = 0;
    // With the constant set to true, this branch is never taken and the value goes through
    // ia5String.
    if (OCTET_AS_IA5STRING == false)
    {
      // Include padding bits (1 byte) as part of value.
  	  int aLength = encodeHeader( theClass, 0, theTag, theValue.length()+1 );
  	  theOStream.append(myHeaderBuffer, aLength);
      theOStream.append( (byte)0x00 );
      byte[] aBytes = strhex2byte(theValue);
      theOStream.append(aBytes, aBytes.length);
      aResult = aLength + 1 + theValue.length();
      printM( "OCTETSTRING " + theValue);
    }
    else
    {
      // Encode Octet as IA5String
      aResult = ia5String(theValue, theOStream, theTag, theClass);
    }
    return aResult;
  } // octetString

  /**
   * Adds a parameter of type enumerated into to buffer.
   * Encoding of enumerated is simply to add one byte value
   * of the enumerated value to the buffer. 
   * @param theValue The enumerated value.
   * @param theOStream Byte stream of the parameter.
   * @param theTag A tag of the parameter.
   * @param theClass A class of the parameter.
   * @return The Amount of encoded bytes.
   */
  private int enumerated(int theValue, ByteArray theOStream, int theTag, int theClass)
  {
    int aLength = encodeHeader( theClass, 0, theTag, 1 );
  	theOStream.append(myHeaderBuffer, aLength);
    // The cast keeps only the low 8 bits, so values outside -128..255 wrap.
    theOStream.append( (byte)theValue );
    return aLength + 1;
  } // enumerated

  /**
   * Ecodes DU header in BER-format.
   * Headers consist of:
   * - Identifier octets
   * - Length octets
   * @param theClass Class of header.
   * @param theType Construction type of header.
   * @param theTag Tag of header.
   * @param theLength Length of the contents.
   * @return  Amount of bytes of encoded header.
   */
  private int encodeHeader( int theClass, int theType, int theTag, int theLength )
  {
    // encodeClass, encodePC, encodeTag and encodeIndefiniteLength OR bits into the buffers. Each
    // used byte is zeroed after copying, or bits from this header would leak into the next one.
    int aIdentifierLength = encodeIdentifier( theClass, theType, theTag );
    for( int i = 0; i < aIdentifierLength; i++ )
    {
      myHeaderBuffer[i] = myIdentifierBuffer[i];
      myIdentifierBuffer[i] = (byte)0;
    }

    int aLengthLength = encodeLength( theLength, theType );
    for( int i = 0; i < aLengthLength; i++ )
    {
      myHeaderBuffer[i+aIdentifierLength] = myLengthBuffer[i];
      myLengthBuffer[i] = (byte)0;
    }

    return aIdentifierLength + aLengthLength;
  } // encodeHeader

  private int encodeIdentifier(int theClass, int thePCType, int theTag )
  {
    // encode Class
    encodeClass( theClass );
    encodePC( thePCType );
    return encodeTag( theTag );
  } // encodeIdentifier

  private int encodeLength( int theLength, int thePCType )
  {
    int aResult = 0;
    if ( thePCType == 0 )
    {
      aResult = encodeDefiniteLength( theLength );
    }
    else
    {
      aResult = encodeIndefiniteLength();
    }
    return aResult;
  } // encodeLength

  private void encodeClass(int theClass)
  {
    // Class occupies bits 8-7. For example, class 2 (context) gives 0x80.
    myIdentifierBuffer[0] = (byte)(myIdentifierBuffer[0] | (64*theClass) );
  } // encodeClass

  private void encodePC(int thePCType)
  {
    // Constructed sets bit 6 (0x20).
    myIdentifierBuffer[0] = (byte)(myIdentifierBuffer[0] | (32*thePCType) );
  } // encodePC

  private int encodeTag(int theTag)
  {
    int aResult = 0;
    // Tags 0..30 fit in the low five bits of the leading octet. 31 marks the long form.
    if ( theTag < 31 )
    {
      myIdentifierBuffer[0] = (byte)(myIdentifierBuffer[0] | (theTag) );
      aResult = 1;
    }
    else
    {
      myIdentifierBuffer[0] = (byte)(myIdentifierBuffer[0] | 31);
      // Base-128 digits, most significant first. Every byte except the last carries the 0x80
      // continuation bit.
      byte[] aTagData = new byte[5];
      aTagData[4] = (byte)(theTag & 127);
      aTagData[3] = (byte)((theTag >>> 7) & 127);
      aTagData[3] = (byte)(aTagData[3] | 128);
      aTagData[2] = (byte)((theTag >>> 14) & 127);
      aTagData[2] = (byte)(aTagData[2] | 128);
      aTagData[1] = (byte)((theTag >>> 21) & 127);
      aTagData[1] = (byte)(aTagData[1] | 128);
      aTagData[0] = (byte)((theTag >>> 28) & 15);
      aTagData[0] = (byte)(aTagData[0] | 128);

      int aStartPosition = 0;
      // Skips leading zero digits. Since theTag is at least 31, some digit is nonzero, so the scan
      // stops within the array.
      while( ((int)aTagData[aStartPosition] & 127) == 0 )
      {
        aStartPosition++;
      }

      int aPosition = 0;
      while ( aStartPosition+aPosition < 5 )
      {
        // copy remaining bytes with leading zeros excluded
        myIdentifierBuffer[1+aPosition] = aTagData[aStartPosition+aPosition];
        aPosition++;
      }
      // For example, tag 200 gives 0x1F|class, 0x81, 0x48, so the result is 3.
      aResult = aPosition+1;
    }
    return aResult;
  } // encodeTag

  private int encodeIndefiniteLength()
  {
    myLengthBuffer[0] = (byte)(myLengthBuffer[0] | 128);
    return 1;
  } // encodeIndefiniteLength

  private int encodeDefiniteLength( int theLength )
  {
    int aSize = 0;
    // Long form: 0x80 plus the count of following length bytes. For example, 300 gives 0x82 0x01
    // 0x2C.
    if ( theLength >= 128 )
    {
      if ( theLength/0xFFFFFF > 0 )
      {
        myLengthBuffer[0] = (byte)0x84;
        myLengthBuffer[1] = (byte)((theLength & 0xFF000000) >>> 24);
        myLengthBuffer[2] = (byte)((theLength & 0x00FF0000) >>> 16);
        myLengthBuffer[3] = (byte)((theLength & 0x0000FF00) >>> 8);
        myLengthBuffer[4] = (byte)(theLength & 0x000000FF);
        aSize = 5;
      }
      else if ( theLength/0xFFFF > 0 )
      {
        myLengthBuffer[0] = (byte)0x83;
        myLengthBuffer[1] = (byte)((theLength & 0x00FF0000) >>> 16);
        myLengthBuffer[2] = (byte)((theLength & 0x0000FF00) >>> 8);
        myLengthBuffer[3] = (byte)(theLength & 0x000000FF);
        aSize = 4;
      }
      else if ( theLength/0xFF > 0 )
      {
        myLengthBuffer[0] = (byte)0x82;
        myLengthBuffer[1] = (byte)((theLength & 0x0000FF00) >>> 8);
        myLengthBuffer[2] = (byte)(theLength & 0x000000FF);
        aSize = 3;
      }
      else
      {
        myLengthBuffer[0] = (byte)0x81;
        myLengthBuffer[1] = (byte)(theLength & 0x000000FF );
        aSize = 2;
      }
    }
    else
    {
      // short form: the length fits in one byte
      myLengthBuffer[0] = (byte)theLength;
      aSize = 1;
    }
    return aSize;
  } // encodeDefiniteLength

  /**
   * Encodes DU and its children (if any).
   * @param theDU The DU to be encoded.
   * @param theOStream Byte buffer for the encoded parameter.
   * @return Amount of encoded bytes.
   */
  public int encodeDU(DataUnit theDU, ByteArray theOStream)
  {
    int aLength = 0;
    // Balanced by the decrement at the end, so debug indentation follows recursion depth.
    myMargin += 3;
    if ( theDU.isDefined() )
    {
      int aAppTag = -1;
      // Universal units use their own type number as tag. Application and context units use
      // appTag.
      switch( theDU.tagType() )
      {
        case DataUnit.TT_UNIVERSAL:
          aAppTag = theDU.tagNo();
          break;
        case DataUnit.TT_APPLICATION:
          aAppTag = theDU.appTag();
          break;
        case DataUnit.TT_CONTSPEC:
          aAppTag = theDU.appTag();
          break;
      }
      switch( theDU.tagNo() )
      {
        case -9: // CHOICE
          {
            printM("[-9] CHOICE " + theDU.name() + "='" + theDU.asString() + "'");
            // A CHOICE writes no header of its own. If no alternative is defined, nothing is
            // written.
            if ( theDU.size() > 0 )
            {
              // only the first defined alternative is encoded
              for( int i = 0; i < theDU.size(); i++ )
              {
                DataUnit aDU = theDU.getChild(i);
                if ( aDU.isDefined() )
                {
                  aLength += encodeDU( aDU, theOStream );
                  break;
                }
              }
            }
          }
          break;
        case 2:  // INTEGER
          aLength += integer( DataUnit.strtoi(theDU.asString()), theOStream,
            aAppTag, theDU.tagType() );
          printM("[2] INTEGER " + theDU.name() + "='" + theDU.asString() + "'");
          break;
        case 1:  // BOOLEAN
          boolean aBoolean = true;
          // Only the exact string "0" is false. Anything else, including an empty string, encodes
          // as true (0xFF).
          if ( theDU.asString().compareTo("0") == 0 )
          {
            aBoolean = false;
          }
          aLength += bool( aBoolean, theOStream, aAppTag, theDU.tagType() );
          printM("[1] BOOLEAN " + theDU.name() + "='" + theDU.asString() + "'");
          break;
        case 10:  // ENUMERATED
          // The numeric value comes from enumValue, not asString.
          int aIntegerValue = DataUnit.strtoi( theDU.enumValue() );
          aLength += enumerated( aIntegerValue, theOStream, aAppTag, theDU.tagType() );
          printM("[10] ENUMERATED " + theDU.name() + "='" + theDU.asString() + "'");
          break;
        case 5: // NULL
          // NULL is written as a universal IA5String (tag 22) carrying the unit's string value.
          aLength += ia5String( theDU.asString(), theOStream, 22, 0 );
          break;
        case 16: // SEQUENCE
          {
            aLength += sequence( aAppTag, theOStream, theDU.tagType() );
            printM("[16] SEQUENCE " + theDU.name() + "='" + theDU.asString() + "'");
            if ( theDU.size() > 0 )
            {
              for( int i = 0; i < theDU.size(); i++ )
              {
                aLength += encodeDU( theDU.getChild(i), theOStream );
              }
            }
            // End-of-contents octets close the indefinite-length header written by sequence.
            theOStream.append( (byte)0 );
            theOStream.append( (byte)0 );
            aLength += 2;
          }
          break;
        case 17: // SET
          {
            // Context-tagged sets take the same path as context-tagged sequences. Universal and
            // application sets go through set, which picks the class from appTag alone.
            switch( theDU.tagType() )
            {
              case DataUnit.TT_UNIVERSAL:
              case DataUnit.TT_APPLICATION:
                aLength += set( theDU.appTag(), theOStream );
                break;
              case DataUnit.TT_CONTSPEC:
                aLength += sequence( theDU.appTag(), theOStream, theDU.tagType() );
                break;
            }
            printM("[17] SET " + theDU.name() + "='" + theDU.asString() + "'");
            if ( theDU.size() > 0 )
            {
              for( int i = 0; i < theDU.size(); i++ )
              {
                aLength += encodeDU( theDU.getChild(i), theOStream );
              }
            }
            // End-of-contents octets close the indefinite-length header.
            theOStream.append( (byte)0 );
            theOStream.append( (byte)0 );
            aLength += 2;
          }
          break;
        case 4: // OCTET STRING
        // These unit numbers share the OCTET STRING encoding.
        case 1004: // Service Identification Number
        case 1005: // Segmentation Transaction Identifier
          {
            aLength += octetString( theDU.asString(), theOStream, aAppTag, theDU.tagType() );
            printM("[4] OCTET STRING " + theDU.name() + "='" + theDU.asString() + "'");
          }
          break;
        case 22: // IA5 String
          {
            aLength += ia5String( theDU.asString(), theOStream, aAppTag, theDU.tagType() );
            printM("[22] IA5STRING " + theDU.name() + ",'" + theDU.asString() + "'");
          }
          break;
        default:
          // Unknown type numbers write nothing and add 0.
          break;
      }
    }
    myMargin -= 3;
    return aLength;
  } // encodeDU

  private byte[] strhex2byte( String theHexString )
  {
    String aHexCode = "0123456789ABCDEF";
    // Digits must be uppercase, since lowercase digits are not found in aHexCode. An odd trailing
    // character is ignored. For example, "1A" gives 26.
    int aLength = theHexString.length()/2;
    byte aByteString[] = new byte[aLength];
    for( int i = 0; i < aLength; i++ )
    {
      byte hiNib = (byte)aHexCode.indexOf( theHexString.substring(i*2, i*2+1) );
      byte loNib = (byte)aHexCode.indexOf( theHexString.substring(i*2+1, i*2+2) );
      aByteString[i] = (byte)((hiNib*16)+loNib);
    }
    return aByteString;
  }

  private void printM( String theString )
  {
    if ( DEBUG_ENABLED == true )
    {
      String aMargin = "";
      for ( int i = 0; i < myMargin; i++)
      {
        aMargin += "-";
      }
      System.out.println( aMargin + "> " + theString);
    }
  } // printM

} // BEREncoder
