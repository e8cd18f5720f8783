/*
 * Decodes BER-encoded octets into a tree of DataUnit objects that already describes the expected
 * fields, filling values in place and pruning fields that are absent or not chosen. decodeDU reads
 * a tag and length and compares them with the unit's application or universal tag. It then reads a
 * primitive value or hands off to processSequence, processChoice or processEnumerated, which call
 * decodeDU again for each child. Much of the code peeks at the next tag and length, then rewinds
 * with back() so a child decodes from the element start. State is shared across the recursion:
 * each tag() call writes myClass, which is read after a peek, and processSequence sets myTypeOfEnd
 * just before processTypeOf reads it.
 */
package cmg.protocols.dutp.coders;

import cmg.protocols.dutp.dataunit.DUFactory;
import cmg.protocols.dutp.dataunit.DataUnit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BERDecoder
{
	/**
	 * Returned by length() for the 0x80 length octet and reused as the no-limit marker for
	 * myTypeOfEnd.
	 */
	private static final int INDEFINITE_LENGTH = -1;

	private static final boolean DEBUG_ENABLED = false;

	private static final boolean RECOVERY_ENABLED = false;

	private static final boolean OCTET_AS_IA5STRING = true;

	/**
	 * Class bits of the last identifier octet read by tag(); it is 0 only when both high bits are
	 * zero, so it must be read right after the matching tag() call.
	 */
	private int myClass;

	/**
	 * Nesting depth, raised by 3 on entry to decodeDU and lowered on its normal return.
	 */
	private int myMargin=0;

	/** End position of the definite-length SEQUENCE OF being decoded, or INDEFINITE_LENGTH. */
	private int myTypeOfEnd=INDEFINITE_LENGTH;

	//----------------------- low level decoder functions -----------------------

	private int readInteger( ByteArray theIStream, int theLength )
	{
		// Builds the value big-endian, shifting 8 bits per octet, so content octets 0x01 0x2C give
		// 300; a length of 0 yields 0 without reading.
		int anInteger=0;
		int aByte=0;
		for (int i=0;i<theLength;i++)
		{
			anInteger <<= 8;
			if (i == 0)
				aByte = theIStream.getIntFirstByte ();
			else	aByte = theIStream.getInt ();
			anInteger += aByte;
		}
		return anInteger;
	}

	private boolean readBool( ByteArray theIStream )
	{
		byte aByte = theIStream.get ();
		return (aByte != 0);
	}

	private String readIA5String( ByteArray theIStream, int theLength )
	{
		String aResult = "";
		// Zero and negative lengths, including INDEFINITE_LENGTH, give an empty string and consume
		// nothing.
		if ( theLength > 0)
		{
			// read octet by octet so that the buffer only grows with the data actually present
			ByteArrayOutputStream aBuffer = new ByteArrayOutputStream ();
			for (int i=0;i<theLength;i++)
				aBuffer.write (theIStream.get ());
			// Bytes become text with the platform default charset.
			aResult = new String (aBuffer.toByteArray ());
		}
		return aResult;
	}

	/**
	 * Octet strings are returned as text through readIA5String; the tag argument does not affect
	 * the result.
	 */
	private String readOctetString( ByteArray inStream, int aTag, int aLength )
	{
		String aString = "";
		aString = readIA5String (inStream, aLength);
		return aString;
	}

	private int tag( ByteArray inStream )
	{
		int aResult;
		byte aTag = inStream.get ();
		myClass = aTag >>> 6;
		// Low bits 31 mean the number follows in base-128 octets whose high bit marks
		// continuation: 0x1F 0x81 0x05 gives 1*128+5 = 133.
		if ((aTag & 0x1F) == 31)
		{
			int tmpTagNumber=0;
			aTag=inStream.get();    // long tag
			while ((aTag & 0x80) != 0)
			{
				tmpTagNumber |= (aTag & 0x7f);
				tmpTagNumber *= 128;
				aTag=inStream.get();
			}
			tmpTagNumber |= (aTag & 0x7f);
			aResult = tmpTagNumber;
		} else
		aResult = (aTag & 0x1F);
		return aResult;
	}

	private int length( ByteArray inStream )
	{
		int aResult;
		byte aByte = inStream.get ();
		// Short form uses the low seven bits (0x05 is 5); 0x80 means indefinite; otherwise the low
		// seven bits count big-endian length octets, so 0x82 0x01 0x2C gives 300.
		if ((aByte & 0x80) == 0)
			aResult = (aByte & 0x7F);
		else
		{
			if ((aByte & 0x7F) == 0)
				aResult = INDEFINITE_LENGTH;
			else    {
				int numberOfLengthOctets = aByte & 0x7f;
				int tmpLength=0;
				while (numberOfLengthOctets--!=0) {
					int aLength=inStream.getInt();
					tmpLength <<= 8;
					tmpLength |=aLength;
				}
				aResult = tmpLength;
			}
		}
		return aResult;
	}

	//-----------------------------------------------------------------------------
	//---------------------------- process functions ------------------------------
	//-----------------------------------------------------------------------------

	//------------------------------- simple types --------------------------------
	private String processIA5String( DataUnit theDU, ByteArray theInStream, int theLength)
	{
		String aValue = "";
		aValue = readIA5String (theInStream, theLength);
		theDU.set ("",aValue);
		return aValue;
	}

	private String processEnumerated( DataUnit theDU, int theTag, ByteArray theInStream, int theLength)
	{
		String aValue = "0";
		// The integer is read only when the unit's application tag equals the read tag; otherwise
		// the value stays "0" and no content octets are consumed.
		if (theDU.appTag() == theTag)
			aValue = String.valueOf(readInteger(theInStream,theLength));
		// Children list the allowed values; each child whose text differs is removed, and i--
		// stops the next one being skipped, so children "0","1","2" with value 1 leave just "1".
		if (theDU.size () > 0)
		{
			for (int i=0;i<theDU.size ();i++)
			{
				DataUnit aDU = theDU.getChild (i);
				if (aDU.asString ().compareTo(aValue) == 0)
				{
				}
				else theDU.removeItem (i--);
			}
		}
		return aValue;
	}

	//------------------------------- structured types ----------------------------

	private void processChoice( DataUnit theDU, int theTag, ByteArray theInStream) throws IOException
	{
		// An alternative is tried when its application tag equals the read tag, it is untagged, or
		// it is itself a choice. A null or undefined result removes it; the first defined one
		// removes all later alternatives, and untried ones are removed, so at most one child
		// remains.
		if (theDU.size () > 0)
			for (int i=0;i<theDU.size ();i++)
			{
				DataUnit aDU = theDU.getChild (i);
				if (aDU.appTag () == theTag || aDU.strAppTag().length() == 0 || aDU.tagNo() == -9)
				{
					aDU = decodeDU (theInStream, aDU);
					if(aDU == null || aDU.isDefined() == false)
						aDU = theDU.removeItem (i--);
					else while (theDU.size () > i + 1)
						theDU.removeItem (i + 1);
				}
					else  aDU=theDU.removeItem (i--);
			}
	}

	/**
	 * Children are decoded in template order; one is dropped on a null (end-of-contents) result
	 * unless it is the last, childless and mandatory, or when it comes back undefined and
	 * optional.
	 */
	private void processSeqSeq( DataUnit theDU, ByteArray theInStream) throws IOException
	{
		for (int i=0;i<theDU.size ();i++)
		{
			DataUnit aDU = theDU.getChild (i);
			aDU = decodeDU (theInStream, aDU);
			if ((aDU == null
				 && !(i==theDU.size()-1 && theDU.getChild(i).size()==0 && theDU.getChild(i).isOptional()==false))
				 ||  ((aDU!=null
					   && aDU.isDefined()==false) && aDU.isOptional()))
				aDU = theDU.removeItem (i--);
		}
	}

	/**
	 * SET members may arrive in any order: each element's tag is peeked, the first child accepted
	 * by checkTags is chosen, the stream is rewound and that child decodes it; an element no child
	 * accepts is read as text for the IOException message.
	 */
	private void processSeqSet( DataUnit theDU, ByteArray theInStream, int theStructStartPos,int theStructLength,boolean isLengthDefinite)
		throws IOException
	{
		int aPosition = theInStream.position (); // need to back after Choice DU will be decoded
		int aTag = tag (theInStream);
		int aLength = length (theInStream);
		boolean nextItemExist=true;
		if (isLengthDefinite)
		{
			// A definite SET ends once the element start is theStructLength octets past the
			// content start; an indefinite one ends at universal tag 0 with length 0.
			if ((aPosition-theStructStartPos)>=theStructLength)
				nextItemExist=false;
		}
		else { if((myClass==0) &&(aTag==0) &&(aLength==0)) nextItemExist=false; }
		DataUnit aDU=null;
		boolean found=false;
		int aCorruptedCounter=0;
		while (nextItemExist)
		{ found=false;
		  for (int i=0;i<theDU.size ();i++)
		  {   aDU = theDU.getChild (i);
			  if (checkTags (aTag,aDU))
			  {
				  found=true;
				  break;
			  }
		  }
		  if (!found)
		  {
			  String aValue=readOctetString(theInStream,aTag,aLength);
			  throw new IOException( "Non-existant field. FieldTag=["+aTag+"] in <"+
									  theDU.name ()+">, Value=<"+aValue+">, Length="+aLength+".");
		  }
		  else    {   theInStream.back (aPosition);
					  aDU = decodeDU (theInStream, aDU);
					  aPosition = theInStream.position (); // need to back after Choice DU will be decoded
					  aTag = tag (theInStream);
					  aLength = length (theInStream);
					  if (isLengthDefinite)
					  {
						  if ((aPosition-theStructStartPos)>=theStructLength)
								nextItemExist=false;
					  }
					  else { if((myClass==0) &&(aTag==0) &&(aLength==0)) nextItemExist=false; }
		  }
		}
		// Rewinding leaves any end-of-contents octets for processSequence; optional children never
		// filled in are then removed.
		theInStream.back (aPosition);
		for (int i=0;i<theDU.size ();i++)
		{
				DataUnit tempDU=theDU.getChild(i);
				if(!tempDU.isDefined() && tempDU.isOptional())
					tempDU = theDU.removeItem (i--);
		}
	}

	private void processTypeOf( DataUnit theDU, ByteArray theInStream)
		throws IOException
	{
		// Copied to a local because an element may hold a nested SEQUENCE OF whose processSequence
		// overwrites myTypeOfEnd.
		int aEnd = myTypeOfEnd;
		DataUnit aEmptyDU=DUFactory.instance().createDataUnit("MMOnline." + theDU.originTypeName());
		// If the factory returns null or tagNo is -1, nothing is decoded.
		if (aEmptyDU != null && theDU.tagNo() != -1)
		{
				int aPosition = theInStream.position (); // need to back after Choice DU will be decoded
				// At a definite end no tag is peeked, so nothing past the structure is read.
				boolean atEnd = aEnd != INDEFINITE_LENGTH && aPosition >= aEnd;
				int aTag = atEnd ? 0 : tag (theInStream);
				int aLength = atEnd ? 0 : length (theInStream);
				boolean nextItemExist=false;
				// The list also ends at the first tag the prototype does not accept, or at the end of a definite-length structure.
				if(atEnd || (myClass==0) &&(aTag==0) &&(aLength==0)) nextItemExist=false; else nextItemExist=checkTags (aTag,aEmptyDU);
				int i=0;
				while (nextItemExist)
				{   theInStream.back (aPosition);
					// Each element decodes into a fresh prototype clone named "[0]", "[1]" and so
					// on; i counts only non-null results, so names stay consecutive.
					DataUnit aDU=aEmptyDU.cloneDU();
					aDU = decodeDU (theInStream, aDU);
					if(aDU!=null)  {
						theDU.add("["+i+"]",aDU);
						i++;
					}
					aPosition = theInStream.position (); // need to back after Choice DU will be decoded
					atEnd = aEnd != INDEFINITE_LENGTH && aPosition >= aEnd;
					aTag = atEnd ? 0 : tag (theInStream);
					aLength = atEnd ? 0 : length (theInStream);
					if(atEnd || (myClass==0) &&(aTag==0) &&(aLength==0)) nextItemExist=false; else nextItemExist=checkTags (aTag,aEmptyDU);
				}
				theInStream.back (aPosition);
			}
	}


	private void processSequence( DataUnit theDU,int theTag, ByteArray theInStream,
		int thePosition, int theLength)
		throws IOException
	{
		boolean isLengthDefinite=true;
		int aStructLength=0;
		if (theLength == INDEFINITE_LENGTH)
		{ isLengthDefinite=false;
		  printM("indefinite length");
		}
		else { aStructLength=theLength;
			   printM("definite length " + theLength);
		}
		// Content starts here, after tag and length; definite ends for SET and SEQUENCE OF are
		// measured from this point.
		int aStructStartPos=theInStream.position();
		if (theDU.size () > 0)
		{
			// A unit with children is a SEQUENCE (16) or SET (17) template; a childless unit whose
			// type name ends in " OF" is a list, and any other childless unit reads no content.
			if (theDU.tagNo() == 16) { // SEQUENCE
				processSeqSeq (theDU, theInStream);
			}
			else if (theDU.tagNo() == 17)  {// SET
				processSeqSet (theDU, theInStream,aStructStartPos,aStructLength,isLengthDefinite);
			}
		}
		else if (theDU.typeName().endsWith(" OF"))
		{
			myTypeOfEnd = isLengthDefinite ? aStructStartPos + aStructLength : INDEFINITE_LENGTH;
			try {
				processTypeOf (theDU, theInStream);
		   }
		   catch (IOException exc)  { throw exc; }
		}
		// The child loops leave the two end-of-contents octets unread; a stream that ends before
		// them is tolerated by the empty catch.
		if(isLengthDefinite==false)
		{
		try {
			// skip the two end-of-contents octets
			theInStream.get();
			theInStream.get();
		   }
		  catch(ArrayIndexOutOfBoundsException e)  {}
		}

	}

	//------------------------------------- main function ---------------------------------------------------------
	public DataUnit decodeDU( ByteArray theInStream, DataUnit theDU ) throws IOException
	{
		// Returns theDU itself filled in, or null when the next two octets are end-of-contents.
		myMargin += 3;
		int aPosition = theInStream.position();
		// Two zero octets are end-of-contents, which are reported as null and left for the enclosing
		// structure to skip; otherwise the stream is rewound and only one octet may have been read.
		if      ((theInStream.get())==0 && (theInStream.get())==0) { printM("EOF"); theInStream.back(aPosition); return null; }
		theInStream.back(aPosition);
		int aTag = tag (theInStream);                                   // read tag
		int aLength = length (theInStream);                             // read length

		// The tag matches if the unit is tagged and it equals the application tag, or if the unit
		// is untagged and it equals the universal tag number.
		if( (aTag != theDU.appTag() || theDU.strAppTag().length() == 0) && !(theDU.tagType() == DataUnit.TT_UNIVERSAL && aTag == theDU.tagNo()) )
			// select, all other tags
		{
			// A mismatching unit is still decoded by its type when it is untagged and either
			// mandatory or a choice; SEQUENCE, SET and ENUMERATED have no case here, so only their
			// tag and length are consumed.
			if ( theDU.strAppTag().length() == 0 && !(theDU.isOptional() && theDU.tagNo() != -9))     //none-choice
			{
				printM("d-["+theDU.tagNo()+"] " + theDU.typeName()+" [tag o/r: "+theDU.strAppTag()+"/"+aTag+"] [length: "+aLength+"]");

				String aValue = "";
				switch (theDU.tagNo())
				{
				  // 1 BOOLEAN
				  case 1:
						if (aLength == 1)
						{
							boolean aValueBool = readBool(theInStream);
							aValue = DataUnit.booltostr(aValueBool);
							theDU.set("",aValue);
						}
					break;
				  // 2 Integer
				  case 2: aValue = String.valueOf(readInteger(theInStream, aLength));
						theDU.set("", aValue);
					break;

				  // 5 NULL
				  case 5:
					if (aLength > 0)   {
						aValue = readIA5String (theInStream, aLength);
						throw new IOException( "Length of NULL > 0. FieldTag=["+aTag+"] in <"+theDU.name ()+">, Value=<"+aValue+">, Length="+aLength+".");
					}
					break;
				  // Rewinds so the chosen alternative reads the tag itself.
				  case -9:
					theInStream.back(aPosition);
					processChoice(theDU,aTag,theInStream);
					break;
				  // Tag numbers 1004 and 1005 are read like OCTET STRING (4).
				  case 1004:
				  case 1005:
				  case 4:
						aValue = readOctetString(theInStream,aTag,aLength);
						theDU.set("",aValue);
					break;
				  case 22:
						aValue = processIA5String (theDU, theInStream,aLength);
					break;
				  default:
					break;
				}
				printM("["+aValue+"]");
			}
			else   {    // choice, or a field that is absent
				theInStream.back(aPosition);
				// A tagged choice whose own tag is absent is matched through its alternatives'
				// tags, keeping the first defined one as processChoice does, but without always
				// trying alternatives that are choices.
				if(theDU.strAppTag ().length() != 0 && theDU.tagNo()==-9) {
					printM("d[-9] CHOICE(add)  [origin tag :"+theDU.strAppTag()+"] [read tag :"+aTag+"]");
					if (theDU.size () > 0)
						{
							for (int i=0;i<theDU.size ();i++)
							{
								DataUnit aDU = theDU.getChild (i);
								if (aDU.appTag () == aTag || aDU.strAppTag().length() == 0)
								{
									aDU = decodeDU (theInStream, aDU);
									if(aDU == null || aDU.isDefined() == false)
										aDU = theDU.removeItem (i--);
									else while (theDU.size () > i + 1)
										theDU.removeItem (i + 1);
								}
									else  aDU=theDU.removeItem (i--);
							}
						}
				}
				else  {
					// A missing mandatory field aborts decoding; a missing optional one is emptied
					// and left at the same stream position for the enclosing loop to prune.
					if(!theDU.isOptional())
						throw new IOException( "Field ["+theDU.name()+"] is not found in DU"+" (tag="+
											   "["+theDU.appTag()+"], ASN1 type="+"["+theDU.typeName()+"])");
					else {
						 while(theDU.size()>0) {
							 theDU.removeItem(0);
						 }
					}
				}
			}
		}
		else {
			//------------------------------------------- many cases are here -----------------------------------------------------
			printM("d["+theDU.tagNo()+"] " + theDU.typeName()+" [tag o/r: "+theDU.strAppTag()+"/"+aTag+"] [length: "+aLength+"]");

			String aValue = "";
			switch (theDU.tagNo())
			{
			  // 1 BOOLEAN
			  case 1:
					if (aLength == 1)
					{
						boolean aValueBool = readBool(theInStream);
						aValue = DataUnit.booltostr(aValueBool);
						theDU.set("",aValue);
					}
				break;
			  // 2 Integer
			  case 2: aValue = String.valueOf(readInteger(theInStream, aLength));
					theDU.set("", aValue);
				break;

			  case 10:
					aValue = processEnumerated (theDU, aTag, theInStream, aLength);
				break;
			  // 5 NULL
			  case 5:
				if (aLength > 0)   {
					aValue = readIA5String (theInStream, aLength);
					throw new IOException( "Length of NULL > 0. FieldTag=["+aTag+"] in <"+theDU.name ()+">, Value=<"+aValue+">, Length="+aLength+".");
				}
				break;

			  case 16:
			  case 17:
					// The length may be INDEFINITE_LENGTH, which processSequence ends at
					// end-of-contents.
					processSequence (theDU,aTag, theInStream, aPosition, aLength);
				break;
			  case -9:
				  theInStream.back(aPosition);
				  processChoice(theDU,aTag,theInStream);
				  break;
			  case 1004:
              case 1005:
			  case 4:
					aValue = readOctetString(theInStream,aTag,aLength);
					theDU.set("",aValue);
				break;
			  case 22:
					aValue = processIA5String (theDU, theInStream,aLength);
				break;
			  default:
				break;
			}
			printM("["+aValue+"]");
		}
		myMargin -= 3;
		return theDU;
	}

	//---------------------- additional functions -------------------------------

	private boolean checkTags( int theTag, DataUnit theDU )
	{
		// A choice matches its own application tag if it has one or, failing that, any
		// alternative's tags recursively; other units match their application tag if tagged, else
		// their universal number, so an untagged INTEGER accepts tag 2.
		boolean boolRes=false;
		if (theDU.tagNo() ==-9)
		{
			if (theDU.strAppTag().length() > 0)
				boolRes = (theTag==theDU.appTag());
			int i=0;
			while (boolRes==false && i < theDU.size ())
			{ boolRes = checkTags (theTag,theDU.getChild(i));
			  i=i+1;
			}
		}
		else
		{ if (theDU.strAppTag().length() > 0)    boolRes = (theTag == theDU.appTag());
			   else     boolRes = (theTag == theDU.tagNo());
		}
		return boolRes;
	}

	/**
	 * Formats a byte as two uppercase hex digits, high nibble first: 0x3C gives "3C" and -1 gives
	 * "FF".
	 */
	private String hexstr( byte oneByte )
	{
		String asciiChar = "ABCDEF";
		byte loNibble = 0;
		byte hiNibble = 0;
		String loChar = ".";
		String hiChar = ".";
		loNibble = (byte)(oneByte & 0x0F);
		hiNibble = (byte)((oneByte & 0xF0) >>> 4);
		if ( loNibble < 10 )
			loChar = String.valueOf(loNibble);
		else
			loChar = String.valueOf(asciiChar.charAt( loNibble-10 ));

		if ( hiNibble < 10 )
			hiChar = String.valueOf(hiNibble);
		else
			hiChar = String.valueOf(asciiChar.charAt( hiNibble-10 ));

		return hiChar+loChar;
	}


	/**
	 * Discards every message, so the strings built at its call sites produce no output.
	 */
	private void printM(String theString)
	{
	}

}
