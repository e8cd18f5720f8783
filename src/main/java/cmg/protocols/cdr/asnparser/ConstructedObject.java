/*
 * Holds one ASN.1 definition as read by ASN1Parser: its full header line and its member strings in
 * file order; getFields returns the live list.
 */
package cmg.protocols.cdr.asnparser;

import java.util.ArrayList;
import java.util.List;

public class ConstructedObject {
    private String header;
    private List<String> fields = new ArrayList<String>();

    public ConstructedObject() {
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setField(String field) {
        this.fields.add(field);
    }

    public String getHeader() {
        return header;
    }

    public List<String> getFields() {
        return fields;
    }
}
