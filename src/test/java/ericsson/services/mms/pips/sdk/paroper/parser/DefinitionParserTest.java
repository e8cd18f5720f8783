/*
 * Checks that DefinitionParser reads an XML file of registered operations and parameter groups
 * into a ParameterModel, whose groups apply each parameter's operations to a map of values. The
 * read helper wraps the given groups in a definition that registers six operations by class name,
 * so each test supplies only its groups. A group returns one result per parameter, and a parameter
 * whose operations fail is marked instead of stopping the rest.
 */
package ericsson.services.mms.pips.sdk.paroper.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.holders.ParameterModel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Parameter definitions read by the parser give the model whose groups turn the values of a
 * collection with the operations that the definitions register.
 */
public class DefinitionParserTest {

	/**
	 * The package prefix of the operation classes that are registered under the names used in the
	 * group XML.
	 */
	private static final String OPERATIONS = "ericsson.services.mms.pips.sdk.paroper.operations.";

	private static ParameterModel read(String groups) throws Exception {
		File file = File.createTempFile("definition", ".xml");
		// The file is only needed while parsing, and it is deleted when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), ("<Definition><Typedef>"
				+ "<Operation name=\"Strip\" classname=\"" + OPERATIONS + "prefixsuffixremover.PrefixSuffixRemover\"/>"
				+ "<Operation name=\"AddPrefix\" classname=\"" + OPERATIONS + "presuffixadder.PreSuffixAdder\"/>"
				+ "<Operation name=\"Math\" classname=\"" + OPERATIONS + "math.Aritmethic\"/>"
				+ "<Operation name=\"Merge\" classname=\"" + OPERATIONS + "merge.MergeOperation\"/>"
				+ "<Operation name=\"Random\" classname=\"" + OPERATIONS + "randomNumberGenerator.RandomNumberGenerator\"/>"
				+ "<Operation name=\"Tokens\" classname=\"" + OPERATIONS + "tokenizer.Tokenizer\"/>"
				+ "</Typedef>" + groups + "</Definition>").getBytes("UTF-8"));
		return new DefinitionParser().getParameterDefinitionModel(file.getPath());
	}

	@Test
	public void theGroupsOfTheDefinitionsTurnTheValuesWithTheirOperations() throws Exception {
		// msisdn: removing '0' more than once strips both leading zeros of 00701 to give 701, and
		// the prefix turns that into 46701, while the inner 0 stays. list: the value is split on
		// ';' and each token gets the prefix, so 702;703 becomes 46702;46703.
		ParameterModel model = read("<ParameterGroup name=\"charging\">"
				+ "<Parameter name=\"msisdn\"><Strip><Remove once=\"no\">0</Remove></Strip><AddPrefix><Prefix value=\"46\"/></AddPrefix></Parameter>"
				+ "<Parameter name=\"units\" value=\"10\"><Math><Multiply number=\"2\"/><Plus number=\"1\"/></Math></Parameter>"
				+ "<Parameter name=\"bonus\"><Math><Plus number=\"1\"/></Math></Parameter>"
				// a reference among the operations of each token is skipped
				+ "<Parameter name=\"list\"><Tokens><Delimiter>;</Delimiter><ForEachToken><Strip refid=\"strip\"/>"
				+ "<AddPrefix><Prefix value=\"46\"/></AddPrefix></ForEachToken></Tokens></Parameter>"
				+ "</ParameterGroup>");
		Map<String, Object> collection = new HashMap<String, Object>();
		collection.put("msisdn", "00701");
		collection.put("list", "702;703");
		collection.put("bonus", "none");
		// 'units' is not in the collection, so the value given in its definition is used.
		Map<String, Object> result = model.getGroup("charging").executeOperations(collection);
		assertEquals("46701", result.get("msisdn"));
		// 10 × 2 + 1 = 21, with the operations applied in the order they are written.
		assertEquals(21.0, ((Number) result.get("units")).doubleValue(), 1e-9);
		assertEquals("46702;46703", result.get("list"));
		// a parameter that fails is marked and the others are still turned
		assertEquals("EXECUTION_FAILED", result.get("bonus"));

		try {
			// An operation element whose name is not registered in Typedef makes reading fail.
			read("<ParameterGroup name=\"charging\"><Parameter name=\"msisdn\"><Reverse/></Parameter></ParameterGroup>");
			fail("an operation that is not registered was built");
		} catch (ConfigException e) {
			assertEquals("Operation 'Reverse' is not registred.", e.getMessage());
		}
	}

	@Test
	public void aMergeWithoutItsOptionalSeparatorAndARandomRangeFromZeroRun() throws Exception {
		// Merge joins the values of the names that match id_\d. With no separator given, the test
		// expects '|', so a and b give a|b.
		ParameterModel model = read("<ParameterGroup name=\"ids\">"
				+ "<Parameter name=\"all\"><Merge><MergeOf>values</MergeOf><NamePattern><![CDATA[id_\\d]]></NamePattern></Merge></Parameter>"
				+ "<Parameter name=\"slot\"><Random><Datatype>Integer</Datatype><Min>0</Min><Max>2</Max></Random></Parameter>"
				+ "</ParameterGroup>");
		Map<String, Object> collection = new HashMap<String, Object>();
		collection.put("id_1", "a");
		collection.put("id_2", "b");
		Map<String, Object> result = model.getGroup("ids").executeOperations(collection);
		assertEquals("a|b", result.get("all"));
		// The Integer range with Min 0 and Max 2 gives 0 or 1, so the maximum is not included.
		assertTrue(result.get("slot").equals(0) || result.get("slot").equals(1));
	}
}
