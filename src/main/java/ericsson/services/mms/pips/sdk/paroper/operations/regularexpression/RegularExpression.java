/*
 * Applies one compiled regular expression to an input value in one of five modes, chosen by which
 * single mode element the XML configuration holds. init checks each mode tag in turn, threading a
 * found flag through validateAndCompilePattern so that a second tag fails. That pass compiles the
 * pattern and, for Matches and Contains, builds the nested Yes/No operation lists, or for
 * Substitute reads the replacement. The two-argument execute dispatches on the mode: match and
 * contains run the chosen nested operations, extract returns the first match, substitute replaces
 * all matches, and count returns how many finds occur. toJava renders equivalent Java source that
 * reads and writes resultMap.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.regularexpression;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Pips operation Regular Expression can be used to perform regular expression operations on the input data. It has the following operative
 * functions:
 * <p>
 * <i>Match, Contains, Extract, Substitute and Count</i>
 */
public class RegularExpression extends AbstractBaseOperation
{

    /** Used when the executionType is MATCH */
    public static final short TYPE_MATCH = 0;

    /** Used when the executionType is CONTAINS */
    public static final short TYPE_CONTAINS = 1;

    /** Used when the executionType is SUBSTITUTE */
    public static final short TYPE_SUBSTITUTE = 2;

    /** Used when the executionType is EXTRACT */
    public static final short TYPE_EXTRACT = 3;

    /** Used when the executionType is COUNT */
    public static final short TYPE_COUNT = 4;

    public static final String TAG_MATCH = "Matches";

    public static final String TAG_CONTAINS = "Contains";

    public static final String TAG_SUBSTITUTE = "Substitute";

    public static final String TAG_EXTRACT = "Extract";

    public static final String TAG_COUNT = "Count";

    public static final String TAG_YES = "Yes";

    public static final String TAG_NO = "No";

    // The expression value for the type
    public static final String ATTR_EXPRESSION = "expression";

    // The substitute expression value for the type SUBSTITUTE
    public static final String ATTR_TO_EXPRESSION = "to_expression";


    /**
     * Holds the single pattern compiled in init from the one mode element that was found.
     */
    private Pattern pattern;

    /**
     * Overwritten in validateAndCompilePattern with the constant for whichever mode tag is
     * present.
     */
    private short type = TYPE_COUNT;

    private String substitutionString;

    // This is used for both MATCH and CONTAINS
    private List<ParameterOperation> yesOperations;

    /**
     * Run when MATCH or CONTAINS fails; it is set only for those two types and stays null
     * otherwise.
     */
    private List<ParameterOperation> noOperations;

    /**
     * Initialize the Regular Expression operation.
     * 
     * @param config
     *            Represents the configuration tag
     */
    @Override
    public void init(Node config) throws InitException
    {
        super.init(config);

        // validate tag count
        boolean tagFound = validateAndCompilePattern(config, TAG_MATCH, false);
        // Each call's result is passed to the next, so if Matches is found and then Contains is
        // found, the second call throws.
        tagFound = validateAndCompilePattern(config, TAG_CONTAINS, tagFound);
        tagFound = validateAndCompilePattern(config, TAG_SUBSTITUTE, tagFound);
        tagFound = validateAndCompilePattern(config, TAG_EXTRACT, tagFound);
        // Count is the default type
        tagFound = validateAndCompilePattern(config, TAG_COUNT, tagFound);
        if (!tagFound)
            throw new InitException(this.operationName
                + " : One occurance of Contains, Matches, Substitute, Extract or Count must be defined. ");
        
    }

    /**
     * Returns true if this tag or an earlier one was found. A second occurrence of the same tag is
     * handed to throw_ToManyTagsException, and a single occurrence after another mode tag throws
     * InitException.
     */
    private boolean validateAndCompilePattern(final Node config, final String tag, boolean tagFound) throws InitException
    {
        Vector<Node> nodeList = XMLMethods.getElementsByTagName(tag, config);
        if (nodeList.size() > 1)
        {
            throw_ToManyTagsException(tag);
        }
        else if (nodeList.size() == 1)
        {
            if (tagFound)
                throw new InitException(this.operationName
                    + " : It's not possible to define more than one occurance of Contains, Matches, Substitute, Extract or Count. ");
            tagFound = true;

            // The tag argument always comes from one of the constants in init, so exactly one
            // branch applies.
            if (tag.equalsIgnoreCase(TAG_MATCH))
                type = TYPE_MATCH;
            else if (tag.equalsIgnoreCase(TAG_CONTAINS))
                type = TYPE_CONTAINS;
            else if (tag.equalsIgnoreCase(TAG_SUBSTITUTE))
                type = TYPE_SUBSTITUTE;
            else if (tag.equalsIgnoreCase(TAG_EXTRACT))
                type = TYPE_EXTRACT;
            else if (tag.equalsIgnoreCase(TAG_COUNT))
                type = TYPE_COUNT;

            Node node = nodeList.get(0);

            String expression = getExpression(ATTR_EXPRESSION, node, tag);
            compilePattern(expression, tag, ATTR_EXPRESSION);
        
            // type is the value set just above for this tag.
            if (type == TYPE_MATCH || type == TYPE_CONTAINS)
            {

                Vector<Node> yesNodes = XMLMethods.getElementsByTagName(TAG_YES, node);
                // Exactly one Yes child is required under the mode element, and likewise exactly
                // one No child below.
                if (yesNodes.size() != 1)
                    throw_ToManyOrNoneTagException(TAG_YES);

                try
                {
                    this.yesOperations = DefinitionParser.buildParameterOperationArray(yesNodes.get(0));
                }
                catch (ConfigException e)
                {
                    // Configuration errors in the nested operations are rethrown as InitException,
                    // prefixed with this operation's name.
                    throw new InitException(this.operationName + " : " + e.getMessage());
                }

                Vector<Node> noNodes = XMLMethods.getElementsByTagName(TAG_NO, node);
                if (noNodes.size() != 1)
                    throw_ToManyOrNoneTagException(TAG_NO);

                try
                {
                    this.noOperations = DefinitionParser.buildParameterOperationArray(noNodes.get(0));
                }
                catch (ConfigException e)
                {
                    throw new InitException(this.operationName + " : " + e.getMessage());
                }
            }
            else if (type == TYPE_SUBSTITUTE)
            {
                // Matcher.replaceAll later treats $ and backslash in this string specially, so $1
                // refers to the first capture group.
                this.substitutionString = getExpression(ATTR_TO_EXPRESSION, node, tag);
            }
        }
        
        return tagFound;
        
    }

    /**
     * A null value means the attribute is absent and is reported through
     * throw_MissingAttributeException; an empty attribute passes through unchanged.
     */
    private String getExpression(String attribute, Node node, String tag) throws InitException
    {
        String expression = XMLMethods.getAttributeValue(attribute, node);
        if (expression == null)
            throw_MissingAttributeException(tag, attribute, expression);
    
        return expression;
    }

    private void compilePattern(String expression, String tag, String attribute) throws InitException
    {
        try
        {
            this.pattern = Pattern.compile(expression);
        }
        catch (PatternSyntaxException e)
        {
            // A syntax error is reported through the same helper as a missing attribute, with the
            // rejected expression text.
            throw_MissingAttributeException(tag, attribute, expression);
        }
    }

    @Override
    public Object execute(Object value, Map<String, Object> collection) throws ExecutionException
    {
        // A null input returns at once, so no nested operations run for it.
        if(value == null)
            return null;
        
        // Non-string inputs are matched against their toString form.
        String indata = value.toString();

        boolean matcherResult = false;
        Matcher matcher = this.pattern.matcher(indata);
        
        if (type == TYPE_MATCH)
        {
            // matches() requires the whole input to match; for example, pattern a+ fails on "aab"
            // under MATCH but succeeds under CONTAINS.
            matcherResult = matcher.matches();
            if (matcherResult)
                return executeOperations(this.yesOperations, value, collection);
            else
                return executeOperations(this.noOperations, value, collection);
        }
        
        if (type == TYPE_CONTAINS || type == TYPE_EXTRACT)
        {
            matcherResult = matcher.find();
            if(type == TYPE_EXTRACT)
            {
                if (matcherResult)
                {
                    // group(0) is the full text of the first match; for example, pattern \d+ on
                    // "ab12cd34" returns "12".
                    MatchResult result = matcher.toMatchResult();
                    return result.group(0);
                }
                else
                {
                    // When nothing matches, the original object is returned, not its string form.
                    return value;
                }
            }
            
            else if (matcherResult)
                return executeOperations(this.yesOperations, value, collection);
            else
                return executeOperations(this.noOperations, value, collection);
        }
        
        else if (type == TYPE_SUBSTITUTE)
        {
            // The result is always a String, even when the input was another type.
            String subRes = matcher.replaceAll(this.substitutionString);
            return subRes;
        }
        
        else if (type == TYPE_COUNT)
        {
            int numberOfMatches = 0;
            // Each find resumes after the previous match, so "aa" in "aaaa" counts 2, and a
            // pattern that can match empty text counts every position; for example, x* on "ab"
            // counts 3.
            while(matcher.find())
                ++numberOfMatches;
            return numberOfMatches;
        }

        throw new ExecutionException(this.operationName + " : Unknown type = " + type + 
            ". Following types are supported : " + TAG_CONTAINS + "," + TAG_MATCH + "," + TAG_EXTRACT + "," + TAG_SUBSTITUTE + "," + TAG_CONTAINS);
    }
        
    @Override
    public Object execute(Object value) throws ExecutionException
    {
        // Callers must use the two-argument form, which passes the collection on to the nested
        // operations.
        throw new ExecutionException("Method not supported. A map collection is requried.");
    }



    @Override
    public void toJava(JavaFormatterRenderer ren)
    {
        // The source is built from the XML element's attribute text rather than the compiled
        // pattern; a missing element raises RuntimeException.
        Element elem = getElementForType( this.type );
        
        
        // Each pattern member is stored under a name carrying a renderer suffix, unlike the
        // generator's fixed Random member name.
        String patternVar = "pattern" + ren.nextSuffix();
        String expStr = escape(elem.getAttribute(ATTR_EXPRESSION));
        ren.getMembers().put(patternVar, "Pattern " + patternVar + " = Pattern.compile(\"" + expStr + "\");");
        
        // This block limits the scope of the local matcher, so each operation can declare its own
        // in the same generated method. Like execute, it leaves a null value as it is.
        ren.println("if(resultMap.get(\"" + this.paramName + "\") != null)").println("{").indent();
        
        // String.valueOf gives the same text as execute's toString for the non-null values that
        // reach here.
        ren.println("Matcher matcher = " + patternVar + ".matcher(String.valueOf(resultMap.get(\"" + this.paramName + "\")));");
        
        if(this.type == RegularExpression.TYPE_MATCH)
        {
            ren.println("if(matcher.matches())")
                .println("{").indent();
            
                // Nested operations print their own statements inside the braces, reading and
                // writing resultMap themselves.
                for (ParameterOperation oper : this.yesOperations)
                    oper.toJava(ren);
            
            ren.outdent().println("}");
            // The else branch is left out when the No list is empty, while the if branch is always
            // printed, even when the Yes list is empty.
            if(!this.noOperations.isEmpty())
            {
                ren.println("else")
                    .println("{").indent();
                    for (ParameterOperation oper : this.noOperations)
                        oper.toJava(ren);
                    
                ren.outdent().println("}");
            }
            
        }
        else if(this.type == RegularExpression.TYPE_EXTRACT)
        {
            ren.println("if(matcher.find())")
                .println("{").indent();
            
                // There is no else branch, so an unmatched value stays in resultMap unchanged,
                // just as execute returns it unchanged.
                ren.println("resultMap.put(\"" + this.paramName + "\", matcher.group());");
            
            ren.outdent().println("}");
        }
        else if(this.type == RegularExpression.TYPE_CONTAINS)
        {
            ren.println("if(matcher.find())")
                .println("{").indent();
            
                for (ParameterOperation oper : this.yesOperations)
                    oper.toJava(ren);
            
            ren.outdent().println("}");
            if(!this.noOperations.isEmpty())
            {
                ren.println("else")
                    .println("{").indent();
                    for (ParameterOperation oper : this.noOperations)
                        oper.toJava(ren);
                    
                ren.outdent().println("}");
            }
        }
        else if(this.type == RegularExpression.TYPE_SUBSTITUTE)
        {
            // The replacement comes from the to_expression attribute at render time and is placed
            // in a string literal.
            ren.println("resultMap.put(\"" + paramName +"\", matcher.replaceAll(\"" + escape(elem.getAttribute(ATTR_TO_EXPRESSION)) + "\"));");
        }
        else if(this.type == RegularExpression.TYPE_COUNT)
        {
            // The extra block keeps the local count variable from clashing with another Count
            // operation in the same method.
            ren.println("{").indent();
            
            ren.println("int count = 0; while(matcher.find()) { count++; }");
            ren.println("resultMap.put(\"" + paramName + "\", count);");
            
            ren.outdent().println("}");
        }
        
        // Closes the null-check block opened before the matcher declaration.
        ren.outdent().println("}")
            .println("");
    }

    /**
     * Maps the type back to its tag name, then returns the first direct child element whose name
     * equals it exactly.
     */
    private Element getElementForType( short matchType )
    {
        String typeName = "";
        
        switch(matchType)
        {
            case RegularExpression.TYPE_MATCH:
                typeName = TAG_MATCH;
                break;
            case RegularExpression.TYPE_CONTAINS:
                typeName = TAG_CONTAINS;
                break;
            case RegularExpression.TYPE_EXTRACT:
                typeName = TAG_EXTRACT;
                break;
            case RegularExpression.TYPE_SUBSTITUTE:
                typeName = TAG_SUBSTITUTE;
                break;
            case RegularExpression.TYPE_COUNT:
                typeName = TAG_COUNT;
                break;
        }
        
        // this.node is the inherited configuration node that init received.
        NodeList nodel = this.node.getChildNodes();
        for (int i = 0; i < nodel.getLength(); ++i)
        {
            Node node = nodel.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && typeName.equals(node.getNodeName()))
                return (Element) node;
        }

        // This is reached when no direct child carries the mode tag name.
        throw new RuntimeException("XML is incorrect and cannot be converted to Java, please validate XML");

    }
    

}
