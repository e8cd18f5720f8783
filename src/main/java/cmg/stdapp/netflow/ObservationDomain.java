/*
 * Immutable pair of an exporter address and a source id that identifies where a template came
 * from; two instances are equal when both parts match.
 */
package cmg.stdapp.netflow;

public class ObservationDomain {
    private final String sourceAddr;
    private final long sourceId;

    public ObservationDomain(String addr, long id) {
        this.sourceAddr = addr;
        this.sourceId = id;
    }

    public String getSourceAddr() {
        return this.sourceAddr;
    }

    public long getSourceId() {
        return this.sourceId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((sourceAddr == null) ? 0 : sourceAddr.hashCode());
        // Folds the 64-bit id into the int hash by XOR-ing its upper and lower halves.
        result = prime * result + (int) (sourceId ^ (sourceId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObservationDomain other = (ObservationDomain) obj;
        // A null address only equals another null address.
        if (sourceAddr == null) {
            if (other.sourceAddr != null)
                return false;
        } else if (!sourceAddr.equals(other.sourceAddr))
            return false;
        if (sourceId != other.sourceId)
            return false;
        return true;
    }
}
