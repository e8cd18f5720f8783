/*
 * Contract for types that produce their own copy, as DataUnit does.
 */
package cmg.protocols.cdr.cloner;

public interface ICloneable {
    

    public Object getClonedObject() throws CloningException;
}
