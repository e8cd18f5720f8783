/*
 * Converts Java values to and from a tagged binary form in a ByteBuffer. A value normally starts
 * with a one-byte type tag, followed by a fixed-width primitive, a 4-byte length plus bytes, or a
 * size-prefixed run of nested values. The public encodeValue and decodeValue recurse through maps,
 * lists, arrays and AvpValue. In a list or array whose elements share one type, the container tag
 * names that type and the elements carry no tag of their own. Both sides must agree on the
 * character encoding and buffer byte order, and the caller must size the buffer, since ByteBuffer
 * throws on overflow or underflow.
 */
package cmg.services.mapevent;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.AvpValue;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapSerializer {
    
    /**
     * Tags 0 to 25 name single types. Each _OBJ tag stands for a wrapper class and the plain tag
     * after it for the matching primitive array component.
     */
    final static byte BOOL_FALSE = 0;
    final static byte BOOL_TRUE = 1;
    final static byte BOOL_OBJ = 2;
    final static byte BOOL = 3;
    
    final static byte BYTE_OBJ = 4;
    final static byte BYTE = 5;
    final static byte CHAR_OBJ = 6;
    final static byte CHAR = 7;
    final static byte SHORT_OBJ = 8;
    final static byte SHORT = 9;
    final static byte INT_OBJ = 10;
    final static byte INT = 11;
    final static byte LONG_OBJ = 12;
    final static byte LONG = 13;
    final static byte FLOAT_OBJ = 14;
    final static byte FLOAT = 15;
    final static byte DOUBLE_OBJ = 16;
    final static byte DOUBLE = 17;
    
    final static byte OCTSTR = 18;
    final static byte MAP = 19;
    final static byte STR = 20;
    final static byte DATE = 21;
    final static byte NULL = 22;
    final static byte UNKNOWN = 23;
    final static byte OBJECT = 24;
    /**
     * Container flags sit in the top two bits, above every scalar tag, and are ORed with the
     * element tag. A list of Strings is tagged 0x80 | 20 = 0x94, and an int[] is tagged 0x40 | 11
     * = 0x4B.
     */
    final static byte LIST = (byte)0x80;
    final static byte ARRAY = (byte)0x40;
   
    /**
     * An AvpValue is written as this tag, its wrapped value, then its separator list.
     */
    final static byte AVPVALUE = 25;
    /**
     * Charset name used for every String conversion in both directions.
     */
    private String characterEncoding;
    
    /**
     * A null or empty name falls back to the JVM default charset. An unsupported name throws
     * UnsupportedEncodingException, and a malformed one makes Charset.isSupported throw
     * IllegalCharsetNameException.
     */
    public MapSerializer(String characterEncoding) throws UnsupportedEncodingException {
        if (characterEncoding != null && !characterEncoding.equals("")) {
            this.characterEncoding = characterEncoding;
        } else {
            characterEncoding = Charset.defaultCharset().name();
            this.characterEncoding = characterEncoding;
        }
        if (!Charset.isSupported(characterEncoding)) {
            throw new UnsupportedEncodingException("Unsupported Character Set: " + characterEncoding);
        }
    }


    /**
     * Reads one tag byte and dispatches on it: top bit set means a list, the next bit an array,
     * otherwise a single value. XOR removes the flag to leave the element tag, e.g. 0x94 ^ 0x80 =
     * 0x14 (STR).
     */
    public Object decodeValue(ByteBuffer buf)
    {
        byte type = buf.get();
        // LIST is -128 as a byte, and the mask test still works because both sides sign-extend
        // alike. It is tested before ARRAY, so a tag with both bits is read as a list.
        if ((type & LIST) == LIST)
        {
            return decodeList(buf, (byte)(type ^ LIST));
        }
        if ((type & ARRAY) == ARRAY)
        {
            return decodeArray(buf, (byte)(type ^ ARRAY));
        }
        return decodeValue(buf, type);
    }
    

    /**
     * Writes the value with its type tag so decodeValue(ByteBuffer) can read it back without
     * knowing the type. An unsupported array, or a uniform list of unsupported elements, may write
     * nothing at all.
     */
    public void encodeValue(Object value, ByteBuffer buf)
    {
        encodeValue(value, buf, true);
    }
    
    /**
     * Reads a value whose tag is already known, either from a tag byte just read or from the
     * element type of a typed list or array, whose values carry no tag. An unrecognised tag
     * returns Object.class itself and consumes no further bytes.
     */
    private Object decodeValue(ByteBuffer buf, byte type)
    {
        switch(type)
        {
        // Reached when a typed list or array names LIST as its element type. The nested list is
        // read with a tag before each element.
        case LIST :
            return decodeList(buf, UNKNOWN);
        case BYTE_OBJ: case BYTE:
            return buf.get();
            
        case CHAR_OBJ: case CHAR:
            return buf.getChar();

        case SHORT_OBJ: case SHORT:
            return buf.getShort();

        case INT_OBJ: case INT:
            return buf.getInt();

        case LONG_OBJ: case LONG:
            return buf.getLong();

        case FLOAT_OBJ: case FLOAT:
            return buf.getFloat();

        case DOUBLE_OBJ: case DOUBLE:
            return buf.getDouble();
            
        // Inside a typed list or array, a Boolean is one untagged byte, true only when it equals
        // BOOL_TRUE.
        case BOOL_OBJ: case BOOL:
            return buf.get()==BOOL_TRUE;
            
        case OCTSTR:
            return decodeOctetStr(buf);
           
        case AVPVALUE:
            return decodeAvpValue(buf);
            
        case MAP:
            return decodeMap(buf);
            
        case STR:
            return decodeStr(buf);            
            
        // The encoder writes a Date as its epoch milliseconds in one long.
        case DATE:
            return new Date(buf.getLong());
            
        case NULL:
            return null;
            
        // At top level a Boolean's tag byte is its value, so no further byte is read.
        case BOOL_FALSE:
            return false;

        case BOOL_TRUE:
            return true;
        // An OBJECT element type means each element carries its own tag, so a full tagged value is
        // read.
        case OBJECT:
            return decodeValue(buf);
        }
        return Object.class;
    }    

    /**
     * Picks how list elements are read. Wrapper, String, byte[], Date, Map and LIST element types
     * get a typed reader with no per-element tags. OBJECT and every other tag get a reader that
     * expects a tag before each element.
     */
    private ListPopulator<?> mkList(byte type)
    {
        switch(type)
        {
        case LIST:
            return new TypedListPopulator<List<?>>(LIST);
        case BYTE_OBJ:
            return new TypedListPopulator<Byte>(BYTE_OBJ);
        case CHAR_OBJ:
            return new TypedListPopulator<Character>(CHAR_OBJ);
        case SHORT_OBJ:
            return new TypedListPopulator<Short>(SHORT_OBJ);
        case INT_OBJ:
            return new TypedListPopulator<Integer>(INT_OBJ);
        case LONG_OBJ:
            return new TypedListPopulator<Long>(LONG_OBJ);
        case FLOAT_OBJ:
            return new TypedListPopulator<Float>(FLOAT_OBJ);
        case DOUBLE_OBJ:
            return new TypedListPopulator<Double>(DOUBLE_OBJ);
        case BOOL_OBJ:
            return new TypedListPopulator<Boolean>(BOOL_OBJ);
        case OCTSTR:
            return new TypedListPopulator<byte[]>(OCTSTR);
        case MAP:
            return new TypedListPopulator<Map<?,?>>(MAP);
        case STR:
            return new TypedListPopulator<String>(STR);
        case DATE:
            return new TypedListPopulator<Date>(DATE);
        case OBJECT:
            return new ObjectListPopulator();
        default:
            return new ObjectListPopulator();
        }
    }
    
    interface ListPopulator<T>
    {
        List<T> populate(ByteBuffer buf);
    }
    
    class ObjectListPopulator implements ListPopulator<Object>
    {
        @Override
        public List<Object> populate(ByteBuffer buf)
        {
            List<Object> lst = new LinkedList<Object>();
            // The size read next counts bytes from the start of the size field itself, so the loop
            // stops at pos + size; an empty list has size 4.
            int pos = buf.position();
            int size = buf.getInt();
            while(buf.position() < pos + size)
            {
                try
                {
                    Object o = decodeValue(buf);
                    // Null results are dropped, so the list can hold fewer elements than were
                    // written.
                    if (o != null)
                    {
                        lst.add(o);
                    }
                }
                catch(ClassCastException e)
                {
                    // ignore values of wrong type
                }
            }
            return lst;
        }
    }
    
    /**
     * Reads a size-prefixed list whose elements share the constructor's tag and carry none of
     * their own. For example, Integers 1 and 2 under tag 0x8A arrive as size 12 followed by two
     * 4-byte ints.
     */
    class TypedListPopulator<T> implements ListPopulator<T>
    {
        private final byte type;
        TypedListPopulator(byte t)
        {
            type = t;
        }
        @Override
        public List<T> populate(ByteBuffer buf)
        {
            List<T> lst = new LinkedList<T>();
            int pos = buf.position();
            int size = buf.getInt();
            while(buf.position() < pos + size)
            {
                try
                {
                    // The cast is unchecked, so each element is stored as decodeValue returns it.
                    T o = (T)decodeValue(buf, type);
                    if (o != null)
                    {
                        lst.add(o);
                    }
                }
                catch(ClassCastException e)
                {
                    // ignore values of wrong type
                }
            }
            return lst;
        }
    }
    
    private List<?> decodeList(ByteBuffer buf, byte type)
    {
        ListPopulator<?> lst = mkList(type);
        return lst.populate(buf);
    }
    
    /**
     * Reads a 4-byte count and throws BufferUnderflowException for a negative count or one larger
     * than the bytes left. This happens before any allocation, so a corrupt count cannot allocate
     * more slots than there are remaining bytes.
     */
    private int readLength(ByteBuffer buf)
    {
        int len = buf.getInt();
        if (len < 0 || len > buf.remaining())
        {
            throw new BufferUnderflowException();
        }
        return len;
    }
    
    /**
     * Builds an array whose component class comes from typeToClass, so tag INT (11) gives an int[]
     * and INT_OBJ an Integer[]. Elements are read untagged unless the element type is OBJECT. NULL
     * or an unlisted tag gives a null class, and Array.newInstance then throws
     * NullPointerException.
     */
    private Object decodeArray(ByteBuffer buf, byte type)
    {
        int len = readLength(buf);
        Class<?> cls = typeToClass(type);
        Object arr = Array.newInstance(cls, len); 
        for(int i = 0; i < len; i++)
        {
            // Example: after tag 0x4B, the bytes 00000002 00000007 00000009 decode to int[]{7, 9},
            // with Array.set unboxing each Integer.
            Array.set(arr, i, decodeValue(buf, type));
        }
        return arr;
    }
    
    /**
     * An octet string is a 4-byte length followed by that many raw bytes, e.g. 00000003 01 02 03.
     */
    private byte[] decodeOctetStr(ByteBuffer buf)
    {
        int len = readLength(buf);
        byte[] dst = new byte[len];
        buf.get(dst);
        return dst;
    }
    
    /**
     * The length is a byte count in characterEncoding, not a character count. An unsupported
     * encoding yields null.
     */
    private String decodeStr(ByteBuffer buf) {
        try {
            return new String(decodeOctetStr(buf), characterEncoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    
    /**
     * Reads entries until pos + size, like the list readers. Each key may be any tagged value and
     * is turned into its String form, so a NULL key becomes "null", and a later duplicate key
     * replaces the earlier entry.
     */
    private Map decodeMap(ByteBuffer buf)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        int pos = buf.position();
        int size = buf.getInt();
        while(buf.position() < pos + size)
        {
            try
            {
                String name = String.valueOf(decodeValue(buf));
                Object value = decodeValue(buf);
                map.put(name, value);
            }
            catch(ClassCastException e)
            {
                throw e;
            }
        }
        return map;    
    }
    
    private AvpValue decodeAvpValue(ByteBuffer buf)
    {
        Object val = decodeValue(buf);
        // Skips the tag byte that encodeValue always writes in front of the separator list. The
        // list is then read as untagged Strings, which matches what the encoder writes when every
        // separator is a String (tag 0x94).
        @SuppressWarnings("unused")
        byte ignore = buf.get();
        List<String> separators = (List<String>)decodeList(buf, STR);
        return new AvpValue(val, separators);
    }
    
    /**
     * Dispatch goes by runtime class. encodeType says whether to write the tag and is false for
     * elements of a typed list or array, whose container tag already names their type.
     */
    private void encodeValue(Object value, ByteBuffer buf, boolean encodeType)
    {
        if (value == null)
        {
            buf.put(NULL);
            return;
        }
        if (value instanceof Byte)
        {
            if (encodeType)
            {
                buf.put(BYTE_OBJ);
            }
            buf.put(((Byte)value).byteValue());
        }
        else if (value.getClass() == char.class)
        {
            if (encodeType)
            {
                buf.put(BYTE);
            }
            buf.put(((Byte)value).byteValue());
        }
        else if (value instanceof Character)
        {
            if (encodeType)
            {
                buf.put(CHAR_OBJ);
            }
            buf.putChar(((Character)value).charValue());
        }
        else if (value.getClass() == char.class)
        {
            if (encodeType)
            {
                buf.put(CHAR);
            }
            buf.putChar(((Character)value).charValue());
        }
        else if (value instanceof Short)
        {
            if (encodeType)
            {
                buf.put(SHORT_OBJ);
            }
            buf.putShort(((Short)value).shortValue());
        }
        else if (value.getClass() == short.class)
        {
            if (encodeType)
            {
                buf.put(SHORT);
            }
            buf.putShort(((Short)value).shortValue());
        }
        else if (value instanceof Integer)
        {
            if (encodeType)
            {
                buf.put(INT_OBJ);
            }
            buf.putInt(((Integer)value).intValue());
        }
        else if (value.getClass() == int.class)
        {
            if (encodeType)
            {
                buf.put(INT);
            }
            buf.putInt(((Integer)value).intValue());
        }
        else if (value instanceof Long)
        {
            if (encodeType)
            {
                buf.put(LONG_OBJ);
            }
            buf.putLong(((Long)value).longValue());
        }
        else if (value.getClass() == long.class)
        {
            if (encodeType)
            {
                buf.put(LONG);
            }
            buf.putLong(((Long)value).longValue());
        }
        else if (value instanceof Float)
        {
            if (encodeType)
            {
                buf.put(FLOAT_OBJ);
            }
            buf.putFloat(((Float)value).floatValue());
        }
        else if (value.getClass() == float.class)
        {
            if (encodeType)
            {
                buf.put(FLOAT);
            }
            buf.putFloat(((Float)value).floatValue());
        }
        else if (value instanceof Double)
        {
            if (encodeType)
            {
                buf.put(DOUBLE_OBJ);
            }
            buf.putDouble(((Double)value).doubleValue());
        }
        else if (value.getClass() == double.class)
        {
            if (encodeType)
            {
                buf.put(DOUBLE);
            }
            buf.putDouble(((Double)value).doubleValue());
        }
        else if (value instanceof Boolean)
        {
            // No tag is written even when encodeType is true. The single byte BOOL_TRUE or
            // BOOL_FALSE is both tag and value, so a top-level true takes one byte, and inside a
            // typed container the same byte is read as the value.
            boolean b = ((Boolean)value).booleanValue();
            buf.put(b ? BOOL_TRUE : BOOL_FALSE);
        }
        else if (value.getClass() == boolean.class)
        {
            buf.put(((Boolean)value).booleanValue() ? BOOL_TRUE : BOOL_FALSE);
        }
        else if (value.getClass().isArray())
        {
            // The component type picks the tag: int[] gives INT and String[] gives STR. A
            // component class that classToType does not know gives UNKNOWN.
            Class<?> cls = value.getClass().getComponentType();
            byte type = classToType(cls);
            if (encodeType)
            {
                if (type != UNKNOWN && !cls.isPrimitive())
                {
                    for(int i=0; i<Array.getLength(value); i++)
                    {
                        if (Array.get(value, i) == null)
                        {
                            // Null elements need their own NULL tag, so the array is written as an Object[].
                            type = OBJECT;
                            break;
                        }
                    }
                }
                // A byte[] is written as an octet string (tag 18, length, raw bytes), not as an
                // array of BYTE elements, and decodes back through decodeOctetStr.
                if (cls == byte.class)
                {
                    buf.put(OCTSTR);
                }
                else if (type != UNKNOWN)
                {
                    buf.put((byte)(ARRAY | type));
                }
                else if (type == UNKNOWN)
                {
                    // When tagging, an array of an unsupported component type leaves no bytes in
                    // the buffer.
                    return;
                }
            }

            int len = Array.getLength(value);
            // This is an element count, not a byte size as for maps and lists.
            buf.putInt(len);
            if (cls == byte.class)
            {
                buf.put((byte[])value);
            }
            else
            {
                for(int i=0; i<len; i++)
                {
                    // Example: String[]{"a", "b"} is tag 0x54, count 2, then each string as length
                    // and bytes with no STR tag. With a null element the tag becomes 0x40 | 24 =
                    // 0x58.
                    encodeValue(Array.get(value, i), buf, type == OBJECT);
                }
            }
        }
        else if (value instanceof Date)
        {
            if (encodeType)
            {
                buf.put(DATE);
            }
            // Going through the Calendar yields the same epoch milliseconds as the Date, written
            // as one 8-byte long.
            Calendar c =  GregorianCalendar.getInstance();
            c.setTime((Date)value);
            buf.putLong(c.getTimeInMillis());
        }
        
        else if (value instanceof Map)
        {
            if (encodeType)
            {
                buf.put(MAP);
            }
            // The size slot is written as zero, the entries are appended, then the slot is
            // overwritten with the byte distance from the slot's start, which includes its own 4
            // bytes. With UTF-8, {"a": 5} gives 4 + 6 (STR tag, length, 'a') + 5 (INT_OBJ tag,
            // int) = 15.
            int pos = buf.position();
            buf.putInt(0); //bytesize placeholder
            for(Map.Entry<Object, Object> e:((Map<Object, Object>)value).entrySet())
            {
                // Keys are always written as tagged Strings from toString, so a non-String key
                // decodes as its text.
                encodeStr(e.getKey().toString(), buf, true);
                encodeValue(e.getValue(), buf, true);
            }
            int newPos = buf.position();
            int size = newPos - pos;
            buf.position(pos);
            buf.putInt(size);
            buf.position(newPos);
        }
        else if (value instanceof List)
        {
            byte type = LIST;
            byte storeType = OBJECT;
            List<?> lst = (List<?>)value;
            
            // The element type comes only from a non-empty list whose elements all map to the same
            // tag. An empty or mixed list, or one of nested lists or arrays, is stored as OBJECT
            // with a tag per element.
            if (lst.size() > 0) 
            {
                // classToType matches exact classes, so a list of HashMap instances gives UNKNOWN
                // here, not MAP.
                byte t = classToType(lst.get(0).getClass()); 
                boolean different = false;
                for(Object o:lst)
                {
                    if (t != classToType(o.getClass()))
                    {
                        different = true;
                        break;
                    }                
                }
                if (!different && t != LIST && t != ARRAY)
                {
                    storeType = t;
                }
                else
                {
                    storeType = OBJECT;
                }
            }
            // A uniform list of unsupported elements is skipped without writing anything, not even
            // a tag, unless every element is a Map or an AvpValue; those are tagged one by one.
            if (storeType == UNKNOWN)
            {
                for(Object o:lst)
                {
                    if (!(o instanceof Map) && o.getClass() != AvpValue.class)
                    {
                        return;
                    }
                }
                storeType = OBJECT;
            }
            type = (byte)(LIST | storeType);
            // The list tag is written whatever encodeType says.
            buf.put(type);
            int pos = buf.position();
            // Same size back-patching as for maps; an empty list becomes tag 0x98 with size 4.
            buf.putInt(0);
            for(Object o:(List<?>)value)
            {
                // Elements of a typed list carry no tag, while each element of an OBJECT list
                // carries one.
                encodeValue(o, buf, storeType == OBJECT);
            }
            int newPos = buf.position();
            int size = newPos - pos;
            buf.position(pos);
            buf.putInt(size);
            buf.position(newPos);
        }
        else if (value.getClass() == String.class)
        {
            encodeStr(value.toString(), buf, encodeType);
        }
        else if (value.getClass() == AvpValue.class)
        {
            encodeAvpValue((AvpValue)value, buf, encodeType);
            
        }
        else
        {
            // Any class not matched above, such as a Set, ends here.
            throw new IllegalArgumentException(value.getClass() + " is not supported");
        }
    }
    /**
     * Writes an optional STR tag, a 4-byte byte count and the encoded bytes, so "hé" in UTF-8
     * becomes 0x14, 00000003, 68 C3 A9.
     */
    private void encodeStr(String string, ByteBuffer buf, boolean encodeType) {
        if (encodeType) {
            buf.put(STR);
        }
        try{
            byte[] b = string.getBytes(characterEncoding);
            buf.putInt(b.length);
            buf.put(b);
        } catch (UnsupportedEncodingException e) {
        }
    }
    
    /**
     * The value is tagged only when encodeType is true. The separator list, being a List, writes
     * its own tag anyway, which is the byte decodeAvpValue skips before reading String separators.
     */
    private void encodeAvpValue(AvpValue val, ByteBuffer buf, boolean encodeType)
    {
        if (encodeType)
        {
            buf.put(AVPVALUE);
        }
        encodeValue(val.getValue(), buf, encodeType);
        encodeValue(val.getSeperators(), buf, encodeType);
    }
    
    /**
     * Maps a tag to the class used as an array component. Plain tags give primitive classes and
     * _OBJ tags give wrapper classes; NULL and unlisted tags give null.
     */
    Class<?> typeToClass(byte type)
    {
        switch(type)
        {
        case LIST:
            return List.class;
        case BOOL_FALSE:
        case BOOL_TRUE:
            return Boolean.class;
        case BOOL_OBJ:
            return Boolean.class;
        case BOOL:
            return boolean.class;
        case BYTE_OBJ:
            return Byte.class;
        case BYTE:
            return byte.class;
        case CHAR_OBJ:
            return Character.class;
        case CHAR:
            return char.class;
        case SHORT_OBJ:
            return Short.class;
        case SHORT:
            return short.class;
        case INT_OBJ:
            return Integer.class;
        case INT:
            return int.class;
        case LONG_OBJ:
            return Long.class;
        case LONG:
            return long.class;
        case FLOAT_OBJ:
            return Float.class;
        case FLOAT:
            return float.class;
        case DOUBLE_OBJ:
            return Double.class;
        case DOUBLE:
            return double.class;
        case OCTSTR:
            return byte[].class;
        case OBJECT:
            return Object.class;
        case STR:
            return String.class;
        case DATE:
            return Date.class;
        case MAP:
            return Map.class;
        case NULL:
            return null;
        default:
            return null;
        }
        
    }
    /**
     * Compares exact classes for every type except two. Any List implementation maps to LIST and
     * any array class maps to ARRAY; null and every other class give UNKNOWN.
     */
    byte classToType(Class<?> value) 
    {
        if (value == null)
        {
            return UNKNOWN;
        }
        if (value == Object.class) 
        {
            return OBJECT;
        }
        if (value == Byte.class) 
        {
            return BYTE_OBJ;
        }
        if (value == byte.class) 
        {
            return BYTE;
        }
        if (value == Character.class) 
        {
            return CHAR_OBJ;
        }
        if (value == char.class) 
        {
            return CHAR;
        }
        if (value == Short.class) 
        {
            return SHORT_OBJ;
        }
        if (value == short.class) 
        {
            return SHORT;
        }
        if (value == Integer.class) 
        {
            return INT_OBJ;
        }
        if (value == int.class) 
        {
            return INT;
        }
        if (value == Long.class) 
        {
            return LONG_OBJ;
        }
        if (value == long.class) 
        {
            return LONG;
        }
        if (value == Float.class) 
        {
            return FLOAT_OBJ;
        }
        if (value == float.class) 
        {
            return FLOAT;
        }
        if (value == Double.class) 
        {
            return DOUBLE_OBJ;
        }
        if (value == double.class) 
        {
            return DOUBLE;
        }
        if (value == Boolean.class) 
        {
            return BOOL_OBJ;
        }
        if (value == boolean.class) 
        {
            return BOOL;
        }
        if (value == String.class) 
        {
            return STR;
        }
        if (value == byte[].class) 
        {
            return OCTSTR;
        }
        if (value == Date.class) 
        {
            return DATE;
        }
        if (value == Map.class)
        {
            return MAP;
        }
        if (value == List.class || value.isInstance(List.class) || List.class.isAssignableFrom(value))
        {
            return LIST;
        }
        if (value.isArray())
        {
            return ARRAY;
        }
        return UNKNOWN;
    }

}
