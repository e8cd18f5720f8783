package cmg.stdapp.netflow;

/**
 * The key of a template in the expiry order: the exporter's address and the template's key (source
 * id and template id). The collector maps it to the packet count at which the template expires; a
 * template that is sent again keeps one entry.
 */
public class TemplatePacketCounter {
	private final String address;
	private final long templateId;

	public TemplatePacketCounter(String address, long templateId) {
		this.address = address;
		this.templateId = templateId;
	}

	public String getAddress() {
		return address;
	}

	public long getTemplateId() {
		return templateId;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TemplatePacketCounter && ((TemplatePacketCounter) other).templateId == templateId
				&& ((TemplatePacketCounter) other).address.equals(address);
	}

	@Override
	public int hashCode() {
		return address.hashCode() * 31 + Long.hashCode(templateId);
	}
}
