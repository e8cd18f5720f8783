/*
 * Pairs a display name with a question type number; getQType looks the number up by exact display
 * name and returns -1 when no constant matches.
 */
package cmg.stdapp.lookups.af.fsc;

public enum QTypeMapping {

    A("SDPid", (short) 5), CNAME("Address", (short) 1);

    String displayName;
    short questionType;

    QTypeMapping(String aDisplayName, short aQuestionTpe) {
        displayName = aDisplayName;
        questionType = aQuestionTpe;
    }

    public static short getQType(String aDisplayName) {
        for (QTypeMapping aMapping : QTypeMapping.values()) {
            if (aMapping.displayName.equals(aDisplayName)) {
                return aMapping.questionType;
            }
        }
        return -1;
    }
}
