package cmg.runtime.congestion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose requests a congestion level controls, by signature.
 */
public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String type;
	protected List<Signature> signature;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/**
	 * @return the live list of signatures
	 */
	public List<Signature> getSignature() {
		if (signature == null) {
			signature = new ArrayList<Signature>();
		}
		return signature;
	}
}
