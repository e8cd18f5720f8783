/*
 * Orders expirables by expiry time, so the earliest sorts first.
 */
package cmg.util.expirywatcher;

public abstract class AbstactExpirable implements Expirable {

    @Override
    public int compareTo(Expirable o)
    {
       return getExpiryTime().compareTo(o.getExpiryTime());
    }
}
