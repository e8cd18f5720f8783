package cmg.protocols.smpp.longsms;

import cmg.protocols.smpp.gsm.GSMCompressorUnpacker;
import cmg.protocols.smpp.gsm.GSMConverter;
import cmg.protocols.smpp.exception.ValidateException;
import cmg.protocols.smpp.longsms.udh.FragmentIE;
import cmg.protocols.smpp.longsms.udh.UdhMessage;
import cmg.protocols.smpp.ucs.UCS2Converter;
import cmg.protocols.smpp.validations.ValidateSubmitSm;
import cmg.stdapp.smsserver.RequestAndDate;
import cmg.stdapp.smsserver.SmsServer;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;
import com.logica.smpp.pdu.Address;
import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.SubmitSM;
import com.logica.smpp.pdu.SubmitSMResp;
import com.logica.smpp.pdu.ValueNotSetException;
import com.logica.smpp.pdu.WrongLengthOfStringException;
import com.logica.smpp.util.ByteBuffer;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;
import com.logica.smpp.util.TerminatingZeroNotFoundException;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class listens to cacheOfRawMessage queue, to get message from the queue and to pick the 
 * 1. appropriate algorithm to merge the long sms' and 
 * 2. to decode the message into a string
 *  
 *
 */
public class CacheOfRawMessageListener implements Runnable
{
	private LinkedBlockingQueue<CacheObject> cacheOfRawMessages = null;
	private boolean keepRunning=true;
	private HashMap<String, IntermediateLongMessage> intermediateLongMessageMap = new HashMap<String, IntermediateLongMessage>();
	private boolean sevenBitPacking;
	private String encodingType;
	private Logger messageProcessingLogger;
	private SmsServer smsServer;

	public CacheOfRawMessageListener(String encodingType, LinkedBlockingQueue<CacheObject> cacheOfRawMessages, boolean sevenBitPacking, SmsServer smsServer, Logger messageProcessingLogger) {
		this.cacheOfRawMessages = cacheOfRawMessages;
		this.sevenBitPacking = sevenBitPacking;
		this.encodingType = encodingType;
		this.messageProcessingLogger = messageProcessingLogger;
		this.smsServer = smsServer;
	}

	public void run() 
	{	
		while(keepRunning && !Thread.interrupted())
		{
			try
			{
				//this is a blocking method, and will only return when element is taken from the queue
				readFragmentsInfo(cacheOfRawMessages.take());
			}
			catch(InterruptedException e)
			{
				messageProcessingLogger.log(Level.FINER, "Stoppping the CacheOfRawListener Thread",e);
				// restore the interrupt flag so the loop condition ends the thread
				Thread.currentThread().interrupt();
			}
			catch(Exception e)
			{
				messageProcessingLogger.log(Level.SEVERE, "Message can not be decoded properly.", e);
			}
		}		
	}

	public void stop()
	{
		this.keepRunning = false;
	}

	/**
	 * @param cacheObj
	 * @throws Exception
	 * 
	 * Picks UDH, SAR or plain handling for the message of a submit_sm.
	 */
	private void readFragmentsInfo(CacheObject cacheObj) throws Exception{


		Request request = cacheObj.getRequest();
		if(request instanceof SubmitSM){
			SubmitSM submitSm = (SubmitSM)request;
			try {
				ValidateSubmitSm.validate(submitSm);
			} catch (ValidateException ve) {
				// a rejected submit_sm is answered at once with its error code and starts no transaction
				messageProcessingLogger.log(Level.SEVERE, "Error while validating the incoming request. " + ve.getMessage());
				Response response = submitSm.getResponse();
				response.setCommandStatus(ve.getErrorCode());
				cacheObj.getSession().send(response);
				return;
			}
			byte esmClass = submitSm.getEsmClass();
			byte[] message;
			if((esmClass & 0x40)>0){
				extractUdhHeaderInfo(cacheObj);
			}else if(submitSm.hasSarMsgRefNum()){
				extractSARInfo(cacheObj);
			}else{
				message = getMessageFromSubmitSm(submitSm);
				if(sevenBitPacking && submitSm.getDataCoding()==0)
				{
					message = GSMCompressorUnpacker.unpackUDH(message, 0, messageProcessingLogger);
				}
				getFinalMessage(cacheObj,message,null);
			}
		}
	}

	/**
	 * @param cacheObj		cached request
	 * @param message		message to decode
	 * @param udhHeader		header to put in front of the message, may be null
	 * @throws Exception
	 * 
	 * Decodes the byte array message into a string, stores it in cacheObj and creates the transaction.
	 */
	private void getFinalMessage(CacheObject cacheObj, byte[] message, byte[] udhHeader) throws Exception
	{
		SubmitSM submitSm = (SubmitSM) cacheObj.getRequest();
		if(udhHeader!=null && udhHeader.length>0){
			byte[] udhMessage = new byte[udhHeader.length + message.length];
			System.arraycopy(udhHeader, 0, udhMessage, 0, udhHeader.length);
			System.arraycopy(message, 0, udhMessage, udhHeader.length, message.length);
			message = udhMessage;
		}else{
			submitSm.setEsmClass((byte)(submitSm.getEsmClass() & ~0x40));
		}
		String submitSmMessage = getAsciiMessage(message, submitSm);
		cacheObj.setMessage(submitSmMessage);

		setTransaction(cacheObj);
	}

	/**
	 * @param cacheObj	cached request with its final message
	 * 
	 * create trans for the request
	 */
	private void setTransaction(CacheObject cacheObj)
	{
		Request request = cacheObj.getRequest();
		Long currentTime = System.nanoTime();
		smsServer.setRequestMap(currentTime, new RequestAndDate(request, cacheObj.isSendSubmitSmResponse()));

		smsServer.setRequestSessionMap(request, cacheObj.getSession());


		smsServer.createTrans(cacheObj.getRequest(), cacheObj.getMessage(), cacheObj.isShortMessage(), currentTime);
	}

	private void extractSARInfo(CacheObject cacheObj) throws Exception
	{	
		SubmitSM submitSm = (SubmitSM) cacheObj.getRequest();
		short referenceNumber=submitSm.getSarMsgRefNum();
		short totalSegments=submitSm.getSarTotalSegments();
		short sequenceNumber=submitSm.getSarSegmentSeqnum();

		byte[] message = getMessageFromSubmitSm(submitSm);
		if(sevenBitPacking && submitSm.getDataCoding()==0)
		{
			message = GSMCompressorUnpacker.unpackUDH(message, 0, messageProcessingLogger);
		}
		if(cacheObj.isPassAsFragments()){
			getFinalMessage(cacheObj, message, null);
			return;
		}

		Address sourceAddress = submitSm.getSourceAddr();
		String key=sourceAddress.getAddress()+"_"+referenceNumber;
		if(intermediateLongMessageMap.containsKey(key))
		{
			getReassembledMessage(cacheObj, submitSm, sequenceNumber, message, key, null);
		}
		else
		{
			IntermediateLongMessage intermediateMsg = new IntermediateLongMessage(totalSegments, messageProcessingLogger);
			intermediateLongMessageMap.put(key, intermediateMsg);
			getReassembledMessage(cacheObj, submitSm, sequenceNumber, message, key, null);
		}
		sendSubmitSmResponse(cacheObj);
	}

	private void getReassembledMessage(CacheObject cacheObj, SubmitSM submitSm, short sequenceNumber, byte[] message, String key, byte[] udhHeader) throws Exception
	{
		if(intermediateLongMessageMap.get(key).reassembledAfterAdding(message, sequenceNumber, submitSm, udhHeader))
		{
			IntermediateLongMessage intermediateMessage=intermediateLongMessageMap.remove(key);

			byte[] finalMessage=intermediateMessage.getFinalMessage();

			cacheObj.setSendSubmitSmResponse(false);
			getFinalMessage(cacheObj,finalMessage,intermediateMessage.getUdhHeader());
		}
	}

	private void extractUdhHeaderInfo(CacheObject cacheObj) throws Exception{
		SubmitSM submitSm = (SubmitSM) cacheObj.getRequest();

		byte[] message = getMessageFromSubmitSm(submitSm);
		UdhMessage udhMessage = new UdhMessage(message, messageProcessingLogger);
		FragmentIE fragIE = udhMessage.findFragmentInfo();
		message = udhMessage.getData();
		if(sevenBitPacking && submitSm.getDataCoding()==0)
		{
			message = GSMCompressorUnpacker.unpackUDH(udhMessage.getData(), udhMessage.getPaddingBits(), messageProcessingLogger);
		}
		if(fragIE==null){
			getFinalMessage(cacheObj, message, udhMessage.getUdhHeaderWithoutFragmentIE());
			return;
		}
		if(cacheObj.isPassAsFragments()){
			getFinalMessage(cacheObj, message, udhMessage.getUdhHeader());
			return;
		}
		Address sourceAddress = submitSm.getSourceAddr();
		String key=sourceAddress.getAddress()+"_"+fragIE.getReferenceNumber();
		if(intermediateLongMessageMap.containsKey(key))
		{
			getReassembledMessage(cacheObj, submitSm, (short)fragIE.getSequenceNumber(), message, key, udhMessage.getUdhHeaderWithoutFragmentIE());
		}
		else
		{
			IntermediateLongMessage intermediateMsg = new IntermediateLongMessage(fragIE.getTotalFragments(), messageProcessingLogger);
			intermediateLongMessageMap.put(key, intermediateMsg);
			getReassembledMessage(cacheObj, submitSm, (short)fragIE.getSequenceNumber(), message, key, udhMessage.getUdhHeaderWithoutFragmentIE());
		}
		sendSubmitSmResponse(cacheObj);
	}

	/**
	 * @param submitSm			original request for which message_payload needs to be fetched
	 * @return					the message sent in the particular request
	 * @throws ValueNotSetException
	 * @throws NotEnoughDataInByteBufferException
	 * @throws TerminatingZeroNotFoundException
	 * @throws WrongLengthOfStringException
	 * 
	 * 	This method returns the message sent in the particular request
	 */
	private byte[] getMessageFromSubmitSm(SubmitSM submitSm) throws ValueNotSetException, NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException, WrongLengthOfStringException
	{
		byte[] inputMessage=null;
		if(submitSm.hasMessagePayload())
		{
			inputMessage = submitSm.getMessagePayload().getBuffer();
		}
		else
		{
			//read rest of the body
			//   service_type, source address, destination address, esm_class, protocol_id, 
			//	 priority_flag, schedule_delivery_time, validity_period, registered_delivery, 	 
			//   replace_if_present_flag(1), data_coding, sm_default_msg_id ,sm_length, short_message 
			ByteBuffer buffer=submitSm.getBody();

			buffer.removeCString();  // service type
			submitSm.getSourceAddr().setData(buffer);
			submitSm.getDestAddr().setData(buffer);

			buffer.removeByte();   //esm class
			buffer.removeByte();
			buffer.removeByte();

			buffer.removeCString(); // scheduled delivery
			buffer.removeCString();  // validity period

			buffer.removeByte(); // registered delivery
			buffer.removeByte();
			buffer.removeByte();
			buffer.removeByte();

			int smLength=getIntFromByte(buffer.removeByte());
			inputMessage=buffer.removeBuffer(smLength).getBuffer();
		}
		messageProcessingLogger.log(Level.FINER, "Getting Message from submit_sm : " + ByteArrayToStringConverter.getStringInHexFromBytes(inputMessage));
		return inputMessage;
	}

	/**
	 * @param b					byte whose int value is to be calculated
	 * @return					int value of byte b.
	 * 
	 * Provides the int value of a byte
	 */
	private int getIntFromByte(byte b){
		if(b<0)
			return 256+b;
		return b;
	}


	/**
	 * @param inputMessage		message send in byte array format
	 * @param submitSm			original request
	 * @return					message which is decoded properly.
	 * @throws Exception
	 * 
	 * This method returns the decoded message. It is decoded on the basis of data coding scheme used in the system.
	 */
	private String getAsciiMessage(byte[] inputMessage, SubmitSM submitSm) throws Exception
	{
		String finalMessage = null;
		byte dataCodingScheme=submitSm.getDataCoding();
		messageProcessingLogger.log(Level.FINER, "Data coding scheme is:"+dataCodingScheme+",input message is:"+ByteArrayToStringConverter.getStringInHexFromBytes(inputMessage));
		//		dataCodingScheme 8 is UCS-2 encoding
		if(dataCodingScheme==8)
		{
			finalMessage=new String(new UCS2Converter().covertUnicodeToAscii(inputMessage));
		}
		else if(dataCodingScheme==1)
		{
			finalMessage=new String(inputMessage,"ASCII");
		}
		else if(dataCodingScheme==3)
		{
			finalMessage=new String(inputMessage,"ISO8859_1");
		}
		else
		{
			//		otherwise use encodingType properties 
			if(encodingType.equals("US-ASCII")) {

				finalMessage=new String(inputMessage,"ASCII");

			}
			else if(encodingType.equals("ISO-LATIN-1")) {
				finalMessage=new String(inputMessage,"ISO8859_1");
			}
			else if(encodingType.equals("GSM")) {
				finalMessage=new String(new GSMConverter().convertGSMToAsciiCharacters(inputMessage, messageProcessingLogger));
			}

			else if(encodingType.equals("UCS-2")) {
				finalMessage=new String(new UCS2Converter().covertUnicodeToAscii(inputMessage));
			}	
		}
		messageProcessingLogger.log(Level.FINER, "Data coding scheme is:"+dataCodingScheme+",final message is:"+finalMessage);
		return finalMessage;
	}

	private void sendSubmitSmResponse(CacheObject cacheObj)
	{
		Request request = cacheObj.getRequest();
		SubmitSMResp submitSmResponse = (SubmitSMResp) request.getResponse();
		submitSmResponse.setCommandStatus(0);
		try {
			submitSmResponse.setMessageId("0");
		} catch (WrongLengthOfStringException e) {
			messageProcessingLogger.log(Level.SEVERE, "Wrong length in message_id while sending submit_sm_resp for fragments.", e);
		}
		messageProcessingLogger.log(Level.FINER, "Sending submit_sm response.");
		cacheObj.getSession().send(submitSmResponse);
	}

}
