package ericsson.services.mms.pips.sdk.paroper.operations.prefixsuffixremover;

/**
 * One configured removal: the text, where it is removed and whether only once.
 */
class StringDesc {
	String string;
	short position;
	boolean onceFlag;
	int stringSize;
}
