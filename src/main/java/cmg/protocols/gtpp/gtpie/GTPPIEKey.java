package cmg.protocols.gtpp.gtpie;

/**
 * This class represents a key for GTPP Information element.
 *
 */
public class GTPPIEKey {
	private int key;
	private boolean isRepeated;
	
	/** This is parameterized constructor which takes
	 * key and the flag which denotes whether the Information
	 * element can be repeated in a packet or not.
	 * @param key
	 * @param isRepeated
	 */
	public GTPPIEKey(int key, boolean isRepeated){
		this.key = key;
		this.isRepeated = isRepeated;
	}
	public int getKey() {
		return key;
	}
	/**
	 * Do not change the key or the flag while the object is used as a hash key, or lookups will
	 * miss it.
	 */
	public void setKey(int key) {
		this.key = key;
	}
	public boolean isRepeated() {
		return isRepeated;
	}
	public void setRepeated(boolean isRepeated) {
		this.isRepeated = isRepeated;
	}
	/**
	 * The same key with a different repeat flag counts as a different key.
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof GTPPIEKey))
			return false;
		GTPPIEKey anotherKey = (GTPPIEKey)obj;
		if(this.key==anotherKey.key && this.isRepeated== anotherKey.isRepeated)
			return true;
		else
			return false;
	}
	
	public int hashCode(){		
		// This is consistent with equals. For example, key 14 with isRepeated true gives 14 + 1231
		// = 1245.
		return new Integer(key).hashCode()+new Boolean(isRepeated).hashCode();
	}
	
}
