/*
 * Turns a DOM protocol definition into an XmlRpcSpecification that maps each method name to its
 * request parameter types and its response type. prepare first walks the DOM into the generated
 * Protocol model (Parameters, Structures, Methods). It then binds each structure member to its
 * Param by name, and finally has ParamTypeFactory build a ParamType for each request argument and
 * response output. The parsed protocol and the structure bindings are cached in instance fields
 * and reused by later prepare calls until reset clears them, so one instance serves one protocol
 * at a time. Methods whose types cannot be built are logged and left out of the specification.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.http.backend.connection.xmlrpc.type.ParamType;
import cmg.stdapp.http.backend.connection.xmlrpc.type.ParamTypeFactory;
import cmg.stdapp.http.backend.connection.xmlrpc.type.StructureLoopException;
import cmg.stdapp.http.backend.xmlrpc_specification.Args;
import cmg.stdapp.http.backend.xmlrpc_specification.Member;
import cmg.stdapp.http.backend.xmlrpc_specification.Method;
import cmg.stdapp.http.backend.xmlrpc_specification.Methods;
import cmg.stdapp.http.backend.xmlrpc_specification.ObjectFactory;
import cmg.stdapp.http.backend.xmlrpc_specification.Output;
import cmg.stdapp.http.backend.xmlrpc_specification.Param;
import cmg.stdapp.http.backend.xmlrpc_specification.Parameters;
import cmg.stdapp.http.backend.xmlrpc_specification.Protocol;
import cmg.stdapp.http.backend.xmlrpc_specification.Request;
import cmg.stdapp.http.backend.xmlrpc_specification.Response;
import cmg.stdapp.http.backend.xmlrpc_specification.Struct;
import cmg.stdapp.http.backend.xmlrpc_specification.Structures;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpXmlRpcSpecificationFactory
{
	private static HttpXmlRpcSpecificationFactory instance;
	private Logger myLogger = null;
	
	/**
	 * Creates the empty model objects that the create methods fill in from the DOM.
	 */
	private ObjectFactory objectFactory = new ObjectFactory();
	
	//Datastructures when create new param types
	private Protocol protocol = null;
	/**
	 * Keyed by structure name; each list holds the structure's members in document order with the
	 * Param each refers to. It is null before preparation, and also when the protocol has no
	 * Structures element, in which case ParamTypeFactory receives null.
	 */
	private Map<String,List<ParamBondedToMember>> paramMappedtoMember = null;
	
	
	/**
	 * Used for all warnings and errors, and queried with isLoggable before each message, so it
	 * must not be null.
	 */
	public HttpXmlRpcSpecificationFactory(Logger aLogger)
	{
		myLogger = aLogger;
	}
	
	/**
	 * The protocol is parsed only on the first call and then reused until reset(), so a different
	 * document passed later has no effect until then. Struct binding must come after parsing
	 * because it reads the protocol. A document whose root is not Protocol gives null.
	 */
	public XmlRpcSpecification prepare(Document protocolDef)
	{
		prepareProtocol(protocolDef);
		if(null == protocol)
		{
			return null;
		}
		//The parameters are given so now lets prepare the structure params.
		prepareStructParam();
		
		// Return specification
		return createXMLRPC_Specification();
	}
	
	/**
	 * Builds a fresh specification from the cached protocol on every call. Each method is handled
	 * on its own, so a failure in one is logged and the loop goes on with the next.
	 */
	private XmlRpcSpecification createXMLRPC_Specification()
	{
		XmlRpcSpecification spec = new XmlRpcSpecification();
		
		for (Method method : protocol.getMethods().getMethod())
		{
			XmlRpcMethodStruct methodStruct = new XmlRpcMethodStruct();
			try
			{
				// A method without Request takes no arguments.
				List<ParamType> requestList = createParamTypeList(null == method.getRequest() ? new ArrayList<Args>() : method.getRequest().getArgs());
				// Null means some argument named a parameter missing from Parameters; the whole
				// method is skipped and its response is never built.
				if(null == requestList)
				{
					continue;
				}
				methodStruct.setRequestList(requestList);
				methodStruct.setMethodName(method.getName());
				// Built after the request list, so an exception here leaves the method out even
				// though its arguments were valid. An Output naming an unknown parameter yields a
				// null response rather than skipping the method.
				methodStruct.setResponse(createParamType(method.getResponse().getOutput()));
				spec.put(method.getName(), methodStruct);
			}
			catch (StructureLoopException e)
			{
				if(myLogger.isLoggable(Level.SEVERE))
				{
					StringBuilder builder = new StringBuilder();
					builder.append("Can not create method named: ");builder.append(method.getName());
					builder.append(" because it use a structure that contains a loop: ");builder.append(e.getMessage());
					myLogger.severe(builder.toString());
				}
			}
			catch (ActivitySetupException e)
			{
				if(myLogger.isLoggable(Level.SEVERE))
				{
					StringBuilder builder = new StringBuilder();
					builder.append("Can not create method (");builder.append(method.getName());builder.append("): ");
					builder.append(e.getMessage());
					myLogger.severe(builder.toString());
				}
			}
		}
		
		return spec;
	}
	
	private ParamType createParamType(Output output) throws StructureLoopException, ActivitySetupException
	{
		List<Param> parameters = protocol.getParameters().getParam();
		// Resolved against the global Parameters list; the Output only names the parameter and
		// adds the array and alias options.
		int index = find(parameters,output.getParamName()); 
		
		if(index == -1)
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				StringBuilder warning = new StringBuilder("Output parameter does not exist in parameter list: ");
				warning.append(output.getParamName());
				myLogger.warning(warning.toString());
			}
			return null;
		}
		
		ParamType paramType = createParamType(parameters.get(index),output);
		
		return paramType;
	}
	
	/**
	 * Returns one ParamType per argument in document order, which is the positional order of the
	 * call. Example: for args a and b where only a exists in Parameters, b logs a warning and the
	 * result is null, discarding the type already built for a. An empty list gives an empty
	 * result.
	 */
	private List<ParamType> createParamTypeList(List<Args> args) throws StructureLoopException, ActivitySetupException
	{
		List<Param> parameters = protocol.getParameters().getParam();
		List<ParamType> paramType = new ArrayList<ParamType>();
		
		for (Args arg : args)
		{
			int index = find(parameters,arg.getParamName());
			if(index == -1)
			{
				if(myLogger.isLoggable(Level.WARNING))
				{
					StringBuilder warning = new StringBuilder("Request parameter does not exist in parameter list: ");
					warning.append(arg.getParamName());
					myLogger.warning(warning.toString());
				}
				return null;
			}
			paramType.add(createParamType(parameters.get(index), arg));
		}
		
		return paramType;
	}
	private ParamType createParamType(Param param, Output output) throws StructureLoopException, ActivitySetupException
	{
		// Array outputs pass the element name and counter start to the array factory; either stays
		// unset in the model when its attribute was absent.
		if(output.isArray())
		{
			return ParamTypeFactory.createArray(
					param,paramMappedtoMember,
					output.getElementName(),
					output.getCounterStart(),output.getAlias(),
					new ArrayList<>(),
					myLogger);
		}
		
		// Each top-level parameter starts with its own new empty list, so nothing in it is carried
		// over between parameters or methods.
		return ParamTypeFactory.create(
				param,paramMappedtoMember,
				output.getAlias(),new ArrayList<>(),
				myLogger);
	}
	private ParamType createParamType(Param param,Args arg) throws StructureLoopException, ActivitySetupException
	{
		// Same split as for outputs: the array flag chooses between the array factory method and
		// the scalar one.
		if(arg.isArray())
		{
			return ParamTypeFactory.createArray(
					param,paramMappedtoMember,
					arg.getElementName(),arg.getCounterStart(),
					arg.getAlias(),new ArrayList<>(),
					myLogger);
		}
		
		return ParamTypeFactory.create(
				param,paramMappedtoMember,
				arg.getAlias(),new ArrayList<>(),
				myLogger);
	}
	
	/**
	 * Linear scan returning the index of the first Param with that name, or -1; with duplicate
	 * names the earliest one wins.
	 */
	private int find(List<Param> parameters, String paramName)
	{
		int length = parameters.size();
		for(int index = 0; index < length; index++)
		{
			if(parameters.get(index).getName().equals(paramName))
			{
				return index;
			}
		}
		
		return -1;
	}

	/*
	 * Responsibility for preparing Protocol
	 */
	private void prepareProtocol(Document protocolDef)
	{
		//Only do this once, until reset() is called
		if(protocol == null)
		{
			protocol = internalPrepareProtocol(protocolDef);
		}
	}
	
	/**
	 * Needed before this instance prepares a different protocol; it also drops the structure
	 * bindings, which are then rebuilt from the new protocol.
	 */
	public void reset()
	{
		this.protocol = null;
		this.paramMappedtoMember = null;
	}
	
	private Protocol internalPrepareProtocol(Document protocolDef)
	{
		Element element = protocolDef.getDocumentElement();
		
		// Only the root element's name is checked, exactly and case-sensitively. On a mismatch the
		// protocol stays null, so a later prepare call tries to parse again.
		if(element.getNodeName().equals("Protocol"))
		{
			Protocol returnObject = createProtocol(element);
			return returnObject;
		}
		
		if(myLogger.isLoggable(Level.INFO))
		{
			myLogger.info("HttpXML_RPC_SpecificationFActory::getProtocol. Failed to create Protocol. XML specification is wrong.");
		}
		
		return null;//Can not read xml
	}
	
	private Protocol createProtocol(Node aNode)
	{
		Protocol protocol = objectFactory.createProtocol();
		if(aNode == null)return protocol;
		
		// Only direct element children are looked at and unknown names are ignored; if a section
		// appears twice, the later one replaces the earlier.
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			if(temp.getNodeType() == Node.ELEMENT_NODE)
			{
				if("Parameters".equals(temp.getNodeName()))
				{
					protocol.setParameters(createParameters(temp));
				}
				else if("Structures".equals(temp.getNodeName()))
				{
					protocol.setStructures(createStructures(temp));
				}
				else if("Methods".equals(temp.getNodeName()))
				{
					protocol.setMethods(createMethods(temp));
				}
			}
		}
		
		return protocol;
	}

	private Parameters createParameters(Node aNode)
	{
		Parameters parameters = objectFactory.createParameters();
		if(aNode == null)return parameters;
		
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			// Param elements are kept in document order, which is the order that find and
			// findParam scan.
			if (temp.getNodeType() == Node.ELEMENT_NODE && "Param".equals(temp.getNodeName()))
			{
				parameters.getParam().add(createParam(temp));
			}
		}
		
		return parameters;
	}
	

	
	private Structures createStructures(Node aNode)
	{
		Structures structures = objectFactory.createStructures();
		if(aNode == null)return structures;
		
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			if (temp.getNodeType() == Node.ELEMENT_NODE && "Struct".equals(temp.getNodeName()))
			{
				structures.getStruct().add(createStruct(temp));
			}
		}
		
		return structures;
	}

	private Struct createStruct(Node aNode)
	{
		Struct struct = objectFactory.createStruct();
		if(aNode == null)return struct;
		
		//Set name
		String name = aNode.getAttributes().getNamedItem("name").getTextContent();
		if(null != name)
		{
			struct.setName(name);
			
			//We have to add all member
			NodeList list = aNode.getChildNodes();
			Node temp;
			int length = list.getLength();
			for(int i = 0; i < length; i++)
			{
				temp = list.item(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE && "Member".equals(temp.getNodeName()))
				{
					struct.getMember().add(createMember(temp));
				}
			}
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Struct misses name");
			}
		}
				
		return struct;
	}
	
	private Member createMember(Node aNode)
	{
		Member member = objectFactory.createMember();

		//Set paramName
		String paramName = aNode.getAttributes().getNamedItem("paramName").getTextContent();
		if(null != paramName)
		{
			member.setParamName(paramName);
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Member misses mandatory paramName");
			}
		}
		
		//Set Array options
		Node tempNode = aNode.getAttributes().getNamedItem("array");
		if(null != tempNode)
		{
			
			member.setArray("true".equals(tempNode.getTextContent()));
			if(member.isArray())
			{
				tempNode = aNode.getAttributes().getNamedItem("elementName");
				if(null != tempNode)
				{
					member.setElementName( tempNode.getTextContent());
				}
				
				tempNode = aNode.getAttributes().getNamedItem("counterStart");
				if(null != tempNode)
				{
					// counterStart must be a decimal integer; other text throws
					// NumberFormatException, which is not caught here and propagates out of
					// prepare.
					member.setCounterStart(new BigInteger(tempNode.getTextContent()));
				}
			}
		}
		
		return member;
	}
	
	private Methods createMethods(Node aNode)
	{
		Methods methods = objectFactory.createMethods();
		if(aNode == null)return methods;
		
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			if (temp.getNodeType() == Node.ELEMENT_NODE && "Method".equals(temp.getNodeName()))
			{
				methods.getMethod().add(createMethod(temp));
			}
		}
		
		return methods;
	}
	
	private Method createMethod(Node aNode)
	{
		Method method = objectFactory.createMethod();
		if(aNode == null)return method;
		
		//Set name
		String name = aNode.getAttributes().getNamedItem("name").getTextContent();
		if(null != name)
		{
			method.setName(name);
			
			//Add request and response
			NodeList list = aNode.getChildNodes();
			Node temp;
			int length = list.getLength();
			for(int i = 0; i < length; i++)
			{
				temp = list.item(i);
				// Request and Response are tested separately for each child. A repeated Request or
				// Response replaces the earlier one, and a method without a Request is later
				// treated as taking no arguments.
				if (temp.getNodeType() == Node.ELEMENT_NODE && "Request".equals(temp.getNodeName()))
				{
					method.setRequest(createRequest(temp));
				}
				
				if (temp.getNodeType() == Node.ELEMENT_NODE && "Response".equals(temp.getNodeName()))
				{
					method.setResponse(createResponse(temp));
				}
			}
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Method misses name");
			}
		}
							
		return method;
	}
	
	private Response createResponse(Node aNode)
	{
		Response response = objectFactory.createResponse();
		if(aNode == null)return response;
		
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			// Only one Output is kept; if there are several, the last one wins.
			if (temp.getNodeType() == Node.ELEMENT_NODE && "Output".equals(temp.getNodeName()))
			{
				response.setOutput(createOutput(temp));
			}
		}
		
		return response;
	}
	
	private Output createOutput(Node aNode)
	{
		Output output = objectFactory.createOutput();
		
		//Set paramName
		String paramName = aNode.getAttributes().getNamedItem("paramName").getTextContent();
		if(null != paramName)
		{
			output.setParamName(paramName);
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Output misses mandatory paramName");
			}
		}
		
		// alias is optional and is passed on to ParamTypeFactory as given.
		Node tempNode = aNode.getAttributes().getNamedItem("alias");
		if(null != tempNode)
		{
			output.setAlias( tempNode.getTextContent());
		}
		
		//Set Array options
		tempNode = aNode.getAttributes().getNamedItem("array");
		if(null != tempNode)
		{
			String arrayAsString = tempNode.getTextContent();
			// Exact match, as for members: only the lowercase text "true" makes the output an
			// array.
			output.setArray(arrayAsString.equals("true"));
			
			if(output.isArray())
			{
				tempNode = aNode.getAttributes().getNamedItem("elementName");
				if(null != tempNode)
				{
					output.setElementName( tempNode.getTextContent());
				}
				
				tempNode = aNode.getAttributes().getNamedItem("counterStart");
				if(null != tempNode)
				{
					output.setCounterStart(new BigInteger(tempNode.getTextContent()));
				}
			}
		}
		
		
		return output;
	}
	
	private Request createRequest(Node aNode)
	{
		Request request = objectFactory.createRequest();
		if(aNode == null)return request;
		
		NodeList list = aNode.getChildNodes();
		Node temp;
		int length = list.getLength();
		for(int i = 0; i < length; i++)
		{
			temp = list.item(i);
			// Args accumulate in document order and are never replaced, unlike Output in a
			// Response.
			if (temp.getNodeType() == Node.ELEMENT_NODE && "Args".equals(temp.getNodeName()))
			{
				request.getArgs().add(createArgs(temp));
			}
		}
		
		return request;
	}
	
	private Args createArgs(Node aNode)
	{
		Args args = objectFactory.createArgs();
		
		//Set paramName
		String paramName = aNode.getAttributes().getNamedItem("paramName").getTextContent();
		if(null != paramName)
		{
			args.setParamName(paramName);
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Args misses mandatory paramName");
			}
		}
		
		Node tempNode = aNode.getAttributes().getNamedItem("alias");
		if(null != tempNode)
		{
			args.setAlias( tempNode.getTextContent());
		}
		
		//Set Array options
		tempNode = aNode.getAttributes().getNamedItem("array");
		if(null != tempNode)
		{
			// Boolean.parseBoolean ignores case, so "TRUE" makes an argument an array, whereas the
			// same text on a Member or Output does not.
			args.setArray(Boolean.parseBoolean(tempNode.getTextContent()));
			
			if(args.isArray())
			{
				tempNode = aNode.getAttributes().getNamedItem("elementName");
				if(null != tempNode)
				{
					args.setElementName( tempNode.getTextContent());
				}
				
				tempNode = aNode.getAttributes().getNamedItem("counterStart");
				if(null != tempNode)
				{
					args.setCounterStart(new BigInteger(tempNode.getTextContent()));
				}
			}
		}
		
		
		
		return args;
	}
	
	//Responsible for populating masterdata model
	private Param createParam(Node aNode)
	{
		// Builds the definition that Args, Output and Member refer to by name.
		Param param = objectFactory.createParam();
		
		//Set name
		String name = aNode.getAttributes().getNamedItem("name").getTextContent();
		if(null != name)
		{
			param.setName(name);
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Param misses name");
			}
		}
		
		//Set type
		String type = aNode.getAttributes().getNamedItem("type").getTextContent();
		if(null != type)
		{
			param.setType(type);
		}
		else
		{
			if(myLogger.isLoggable(Level.WARNING))
			{
				myLogger.warning("ALARM! Param misses type");
			}
		}
		
		// structName is read only for structure parameters and default only for the others, so a
		// default attribute on a structure parameter is ignored.
		if(type.equals("structure"))
		{
			Node structNode = aNode.getAttributes().getNamedItem("structName");
			if(null != structNode)
			{
				param.setStructName(structNode.getTextContent());
			}
			else
			{
				if (myLogger.isLoggable(Level.WARNING))
				{
					StringBuilder builder = new StringBuilder();
					builder.append("ALARM! Param misses structName when type is ");builder.append("structure");builder.append("!");
					builder.append(" Name of Param: ");builder.append(name);
					myLogger.warning(builder.toString());
				}
			}
		}
		else
		{
			Node defaultNode = aNode.getAttributes().getNamedItem("default");
			if(null != defaultNode)
			{
				param.setDefault(defaultNode.getTextContent());
			}
		}
		
		return param;
	}
	
	/*
	 * Responsibility for preparing params from protocol def, for example structure params
	 */
	
	private void prepareStructParam()
	{
		//Only do this once, until reset() is called
		if(paramMappedtoMember == null)
		{
			// A protocol without Structures leaves this null, so each prepare repeats the cheap
			// build and gets null again.
			paramMappedtoMember = internalPrepareStructParam();
		}
	}
	
	
	/**
	 * Bindings are made by parameter name only, and a member whose paramName matches no Param is
	 * kept with a null Param. If two structures share a name, only the later one stays in the map.
	 */
	private Map<String,List<ParamBondedToMember>> internalPrepareStructParam()
	{
		//Responsibility for creating a structured param
		Structures structuresTag = protocol.getStructures();
		if(null == structuresTag)
		{
			return null; //No need for struct params
		}
		
		Map<String,List<ParamBondedToMember>> map = new HashMap<String,List<ParamBondedToMember>>();
		
		List<Struct> structs = structuresTag.getStruct();
		for(Struct struct : structs)
		{
			String name = struct.getName();
			
			List<Member> members = struct.getMember();
			// Sized to the member count, with one binding per member, including members whose
			// paramName matches nothing.
			List<ParamBondedToMember> paramBondedToMembers = new ArrayList<ParamBondedToMember>(members.size());
			for(Member member : members)
			{
				//TODO: What about the arrays?
				
				String paramName = member.getParamName();
				Param param = findParam(paramName);
								
				ParamBondedToMember paramBondedToMember = new ParamBondedToMember();
				paramBondedToMember.setTheParam(param);
				paramBondedToMember.setTheMember(member);
				
				paramBondedToMembers.add(paramBondedToMember);
			}

			map.put(name, paramBondedToMembers);
		}

		return map;
	}
	
	/**
	 * Same first-match rule as find, but returns the Param itself, or null when no Param has that
	 * name.
	 */
	private Param findParam(String paramName)
	{
		Param theParam = null;
		for(Param param : protocol.getParameters().getParam())
		{
			if(param.getName().equals(paramName))
			{
				theParam = param;
				break;
			}
		}
		
		return theParam;
	}
	
	/**
	 * Pairs a structure member with the Param its paramName resolved to; the Param is null when
	 * resolution failed.
	 */
	public class ParamBondedToMember
	{
		private Param theParam;
		private Member theMember; //The member that refers to the param within its structure.
		
		/**
		 * @return the theParam
		 */
		public Param getTheParam()
		{
			return theParam;
		}
		/**
		 * @param theParam the theParam to set
		 */
		public void setTheParam(Param theParam)
		{
			this.theParam = theParam;
		}
		/**
		 * @return the theMember
		 */
		public Member getTheMember()
		{
			return theMember;
		}
		/**
		 * @param theMember the theMember to set
		 */
		public void setTheMember(Member theMember)
		{
			this.theMember = theMember;
		}
	}
	
	/**
	 * One method's entry in the specification: the argument types in call order, the response type
	 * (possibly null), and the method name, which is also used as the key.
	 */
	public class XmlRpcMethodStruct
	{
		private List<ParamType> requestList;
		private ParamType response;
		private String methodName;
		
		/**
		 * @param aResponse the response to set
		 */
		public void setResponse(ParamType aResponse)
		{
			this.response = aResponse;
		}
		/**
		 * @return the response
		 */
		public ParamType getResponse()
		{
			return response;
		}
		
		/**
		 * @param aRequestList the requestList to set
		 */
		public void setRequestList(List<ParamType> aRequestList)
		{
			this.requestList = aRequestList;
		}
		/**
		 * @return the requestList
		 */
		public List<ParamType> getRequestList()
		{
			return requestList;
		}
		
		public String getMethodName()
		{
			return methodName;
		}
		
		public void setMethodName(String method)
		{
			this.methodName = method;
		}
		
	}
}
