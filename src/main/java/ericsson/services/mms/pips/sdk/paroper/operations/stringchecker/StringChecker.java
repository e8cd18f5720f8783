package ericsson.services.mms.pips.sdk.paroper.operations.stringchecker;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
This operation executes the operations in the Yes and No blocks. The
operations that are susequently run is determined by the value of
compareType, checkValue and caseSensitive. The current value is compared to
the checkValue according to the value of compareType. If the current value
is equal, contains, startsWith or endsWith(depending on value of
compareType) then the operations in the Yes block is executed. If not, the
operations in the No block is executed. If caseSensitve=no then the "case"
(upper/lower) of current value is ignored.

    <br>
    <Tag tag="Terminal" type="EMPTY"/> <br>
    <Tag tag="Check" type="COMPLEX" required="YES">
    <Attribute name="caseSensitive" type="STRING" required="NO"> Determines
    if case is to be considered, defaults to yes.</Attribute>
    <Attribute name="compareType" type="STRING" required="YES"> The
    checktype - equal - contains - startsWith - endsWith</Attribute> <br>
    <Attribute name="value" type="STRING" required="YES"> A string to compare
    with </Attribute> </Tag> <Tag tag="Yes" type="COMPLEX" path="Check"
    required="YES"> A child block to Check - containing tasks that should be
    executed if the seach condition is fullfilled. </Tag> <Tag tag="Body"
    type="COMPLEXMAP" path="Check/Yes" parentType="AnyOperation"
    required="YES"/> <Tag tag="No" type="COMPLEX" path="Check" required="YES">
    A child block to Check - containing tasks that should be executed if the
    seach condition is not fullfilled. </Tag> <Tag tag="Body" type="COMPLEXMAP"
    path="Check/No" parentType="AnyOperation" required="YES"/> <br>
    <Description>
    <p>This operation executes the operations in the Yes and No blocks. The operations that are susequently run is determined by the value of compareType, checkValue and caseSensitive. The current value is compared to the checkValue according to the value of compareType. If the current value is equal, contains, startsWith or endsWith(depending on value of compareType) then the operations in the Yes block is executed. If not, the operations in the No block is executed. If caseSensitve=no then the "case" (upper/lower) of current value is ignored.</p>
    </Description> <br>
    <Example>
        <p>Below is a partial example of a MMMLog where the value of the
        RequestEntity/FileMetaData/SwId is checked.</p> If the SwId contains
        "CRAN", "CRAN" is replaced with "@MoId@", otherwise "CNOC" is
        replaced with "@MoId@".
        <br>
        <CodeBlock>
<![CDATA[
<StringChecker paramName="RequestEntity/FileMetaData/SwId" replaceValue="yes">
    <Check compareType="contains" value="CRAN" caseSensitive="no">
        <Yes>
            <StringReplace searchString="CRAN" replaceString="@MoId@"/>
        </Yes>
        <No>
            <StringReplace searchString="CNOC" replaceString="@MoId@"/>
        </No>
    </Check>
</StringChecker>
]]>
        </CodeBlock> The following string "CRAN&#95;MP&#95;CXP903443&#95;P1R1" is
        given as input values to the operation. For each iteration of the
        StringReplace operation in the Yes and No blocks, the parameter value
        of RequestEntity/FileMetaData/SwId changes according to the following
        table: <br>
    <table>
        <tr>
            <td>Iterationnumber</td>
            <td>Parameter value</td>
        </tr>
        <tr>
            <td>0(input parameter)</td>
            <td>CRAN_MP_CXP903443_P1R1</td>
        </tr>
        <tr>
            <td>1</td>
            <td>@MoId@_MP_CXP903443_P1R1</td>
        </tr>
        <tr>
            <td>Terminates</td>
            <td></td>
        </tr>
    </table>

    <p> After the termination of this operation, the new value of
    RequestEntity/FileMetaData/SwId is "@MoId@_MP_CXP903443_P1R1"</p>
     </Example>
 */
public class StringChecker extends AbstractBaseOperation {

    private static final String TAG_CHECK = "Check";

    private static final String ATTR_CASESENSITIVE = "caseSensitive";

    private static final String ATTR_COMPARETYPE = "compareType";

    private static final String ATTR_VALUE = "value";

    private static final String TAG_YES = "Yes";

    private static final String TAG_NO = "No";

    protected List<ParameterOperation> yesOperations = new ArrayList<ParameterOperation>();

    protected List<ParameterOperation> noOperations = new ArrayList<ParameterOperation>();

    protected String checkValue = "";

    protected boolean caseSensitive = true;

    public static final short COMPARE_TYPE_EQUAL = 0;

    /**
     * Value that indicates that you wnat a check if the parameter contains a match.<br>
     * String param has: "This is some string" compare:"some" value:true
     */
    public static final short COMPARE_TYPE_CONTAINS = 1;

    public static final short COMPARE_TYPE_STARTSWITH = 2;

    public static final short COMPARE_TYPE_ENDSWITH = 3;

    protected short compareType = StringChecker.COMPARE_TYPE_CONTAINS;

    public StringChecker() {
    }

    @Override
    public void init(Node config) throws InitException {
        super.init(config);

        // Only the first Check element is used; any further ones are ignored, and none at all
        // raises an exception.
        List<Node> checkVec = XMLMethods.getElementsByTagName(TAG_CHECK, config);
        if (checkVec.size() == 0)
            throw_ToManyOrNoneTagException(TAG_CHECK);
        Node checkNode = checkVec.get(0);

        // Set the CaseSensitive value
        String caseSens = XMLMethods.getAttributeValue(ATTR_CASESENSITIVE, checkNode);

        // Only the exact lower-case "no" turns case sensitivity off; any other value or a missing
        // attribute keeps it on.
        if ("no".equals(caseSens))
            this.caseSensitive = false;

        // Set the compareType.
        String compareType = XMLMethods.getAttributeValue(ATTR_COMPARETYPE, checkNode);

        if (compareType == null)
            throw_MissingAttributeException(TAG_CHECK, ATTR_COMPARETYPE, null);

        setCompareType(compareType);

        // Set checkValue
        this.checkValue = XMLMethods.getAttributeValue(ATTR_VALUE, checkNode);

        if (this.checkValue == null) {
            throw new InitException(operationName + " : Attribute '" + ATTR_VALUE + "' in tag <" + TAG_CHECK
                    + "> is missing or contains incorrect value.");
        }

        // Must come after caseSensitive is read: the check value is lowered once here, so execute
        // only has to lower the input.
        if (!this.caseSensitive) {
            this.checkValue = this.checkValue.toLowerCase();
        }

        // Both Yes and No blocks are required even when empty; only the first of each is used.
        List<Node> yesVec = XMLMethods.getElementsByTagName(TAG_YES, checkNode);
        if (yesVec.size() == 0)
            throw new InitException(operationName + " : <" + TAG_YES + " is missing in <" + TAG_CHECK + ">.");

        List<Node> noVec = XMLMethods.getElementsByTagName(TAG_NO, checkNode);
        if (noVec.size() == 0)
            throw new InitException(operationName + " : <" + TAG_NO + " is missing in <" + TAG_CHECK + ">.");

        Node yesNode = yesVec.get(0);
        Node noNode = noVec.get(0);

        List<Node> operationYesVec = XMLMethods.getElements(yesNode);
        List<Node> operationNoVec = XMLMethods.getElements(noNode);

        try {
            this.yesOperations = DefinitionParser.buildParameterOperationArray(operationYesVec);
            this.noOperations = DefinitionParser.buildParameterOperationArray(operationNoVec);
        } catch (ConfigException e) {
            throw new InitException(operationName + ": " + e.getMessage());
        }

    }

    @Override
    public Object execute(Object value, Map<String, Object> collection) throws ExecutionException {
        // A null value runs neither block and stays null.
        if (value == null)
            return null;

        String in = String.valueOf(value);

        // Only the compared copy is lowered; the branches receive the original value with its case
        // intact.
        if (!this.caseSensitive) {
            in = in.toLowerCase();
        }

        switch (this.compareType) {

        case COMPARE_TYPE_EQUAL:
            if (in.equals(this.checkValue))
                return executeOperations(this.yesOperations, value, collection);
            return executeOperations(this.noOperations, value, collection);

        case COMPARE_TYPE_CONTAINS:
            // An empty check value matches every input here and in startsWith and endsWith, since
            // every string contains the empty string.
            if (in.indexOf(this.checkValue) != -1)
                return executeOperations(this.yesOperations, value, collection);
            return executeOperations(this.noOperations, value, collection);

        case COMPARE_TYPE_STARTSWITH:
            if (in.startsWith(this.checkValue))
                return executeOperations(this.yesOperations, value, collection);
            return executeOperations(this.noOperations, value, collection);

        case COMPARE_TYPE_ENDSWITH:
            if (in.endsWith(this.checkValue))
                return executeOperations(this.yesOperations, value, collection);
            return executeOperations(this.noOperations, value, collection);

        // Reached only when a short outside 0..3 was set through setCompareType(short); the
        // message string then becomes the result instead of an exception.
        default:
            return operationName + ": undefined path.";
        }

    }

    /**
     * Sets the type of the compare from its name, ignoring case: "equal" or "equals", "contains", "startsWith" or
     * "endsWith". Default value is COMPARE_TYPE_CONTAINS.
     * 
     * @throws InitException if the name is not one of these
     */
    public void setCompareType(String compareType) throws InitException {
        // Names are matched ignoring case, so "STARTSWITH" and "startswith" both work; null fails
        // every test and reaches the exception.
        if ("contains".equalsIgnoreCase(compareType))
            this.compareType = COMPARE_TYPE_CONTAINS;
        else if ("equal".equalsIgnoreCase(compareType) || "equals".equalsIgnoreCase(compareType))
            this.compareType = COMPARE_TYPE_EQUAL;
        else if ("endsWith".equalsIgnoreCase(compareType))
            this.compareType = COMPARE_TYPE_ENDSWITH;
        else if ("startsWith".equalsIgnoreCase(compareType))
            this.compareType = COMPARE_TYPE_STARTSWITH;
        else
            throw new InitException(operationName + " : The attribute '" + ATTR_COMPARETYPE + " ' contains an invalid value '"
                    + compareType + "'");
    }

    /**
     * Sets the type of the compare when the parameter has String value. See the COMPARE_TYPE_ constants for possible
     * values. Default value is COMPARE_TYPE_CONTAINS.
     */
    public void setCompareType(short compareType) {
        // No range check: a value outside the COMPARE_TYPE_ constants is kept and sends execute to
        // its default branch.
        this.compareType = compareType;
    }

    /**
     * Appends to the current list, which init replaces with a freshly built one; operations added
     * before init are discarded.
     */
    public void addYesOperation(ParameterOperation operation) {
        this.yesOperations.add(operation);
    }

    public void addNoOperation(ParameterOperation operation) {
        this.noOperations.add(operation);
    }

    /**
     * Sets the string the current value is compared with. It is stored in lower case when the compare is not case
     * sensitive.
     */
    public void setCheckValue(String value) {
        // With case sensitivity off, a null value is ignored and the previous check value kept;
        // with it on, null is stored as given.
        if (!this.caseSensitive) {
            if (value != null) {
                this.checkValue = value.toLowerCase();
            }
        } else {
            this.checkValue = value;
        }
    }

    /**
     * Sets if the case should be taken into account when comparing String. The default value is true.
     */
    public void setCaseSensitive(boolean flag) {
        // Turning sensitivity back on cannot restore case already lowered, so set case sensitivity
        // before the check value.
        this.caseSensitive = flag;
        if (!this.caseSensitive && this.checkValue != null) {
            this.checkValue = this.checkValue.toLowerCase();
        }
    }

    @Override
    public Object execute(Object value) throws ExecutionException {
        // Branch operations need the parameter collection, so this form is refused.
        throw new ExecutionException("Method not supported. A map collection is requried.");
    }

    @Override
    public void toJava(JavaFormatterRenderer ren) {
        String renderStr = "";

        String checkValue = escape(this.checkValue);
        String caseStr = this.caseSensitive ? "" : ".toLowerCase()";

        switch (this.compareType) {
        case COMPARE_TYPE_EQUAL:
            renderStr = "equals(\"" + checkValue + "\")";
            break;
        case COMPARE_TYPE_CONTAINS:
            renderStr = "indexOf(\"" + checkValue + "\") != -1";
            break;
        case COMPARE_TYPE_STARTSWITH:
            renderStr = "startsWith(\"" + checkValue + "\")";
            break;
        case COMPARE_TYPE_ENDSWITH:
            renderStr = "endsWith(\"" + checkValue + "\")";
            break;
        default:
            break;
        }

        // Like execute, the generated test enters neither branch when the parameter is null.
        ren.println("if(resultMap.get(\"" + this.paramName + "\") != null && String.valueOf( resultMap.get(\"" + this.paramName
                + "\") )" + caseStr + "." + renderStr + ")");

        ren.println("{").indent();

        for (ParameterOperation oper : yesOperations) {
            oper.toJava(ren);
        }

        ren.outdent().println("}");

        // The else is left out when the No block is empty, since it would run nothing.
        if (!noOperations.isEmpty()) {
            ren.println("else if(resultMap.get(\"" + this.paramName + "\") != null)").println("{").indent();

            for (ParameterOperation oper : noOperations) {
                oper.toJava(ren);
            }

            ren.outdent().println("}");
        }
        ren.println("");
    }
}
