/*
 * Declares the data transfer packet layouts. A static initializer fills one shared request model
 * and one shared response model from GTPElementRepository, and every instance hands those lists to
 * GTPPacketBase, which slices raw bytes into elements in list order. getInstance(byte[]) parses
 * and validates input on this same object and returns it.
 */
package cmg.protocols.gtp.packets;

import cmg.protocols.gtp.GTPElementRepository;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.gtpattributes.GTPAttribute;

import java.util.ArrayList;
import java.util.List;

public class GTPDataPacket extends GTPPacketBase {

	/**
	 * Shared by all instances, and GTPPacketBase keeps these same references, so changing a list
	 * affects every packet of this type.
	 */
	private static List<GTPAttribute> requestModel;
	private static List<GTPAttribute> responseModel;

	static {
		init();
	}

	protected static void init() {

		requestModel = new ArrayList<GTPAttribute>();
		responseModel = new ArrayList<GTPAttribute>();
		// Order matters here: attributes are read back to back from the input in the order they
		// are added, so swapping two entries shifts every later offset.
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferCommandIE"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferCommand"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferDataRecordIE"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferLength"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferNumberofRecords"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferRecordFormat"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferRecordFormatVersion"));
		requestModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferRecordSecondLength"));
		
		// The response model decides how prepareOutput splits the reply buffer, again in insertion
		// order.
		responseModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferResponseCauseIE"));
		responseModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferResponseCauseValue"));
		responseModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferResponseRequestResponded"));
		responseModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferResponseLength"));
		responseModel.add(GTPElementRepository
				.getAttribute("GTPPacketTransferResponseSequence"));

	}

	@Override
	public GTPPacketBase getInstance(byte[] input)
			throws GTPValidationException {
		// Builds a fresh incoming element list and validates it, so a parse replaces this
		// instance's earlier one instead of adding to it.
		prepareInstance(input);
		return this;
	}

	public GTPDataPacket(byte[] input) throws GTPValidationException {
		super(input);
	}

	public GTPDataPacket() {
		super();
	}

	@Override
	public List<GTPAttribute> getRequestAttributeModel() {
		return requestModel;
	}

	@Override
	public List<GTPAttribute> getResponseAttributeModel() {
		return responseModel;
	}

}
