package cmg.stdapp.smpp;

import ie.ncl.sms.gsm.IE;

/**
 * Wrapper class for IE to hold the information of the position for the IE and
 * comparable for sorting.
 */
public class InformationElement implements Comparable<InformationElement> {

    private IE ie;
    private int position;

    /**
     * Creates an Information Element with id, value and no position
     * 
     * @param id
     *            The single byte identifying the IE
     * @param value
     *            A byte array containing the IEs value
     * 
     */
    InformationElement(int id, byte[] value) {
        // Integer.MAX_VALUE stands for "no position", so such IEs sort after every positioned one.
        this(id, value, Integer.MAX_VALUE);
    }

    /**
     * Creates an Information Element with id, value and position
     * 
     * @param id
     *            The single byte identifying the IE
     * @param value
     *            A byte array containing the IEs value
     * @param position
     *            The position in the message populated if concatenation is
     *            taking place. A position of Integer.Max_VALUE ignores this IE
     *            and treats it as though it was not given a position.
     * 
     */
    InformationElement(int id, byte[] value, int position) {
        // Defaults to populating the IE in every fragment.
        this(id, value, position, false);
    }

    /**
     * Creates an Information Element with id, value, position, and scope
     * 
     * @param id
     *            The single byte identifying the IE
     * @param value
     *            A byte array containing the IEs value
     * @param position
     *            The position in the message populated if concatenation is
     *            taking place. A position of Integer.Max_VALUE ignores this IE
     *            and treats it as though it was not given a position.
     * @param onlyInFirstFragment
     *            If <code>true</code>, then sets behaviour on IE such that
     *            it is only populated in the first fragment of a sequence (if
     *            concatenation is being used). If <code>false</code>, then
     *            IE is populated in all fragments (this is default behaviour),
     *            or just once if there is only one fragment
     * 
     */
    InformationElement(int id, byte[] value, int position,
        boolean onlyInFirstFragment) {
        // Position is kept outside the IE because only the sort in IEFinder uses it.
        this.position = position;
        ie = new IE(id, value);
        ie.setOnlyInFirstFragment(onlyInFirstFragment);
    }

    public IE getIe() {
        return ie;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Orders by position alone; id and value are ignored, so two different IEs at the same
     * position compare as 0. Explicit comparisons are used instead of subtraction, which would
     * overflow: Integer.MAX_VALUE - (-1) wraps to a negative number.
     */
    public int compareTo(InformationElement n) {
        if (this.position < n.position) {
            return -1;
        } else if (this.position > n.position) {
            return 1;
        } else {
            return 0;
        }
    }

}
