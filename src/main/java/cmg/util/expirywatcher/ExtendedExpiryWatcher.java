/*
 * Adds lookup and replacement by id on top of the base watcher: a map from id to expirable is kept
 * next to the base set, and add, both removes and terminate change the map under the map's lock
 * before calling the base method.
 */
package cmg.util.expirywatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Extended version of {@link ExpiryWatcher}
 * <strong>This class is thread-safe</strong>
 * @param <E> the type of expirable being watched
 */
public class ExtendedExpiryWatcher<E extends ExtendedExpirable> extends ExpiryWatcher<E> {
    
    private Map<String,E> myExpirables = new HashMap<String, E>();
    
    public ExtendedExpiryWatcher() {
        super();
    }
    
    @Override
    public boolean add(E expirable) {
        synchronized (this.myExpirables) {
            // Putting under an existing id returns the displaced entry, which is taken out of the
            // watch set so the new expirable replaces it.
            E previous = myExpirables.put(expirable.getId(), expirable);
            if (previous != null) {
                super.remove(previous);
            }
            return super.add(expirable);
        }
    }
    
    public boolean containsKey(String key) {
        synchronized (this.myExpirables) {
            return this.myExpirables.containsKey(key);
        }
    }
    
    public E remove(String key) {
        synchronized (this.myExpirables) {
            E previous = this.myExpirables.remove(key);
            if (null != previous) {
                super.remove(previous);
            }
            return previous;
        }
    }
    
    @Override
    public boolean remove(E expirable) {
        // A null argument returns false without touching the map or the set; otherwise the map
        // entry is dropped by the expirable's id.
        if (null != expirable) {
            synchronized (this.myExpirables) { 
                this.myExpirables.remove(expirable.getId());
                return super.remove(expirable);
            }
        }
        return false;
    }
    
    @Override
    public void terminate() {
        // The base watcher is stopped first, then the id map is emptied.
        super.terminate();
        synchronized (this.myExpirables) { 
            this.myExpirables.clear();
        }
    }
    
}
