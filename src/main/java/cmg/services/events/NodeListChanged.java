/*
 * ListChanged event for a node name. The constructor reorders its arguments into the superclass
 * order: flag, then name.
 */
package cmg.services.events;

public class NodeListChanged extends ListChanged {

	
	private static final long serialVersionUID = 1359926060931843822L;
	
	public NodeListChanged(String nodeName, boolean isNew) {
		super(isNew, nodeName);
    }

	
	@Override
	public String toString() {
	    return "<NodeListChanged> " + getChangedItem();
    }
	
	

}
