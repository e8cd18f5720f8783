/*
 * Holds one serializable charging parameter: an integer id plus a value that is an Integer, Float,
 * String or Boolean, tagged by one of the TYPE_ constants. Each typed setter sets the tag and the
 * value together. Every typed getter except stringValue throws IllegalStateException when the tag
 * differs from the one it reads.
 */
package cmg.protocols.parlay.cs;

import java.io.Serializable;

public final class ChargingParameter implements Serializable {

    private static final long serialVersionUID = 5165610188234103350L;
    public static final int TYPE_INT = 0;
    public static final int TYPE_FLOAT = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_BOOLEAN = 3;

    private Object value; // Might be either String, Float, Integer or Boolean
    private int id;
    private int type; // one of the TYPE_ constants
    
    public ChargingParameter(int id, int type, Object value) {
        this.value = value;
        this.id = id;
        this.type = type;
    }
    
    /**
     * Leaves value null and type 0, which equals TYPE_INT, so intValue has nothing to unbox until
     * a setter is called.
     */
    public ChargingParameter(int id) {
        this.id = id;
    }

    /**
     * Joins the items as bracketed id:value pairs separated by single spaces, such as [1:5]
     * [2:abc]. An empty array gives an empty string.
     */
    public static String allAsString(ChargingParameter[] items) {
        StringBuilder sb = new StringBuilder ();
        
        for (int i = 0; i < items.length; i++) {
        	sb.append("[" + items[i].toString() + "]");
        	if (i < items.length -1) {
        		sb.append(' ');
        	}
        }
        return sb.toString();
    }
    
    public String toString() {
        return id + ":" + value;
    }
    
    public int intValue() {
        if (type == TYPE_INT) {
            return ((Integer) value).intValue();    
        } else {
            throw new IllegalStateException("IntValue");
        }
    }
    
    public void intValue(int value) {
        type = TYPE_INT;
        this.value = value;
    }
    
    public float floatValue() {
        if (type == TYPE_FLOAT) {
            return ((Float) value).floatValue();    
        } else {
            throw new IllegalStateException("FloatValue");
        }
    }

    public void floatValue(float value) {
        type = TYPE_FLOAT;
        this.value = value;
    }

    public String stringValue() {
        if (type == TYPE_STRING) {
            return (String) value;   
        } else {
            // Any other type falls back to the value's own toString, so a Float 2.5 gives "2.5".
            return value.toString();
        }
    }
    
    public void stringValue(String value) {
        type = TYPE_STRING;
        this.value = value;
    }

    public boolean booleanValue() {
        if (type == TYPE_BOOLEAN) {
            return ((Boolean) value).booleanValue();    
        } else {
            throw new IllegalStateException("BooleanValue");
        }
    }
    
    public void booleanValue(boolean value) {
        type = TYPE_BOOLEAN;
        this.value = value;
    } 
}
