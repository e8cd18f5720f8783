/*
 * Holds one name and byte length pair, which stays null and 0 until addFields sets both; a later
 * call overwrites the pair.
 */
package cmg.stdapp.netflow;

/**
 * This class represents fields.
 */
public class NetflowFields {

    private String fieldName = null;
    private int fieldLen = 0;

    public void addFields(String name,int len){
	this.fieldLen = len;
	this.fieldName = name;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public int getFieldLen() {
        return this.fieldLen;
    }
}
