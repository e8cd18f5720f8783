/*
 * Abstract event body for a change to a named item list. It holds the item name and a flag, both
 * set once through subclass constructors such as NodeListChanged.
 */
package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public abstract class ListChanged extends EventBody {


	private static final long serialVersionUID = -8496208049453479128L;
	private final boolean isNew;
	private final String changedItemName;

	public boolean isNew() {
		return isNew;
	}
	
	public String getChangedItem() {
		return changedItemName;
	}
	
	public ListChanged(boolean isNew, String itemName) {
		this.isNew = isNew;
		changedItemName = itemName;
    }


}
