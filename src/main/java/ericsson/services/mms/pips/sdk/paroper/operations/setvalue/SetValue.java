/*
 * Replaces a parameter's value with a constant that init reads from the "Value" element, both when
 * the operation is run directly and in the Java source it renders.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.setvalue;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import org.w3c.dom.Node;

public class SetValue extends AbstractBaseOperation {

    protected Object newValue = "";

    @Override
    public void init(Node config) throws InitException {
        super.init(config);
        this.newValue = XMLMethods.getElementValue("Value", config);
        // A missing Value element leaves an empty string, so execute returns "" rather than null
        // and ignores its input.
        if (this.newValue == null)
            this.newValue = "";
    }

    @Override
    public Object execute(Object value) throws ExecutionException {
        return this.newValue;
    }

    @Override
    public void toJava(cmg.stdapp.formatter.xml2java.JavaFormatterRenderer ren) {
        // Emits one resultMap.put statement that stores the constant under paramName as a string
        // literal passed through escape.
        ren.println("resultMap.put(\"" + this.paramName + "\", \"" + escape((String) newValue) + "\");");
    }

}
