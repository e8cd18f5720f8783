/*
 * Lets a node be read and written by string key. Each call takes the reference node path and
 * index, so values nested inside grouped or list nodes can be located.
 */
package cmg.stdapp.diameter.model;

import java.util.List;

/**
 * Mapping between string keys and ModelNodes.
 */
interface MapEntryInterface
{
    
    public Object getMapValue (String key,
                               List <ModelNode> referenceNode,
                               int index);
    
    
    public void setMapValue (String key,
                             Object o,
                             List <ModelNode> referenceNode,
                             int index) throws ModelException;
    
    public int getId ();
    
    public String getKey ();
}
