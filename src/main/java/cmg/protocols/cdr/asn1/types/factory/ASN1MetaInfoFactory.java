/*
 * Resolves an ASN.1 type text to a data type object and its parser. A single shared instance is
 * built when the class loads. It fills an ordered table that maps regular expressions to type
 * keys, and it loads class names from the asn1metainfo.properties resource. getASN1MetaInfo takes
 * the first pattern that matches, looks up "<key>_DATATYPE" and "<key>_PARSER" in those
 * properties, creates both by reflection and returns them together. Type text that matches no
 * pattern gets only a UserDefinedDataTypeParser.
 */
package cmg.protocols.cdr.asn1.types.factory;

import cmg.protocols.cdr.asn1.exception.ASN1MetaInfoNotFoundException;
import cmg.protocols.cdr.asn1.types.AbstractASN1DataType;
import cmg.protocols.cdr.asn1.types.parser.DataTypeParser;
import cmg.protocols.cdr.asn1.types.parser.UserDefinedDataTypeParser;
import cmg.protocols.cdr.asnparser.ASN1Parser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ASN1MetaInfoFactory {
	private static ASN1MetaInfoFactory factory = new ASN1MetaInfoFactory();
	private static final String META_INFO_FILE = "asn1metainfo.properties";
	private static final String PARSER_SUFFIX = "_PARSER";
	private static final String DATA_TYPE_SUFFIX = "_DATATYPE";

	private Properties metaInfoProperties = new Properties();
	/**
	 * Insertion order is search order, which is why a LinkedHashMap is used: "SEQUENCE OF Item"
	 * must reach the SEQUENCE_OF pattern before the plain SEQUENCE one.
	 */
	private Map<String, String> patternMap = new LinkedHashMap<String, String>();

	private ASN1MetaInfoFactory(){
		patternMap.put(".*SEQUENCE.*OF.*","SEQUENCE_OF");
		patternMap.put(".*BOOLEAN.*", "BOOLEAN");
		patternMap.put(".*INTEGER.*", "INTEGER");
		patternMap.put(".*OCTET[ ]*STRING.*","OCTET_STRING");
		patternMap.put(".*ENUMERATED.*", "ENUMERATED");		
		patternMap.put(".*UTF8String.*","UTF8String");
		// SEQUENCE not followed by " OF "
		patternMap.put(".*SEQUENCE(?!.* OF .*).*", "SEQUENCE");
		patternMap.put(".*IA5STRING.*","IA5STRING");
		patternMap.put(".*CHOICE.*","CHOICE");
		patternMap.put(".*NOENCODE.*", "NOENCODE");

		try{
			// A relative resource name is resolved against this class's package, so the properties
			// file must sit beside this class.
			InputStream in = this.getClass().getResourceAsStream(META_INFO_FILE);
			try{
				metaInfoProperties.load(in);
			}finally{
				if(in!=null){
					in.close();
				}
			}
		}catch(IOException e){
			// Failing to load becomes an unchecked exception in static initialization, so it
			// surfaces as ExceptionInInitializerError the first time the class is used.
			throw new RuntimeException(e);
		}
	}

	public static ASN1MetaInfoFactory getFactory(){
		return factory;
	}	

	public ASN1MetaInfo getASN1MetaInfo(ASN1Parser asnParser, String asnType)throws ASN1MetaInfoNotFoundException{

		// The first pattern matched in the map's insertion order wins.
		Iterator<Map.Entry<String, String>> patternIterator = patternMap.entrySet().iterator();
		String dataTypeClazz = null;
		String parserClazz = null;
		boolean matchFound = false;
		while(patternIterator.hasNext()){
			Map.Entry<String,String> entry = patternIterator.next();
			// String.matches needs the whole text to match, so each pattern is wrapped in ".*" to
			// act as a containment test. For example, "OCTET STRING (SIZE(1..8))" misses the first
			// three patterns and matches the OCTET_STRING one.
			if(asnType.matches(entry.getKey())){
				dataTypeClazz = metaInfoProperties.getProperty(entry.getValue()+DATA_TYPE_SUFFIX);
				parserClazz = metaInfoProperties.getProperty(entry.getValue()+PARSER_SUFFIX);
				matchFound = true;
				break;
			}
		}
		ASN1MetaInfo metaInfo = new ASN1MetaInfo();
		if(matchFound){			
			if(dataTypeClazz==null||parserClazz==null){
				throw new ASN1MetaInfoNotFoundException("Either Data Type class or Parser Class not configured in MetaInfo property");
			}
			try {
				metaInfo.setDataType((AbstractASN1DataType)Class.forName(dataTypeClazz).newInstance());
				@SuppressWarnings("unchecked")
				Class<DataTypeParser> clazz = (Class<DataTypeParser>) Class.forName(parserClazz);
				// getConstructor matches parameter types exactly, so the parser class needs a
				// public constructor whose parameter is the runtime class of asnParser, not a
				// supertype of it.
				Constructor<DataTypeParser> constructor = clazz.getConstructor(asnParser.getClass());
				metaInfo.setDataTypeParser(constructor.newInstance(asnParser));
			} catch (ClassNotFoundException e) {
				throw new ASN1MetaInfoNotFoundException("Configured Class name couldn't be found" + e);
			} catch (InstantiationException e) {
				throw new ASN1MetaInfoNotFoundException("Configured Class name couldn't be Instantiated" + e);
			} catch (IllegalAccessException e) {
				throw new ASN1MetaInfoNotFoundException(e);
			} catch (SecurityException e) {
				throw new ASN1MetaInfoNotFoundException(e);
			} catch (NoSuchMethodException e) {
				throw new ASN1MetaInfoNotFoundException(e);
			} catch (IllegalArgumentException e) {
				throw new ASN1MetaInfoNotFoundException(e);
			} catch (InvocationTargetException e) {
				throw new ASN1MetaInfoNotFoundException(e);
			}
		}else{
			// unknown types are treated as user defined types
			metaInfo.setDataTypeParser(new UserDefinedDataTypeParser(asnParser));
		}
		return metaInfo;		
	}

}
