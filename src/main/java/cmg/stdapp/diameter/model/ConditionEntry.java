/*
 * Both fields must be non-null, and equality, hashing and ordering all use both of them.
 */
package cmg.stdapp.diameter.model;

/**
 * A condition given by a key and the value it is required to have.
 */
class ConditionEntry implements Comparable<ConditionEntry>, Cloneable
{

	public ConditionEntry(String key, String requiredValue)
	{
		if(key == null)
			throw new NullPointerException("key is null"); //$NON-NLS-1$
		if(requiredValue == null)
			throw new NullPointerException("requiredValue is null"); //$NON-NLS-1$
		m_key = key;
		m_requiredValue = requiredValue;
	}

	public String getRequiredValue()
	{
		return m_requiredValue;
	}

	public String getKey()
	{
		return m_key;
	}

	/**
	 * A shallow copy is enough, since both fields are final Strings.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public int compareTo(ConditionEntry that)
	{
		int diff = m_key.compareTo(that.m_key);
		// Sorts by key, then by value: ("a","2") comes before ("b","1"), and ("a","1") before
		// ("a","2").
		if(diff == 0)
			diff = m_requiredValue.compareTo(that.m_requiredValue);
		return diff;
	}

	public boolean equals(Object o)
	{
		if(null != o && o instanceof ConditionEntry)
		{
			ConditionEntry that = (ConditionEntry) o;
			return m_key.equals(that.m_key) && m_requiredValue.equals(that.m_requiredValue);
		}
		return false;
	}

	public int hashCode()
	{
		return m_key.hashCode() ^ m_requiredValue.hashCode();
	}

	public String toString()
	{
		return "<Condition key=\"" + m_key + "\" value=\"" + m_requiredValue + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private final String m_key;
	private final String m_requiredValue;
}
