package cmg.stdapp.diameter.model;

/**
 * Equality, hashing and ordering use only the value; two entries differing only in alias are
 * equal.
 */
class EnumValue implements Comparable<EnumValue>, Cloneable
{

	/**
	 * @param value
	 *            internal diameter representation in String form (10,200...)
	 * @param alias
	 *            alias represents string representation of Enum Value If alias is null - alias is not set
	 */
	public EnumValue(String value, String alias)
	{
		if(value == null)
			throw new NullPointerException("value is null"); //$NON-NLS-1$
		m_value = value;
		m_alias = alias;
	}

	public String getAlias()
	{
		return m_alias;
	}

	public String getValue()
	{
		return m_value;
	}

	/**
	 * Swaps value and alias. Without an alias the same instance is returned.
	 */
	public EnumValue reverse()
	{
		if(m_alias == null)
			return this;
		else
			return new EnumValue(m_alias, m_value);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public int compareTo(EnumValue that)
	{
		// Plain string order, so "10" sorts before "9".
		return m_value.compareTo(that.m_value);
	}

	public boolean equals(Object o)
	{
		if(null != o && o instanceof EnumValue)
		{
			EnumValue that = (EnumValue) o;
			return m_value.equals(that.m_value);
		}
		return false;
	}

	public int hashCode()
	{
		return m_value.hashCode();
	}

	public String toString()
	{
		return "<EnumValue value=\"" + m_value + '"' + (m_alias != null ? (" alias=\"" + m_alias + '"') : "") + "/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private final String m_value;
	private final String m_alias;
}
