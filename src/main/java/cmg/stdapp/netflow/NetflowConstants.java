/*
 * Builds two lookup tables that map a numeric NetFlow field type id, or a scope type id, to a name
 * and a byte length. Both are filled once, when the class loads, in the static block below. A
 * decoder can then index either table by the id read from a template. Every slot holds an entry,
 * but ids that are never assigned keep a null name and length 0, and ids past the array size have
 * no slot at all.
 */
package cmg.stdapp.netflow;

/**
 * This class represents a netflow constants,netflow fields and scope fields.
 */
public class NetflowConstants {

    /**
     * Package-private names stored in the tables below, so a decoded field can be labelled by its
     * NetFlow name.
     */
    static final String IN_BYTES = "IN_BYTES";
    static final String IN_PKTS = "IN_PKTS";
    static final String FLOWS = "FLOWS";
    static final String PROTOCOL = "PROTOCOL";
    static final String TOS = "TOS";
    static final String TCP_FLAGS = "TCP_FLAGS";
    static final String L4_SRC_PORT = "L4_SRC_PORT";
    static final String IPV4_SRC_ADDR = "IPV4_SRC_ADDR";
    static final String SRC_MASK = "SRC_MASK";
    static final String INPUT_SNMP = "INPUT_SNMP";
    static final String L4_DST_PORT = "L4_DST_PORT";
    static final String IPV4_DST_ADDR = "IPV4_DST_ADDR";
    static final String DST_MASK = "DST_MASK";
    static final String OUTPUT_SNMP = "OUTPUT_SNMP";
    static final String IPV4_NEXT_HOP = "IPV4_NEXT_HOP";
    static final String SRC_AS = "SRC_AS";
    static final String DST_AS = "DST_AS";
    static final String BGP_IPV4_NEXT_HOP = "BGP_IPV4_NEXT_HOP";
    static final String MUL_DST_PKTS = "MUL_DST_PKTS";
    static final String MUL_DST_BYTES = "MUL_DST_BYTES";
    static final String LAST_SWITCHED = "LAST_SWITCHED";
    static final String FIRST_SWITCHED = "FIRST_SWITCHED";
    static final String OUT_BYTES = "OUT_BYTES";
    static final String OUT_PKTS = "OUT_PKTS";
    static final String IPV6_SRC_ADDR = "IPV6_SRC_ADDR";
    static final String IPV6_DST_ADDR = "IPV6_DST_ADDR";
    static final String IPV6_SRC_MASK = "IPV6_SRC_MASK";
    static final String IPV6_DST_MASK = "IPV6_DST_MASK";
    static final String IPV6_FLOW_LABEL = "IPV6_FLOW_LABEL";
    static final String ICMP_TYPE = "ICMP_TYPE";
    static final String MUL_IGMP_TYPE = "MUL_IGMP_TYPE";
    static final String SAMPLING_INTERVAL = "SAMPLING_INTERVAL";
    static final String SAMPLING_ALGORITHM = "SAMPLING_ALGORITHM";
    static final String FLOW_ACTIVE_TIMEOUT = "FLOW_ACTIVE_TIMEOUT";
    static final String FLOW_INACTIVE_TIMEOUT = "FLOW_INACTIVE_TIMEOUT";
    static final String ENGINE_TYPE = "ENGINE_TYPE";
    static final String ENGINE_ID = "ENGINE_ID";
    static final String TOTAL_BYTES_EXP = "TOTAL_BYTES_EXP";
    static final String TOTAL_PKTS_EXP = "TOTAL_PKTS_EXP";
    static final String TOTAL_FLOWS_EXP = "TOTAL_FLOWS_EXP";
    static final String MPLS_TOP_LABEL_TYPE = "MPLS_TOP_LABEL_TYPE";
    static final String MPLS_TOP_LABEL_IP_ADDR = "MPLS_TOP_LABEL_IP_ADDR";
    static final String FLOW_SAMPLER_ID = "FLOW_SAMPLER_ID";
    static final String FLOW_SAMPLER_MODE = "FLOW_SAMPLER_MODE";
    static final String FLOW_SAMPLER_RANDOM_INTERVAL = "FLOW_SAMPLER_RANDOM_INTERVAL";
    static final String DST_TOS = "DST_TOS";
    static final String SRC_MAC = "SRC_MAC";
    static final String DST_MAC = "DST_MAC";
    static final String SRC_VLAN = "SRC_VLAN";
    static final String DST_VLAN = "DST_VLAN";
    static final String IP_PROTOCOL_VERSION = "IP_PROTOCOL_VERSION";
    static final String DIRECTION = "DIRECTION";
    static final String IPV6_NEXT_HOP = "IPV6_NEXT_HOP";
    static final String BGP_IPV6_NEXT_HOP = "BGP_IPV6_NEXT_HOP";
    static final String IPV6_OPTION_HEADERS = "IPV6_OPTION_HEADERS";
    static final String MPLS_LABEL_1 = "MPLS_LABEL_1";
    static final String MPLS_LABEL_2 = "MPLS_LABEL_2";
    static final String MPLS_LABEL_3 = "MPLS_LABEL_3";
    static final String MPLS_LABEL_4 = "MPLS_LABEL_4";
    static final String MPLS_LABEL_5 = "MPLS_LABEL_5";
    static final String MPLS_LABEL_6 = "MPLS_LABEL_6";
    static final String MPLS_LABEL_7 = "MPLS_LABEL_7";
    static final String MPLS_LABEL_8 = "MPLS_LABEL_8";
    static final String MPLS_LABEL_9 = "MPLS_LABEL_9";
    static final String MPLS_LABEL_10 = "MPLS_LABEL_10";
    static final String SYSTEM = "SYSTEM";
    static final String INTERFACE = "INTERFACE";
    static final String LINE_CARD = "LINE_CARD";
    static final String CACHE = "CACHE";
    static final String TEMPLATE = "TEMPLATE";

    /**
     * Indexed by field type id, so ids 0 to 79 are valid and a lookup with 80 or more throws
     * ArrayIndexOutOfBoundsException. Index 0 and the gaps 25–26, 43–45, 51–54 and 65–69 keep
     * default entries whose getFieldName returns null.
     */
    public static final NetflowFields[] fields = new NetflowFields[80];

    /**
     * Indexed by scope type id 0 to 5; index 0 is never assigned and keeps a null name.
     */
    public static final NetflowFields[] scopeFields = new NetflowFields[6];

    // Field types and scope types indexed by their numeric id, with field length
    static {
        // Every slot gets its own object before any addFields call. Without this,
        // fields[1].addFields would throw NullPointerException, and lookups of unassigned ids
        // would return null instead of an empty entry.
        int i = 0;
        for (i = 0; i < fields.length; i++) {
            fields[i] = new NetflowFields();
        }

        for (i = 0; i < scopeFields.length; i++) {
            scopeFields[i] = new NetflowFields();
        }

        // Lengths are byte counts, for example 4 for an IPv4 address, 16 for IPv6 and 6 for a MAC.
        // Counters such as IN_BYTES are given 0, so this table records no fixed size for them.
        fields[1].addFields(IN_BYTES, 0);
        fields[2].addFields(IN_PKTS, 0);
        fields[3].addFields(FLOWS, 0);
        fields[4].addFields(PROTOCOL, 1);
        fields[5].addFields(TOS, 1);
        fields[6].addFields(TCP_FLAGS, 1);
        fields[7].addFields(L4_SRC_PORT, 2);
        fields[8].addFields(IPV4_SRC_ADDR, 4);
        fields[9].addFields(SRC_MASK, 1);
        fields[10].addFields(INPUT_SNMP, 0);
        fields[11].addFields(L4_DST_PORT, 2);
        fields[12].addFields(IPV4_DST_ADDR, 4);
        fields[13].addFields(DST_MASK, 1);
        fields[14].addFields(OUTPUT_SNMP, 0);
        fields[15].addFields(IPV4_NEXT_HOP, 4);
        fields[16].addFields(SRC_AS, 0);
        fields[17].addFields(DST_AS, 0);
        fields[18].addFields(BGP_IPV4_NEXT_HOP, 4);
        fields[19].addFields(MUL_DST_PKTS, 0);
        fields[20].addFields(MUL_DST_BYTES, 0);
        fields[21].addFields(LAST_SWITCHED, 4);
        fields[22].addFields(FIRST_SWITCHED, 4);
        fields[23].addFields(OUT_BYTES, 0);
        fields[24].addFields(OUT_PKTS, 0);
        // Ids 25 and 26 are skipped and keep empty entries.
        fields[27].addFields(IPV6_SRC_ADDR, 16);
        fields[28].addFields(IPV6_DST_ADDR, 16);
        fields[29].addFields(IPV6_SRC_MASK, 1);
        fields[30].addFields(IPV6_DST_MASK, 1);
        fields[31].addFields(IPV6_FLOW_LABEL, 3);
        fields[32].addFields(ICMP_TYPE, 2);
        fields[33].addFields(MUL_IGMP_TYPE, 1);
        fields[34].addFields(SAMPLING_INTERVAL, 4);
        fields[35].addFields(SAMPLING_ALGORITHM, 1);
        fields[36].addFields(FLOW_ACTIVE_TIMEOUT, 2);
        fields[37].addFields(FLOW_INACTIVE_TIMEOUT, 2);
        fields[38].addFields(ENGINE_TYPE, 1);
        fields[39].addFields(ENGINE_ID, 1);
        fields[40].addFields(TOTAL_BYTES_EXP, 0);
        fields[41].addFields(TOTAL_PKTS_EXP, 0);
        fields[42].addFields(TOTAL_FLOWS_EXP, 0);
        // Ids 43 to 45 are skipped.
        fields[46].addFields(MPLS_TOP_LABEL_TYPE, 1);
        fields[47].addFields(MPLS_TOP_LABEL_IP_ADDR, 4);
        fields[48].addFields(FLOW_SAMPLER_ID, 1);
        fields[49].addFields(FLOW_SAMPLER_MODE, 1);
        fields[50].addFields(FLOW_SAMPLER_RANDOM_INTERVAL, 4);
        // Ids 51 to 54 are skipped.
        fields[55].addFields(DST_TOS, 1);
        fields[56].addFields(SRC_MAC, 6);
        fields[57].addFields(DST_MAC, 6);
        fields[58].addFields(SRC_VLAN, 2);
        fields[59].addFields(DST_VLAN, 2);
        fields[60].addFields(IP_PROTOCOL_VERSION, 1);
        fields[61].addFields(DIRECTION, 1);
        fields[62].addFields(IPV6_NEXT_HOP, 16);
        fields[63].addFields(BGP_IPV6_NEXT_HOP, 16);
        fields[64].addFields(IPV6_OPTION_HEADERS, 4);
        // Ids 65 to 69 are skipped; each of the ten MPLS label ids 70 to 79 gets a 3-byte length.
        fields[70].addFields(MPLS_LABEL_1, 3);
        fields[71].addFields(MPLS_LABEL_2, 3);
        fields[72].addFields(MPLS_LABEL_3, 3);
        fields[73].addFields(MPLS_LABEL_4, 3);
        fields[74].addFields(MPLS_LABEL_5, 3);
        fields[75].addFields(MPLS_LABEL_6, 3);
        fields[76].addFields(MPLS_LABEL_7, 3);
        fields[77].addFields(MPLS_LABEL_8, 3);
        fields[78].addFields(MPLS_LABEL_9, 3);
        fields[79].addFields(MPLS_LABEL_10, 3);

        // Every scope entry is given length 0.
        scopeFields[1].addFields(SYSTEM, 0);
        scopeFields[2].addFields(INTERFACE, 0);
        scopeFields[3].addFields(LINE_CARD, 0);
        scopeFields[4].addFields(CACHE, 0);
        scopeFields[5].addFields(TEMPLATE, 0);
    }

}
