/*
 * Adds string-form access to a map entry. Callers check isStringAccessSupported before using the
 * string getter and setter, which take the same key, reference path and index.
 */
package cmg.stdapp.diameter.model;

import java.util.List;

interface MapEntryStringInterface
    extends     MapEntryInterface
{
    
    public boolean isStringAccessSupported ();
    
    
    public String getMapValueAsString (String key,
                                       List <ModelNode> referenceNode,
                                       int index);
    
    
    public void setMapValueAsString (String key,
                                     String o,
                                     List <ModelNode> referenceNode,
                                     int index) throws ModelException;
}
