package cmg.stdapp.lookups.databaselookup;

/**
 * Modifier for database lookup.
 * 
 * 
 */

public class SqlDataModifier {

    private final String indexName;

    private final int beginIndex;

    private final int endIndex;

    /**
     * Constructor for <code>SqlDataModifier</code>.
     * 
     * @param beginIndex
     * @param endIndex
     * @param indexName
     */
    public SqlDataModifier(final int beginIndex, final int endIndex, final String indexName) {

        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.indexName = indexName;
    }

    /**
     * Returns the beginIndex.
     * 
     * @return the beginIndex
     */
    public int getBeginIndex() {
        return beginIndex;
    }

    /**
     * Returns the endIndex.
     * 
     * @return the endIndex
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns the indexName.
     * 
     * @return the indexName
     */
    public String getIndexName() {
        return indexName;
    }

}
