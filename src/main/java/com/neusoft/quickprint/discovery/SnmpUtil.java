/*
 * Queries network printers over SNMP on UDP port 161 with the "public" community to tell whether a
 * host belongs to the RICOH_DEVICES list, to read its name, location and PDL list, and to map that
 * PDL text to a job submission setting. isRicohDevice(String) must run first: it probes with
 * SNMPv1 and then SNMPv2c and stores the version that answered in the static deviceSnmpVersion,
 * which getDeviceName, getDeviceLocal and getPdlList then reuse. The getters go through
 * fetchSnmpResult for single GET requests or snmpWalk for the PDL subtree, and each opens and
 * closes its own transport. The string checks at the end do case-insensitive substring matching on
 * the comma-joined results.
 */
package com.neusoft.quickprint.discovery;

import android.util.Log;

import com.neusoft.quickprint.print.DeviceInfo;

import java.io.IOException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpUtil {

    private static final String TAG = "#SDP SnmpUtil#";

    /**
     * Shared across all hosts and calls: each isRicohDevice(String) call resets it, so the later
     * getters use whatever version the most recent probe settled on.
     */
    private static int deviceSnmpVersion = SnmpConstants.version1;

    /**
     * Timeout in milliseconds per attempt; with RETRIES at 1, an unanswered request can take about
     * 2 x 1500 = 3000 ms before the call gives up.
     */
    private static final int TIME_OUT = 1500;
    private static final int RETRIES = 1;
    /**
     * Joined with the host and PORT into an address such as "udp:" + host + "/161" for
     * GenericAddress.parse.
     */
    private static final String PROCOTOL = "udp:";
    private static final String PORT = "/161";
    private static final int[][] RICOH_DEVICE_OIDS = { { 1, 3, 6, 1, 2, 1, 25, 3, 2, 1, 3, 1 },
            { 1, 3, 6, 1, 2, 1, 1, 1 } };

    private static final int[][] RICOH_DEVICE_NAME_OIDS = { { 1, 3, 6, 1, 2, 1, 1, 5, 0 } };

    private static final int[][] RICOH_DEVICE_LOCAL_OIDS = { { 1, 3, 6, 1, 2, 1, 1, 6, 0 } };

    /**
     * Starting point of the PDL walk; PDL_COMPARE_OID is the same OID without its last component
     * and serves as the subtree prefix that ends the walk.
     */
    private static final int[] PDL_OID = { 1, 3, 6, 1, 2, 1, 43, 15, 1, 1, 5, 1, 0 };
    private static final int[] PDL_COMPARE_OID = { 1, 3, 6, 1, 2, 1, 43, 15, 1, 1, 5, 1 };
    /**
     * Matched by substring, so isSupportRPCSR accepts a device name only if its upper-cased form
     * appears somewhere in this comma-separated text.
     */
    private static final String GJ_NAMES = "IPSIO SG 3100SF, AFICIOSG3100SNW, AFICIOSG3110SFNW, SG3100SNW, SG3110SFNW, IPSIO SG 3100, IPSIO SG 2010L, IPSIO SG 2100, AFICIOSG3110DN, AFICIOSG3110DNW, AFICIOSG2100N, SG3110DN, SG3110DNW, SG2100N";

    private static final String[] RICOH_DEVICES = { "ricoh", "savin", "gestetner", "lanier", "nrg", "infotec",
            "infoprint", "ikon", "sp", "gelsprinter", "rfg" };

    private static final String[] PCL6_STRS = { "PCL 6", "PCL6", "PCLXL", "XL" };

    /**
     * Tries SNMPv1 with each OID on its own, then SNMPv2c with both. deviceSnmpVersion is set to
     * the version that answered, and the following name, location and PDL queries use it.
     */
    public static boolean isRicohDevice(String host) {
        deviceSnmpVersion = SnmpConstants.version1;
        // Under SNMPv1, fetchSnmpResult sends only the OID at the given index, so each row of
        // RICOH_DEVICE_OIDS is tried in its own request; the second runs only if the first gave no
        // text.
        StringBuffer sb = fetchSnmpResult(host, RICOH_DEVICE_OIDS, PDU.GET, SnmpConstants.version1, 0);
        if (sb == null) {
            sb = fetchSnmpResult(host, RICOH_DEVICE_OIDS, PDU.GET, SnmpConstants.version1, 1);
        }
        if (sb == null) {
            // The index argument is not used for SNMPv2c, because both OIDs go into one request.
            sb = fetchSnmpResult(host, RICOH_DEVICE_OIDS, PDU.GET, SnmpConstants.version2c, -1);
            if (sb ==null){
                return false;
            }
            deviceSnmpVersion = SnmpConstants.version2c;
        }
        // Any text that came back is accepted as a device only if it contains one of the
        // RICOH_DEVICES strings.
        return isRicohDevice(sb);
    }

    public static String getDeviceName(String host) {
        StringBuffer sb = fetchSnmpResult(host, RICOH_DEVICE_NAME_OIDS, PDU.GET, deviceSnmpVersion, 0);
        return sb == null ? null : sb.toString();
    }

    public static String getDeviceLocal(String host) {
        StringBuffer sb = fetchSnmpResult(host, RICOH_DEVICE_LOCAL_OIDS, PDU.GET, deviceSnmpVersion, 0);
        return sb == null ? null : sb.toString();
    }

    public static String getPdlList(String host) {
        // snmpWalk never returns null, so this yields an empty string, not null, when the walk
        // finds nothing.
        StringBuffer sb = snmpWalk(host, PDL_OID, deviceSnmpVersion);
        return sb == null ? null : sb.toString();
    }

    /**
     * To get the job submission setting <br>
     * 0: RPCS device <br>
     * 1: RPCS raster device <br>
     * 3: PCL6 device <br>
     * -1: none of the above
     */
    public static int getPdl(String snmpString, String name) {
        Log.d(TAG, "getPdl(String, String) --> pdl list :"+snmpString);
        Log.d(TAG, "getPdl(String, String) --> name :"+name);
        if (snmpString == null || name == null){
            return -1;
        }
        // Checks run in a fixed order. Example: "RPCS Raster,PCL XL" with name "SG2100N" gives
        // RPCSR. With a name not in GJ_NAMES the same list gives PCL6, because "XL" matches. "RPCS
        // Raster" alone with such a name gives RPCS, since "RPCS" is a substring of it.
        if (isSupportRPCSR(snmpString, name)) {
            // RPCS raster is checked before PCL6 so such models are not sent PCL6 jobs.
            return DeviceInfo.RPCSR;
        } else if (isSupportPCL6(snmpString)) {
            return DeviceInfo.PCL6;
        } else if (isSupportRPCS(snmpString)) {
            return DeviceInfo.RPCS;
        } else {
            return -1;
        }
    }

    /**
     * Retrieves all of the values specified by a SNMP walk
     * 
     * @param targetAddressString
     *            the ip address of the target
     * @param snmpOID
     *            the OID value that need to be retrieved
     * @param version
     *            the SNMP version
     * @return the retrieved values, comma separated
     */
    private static StringBuffer  snmpWalk(String targetAddressString, int[] snmpOID, int version) {
        Log.d(TAG, "snmpWalk(String, int[], int) --> snmpWalk start!");
        // target moves forward as responses arrive, while snmpTarget stays fixed as the prefix
        // that marks the end of the subtree.
        OID target = new OID(snmpOID);
        OID snmpTarget = new OID(PDL_COMPARE_OID);
        boolean isSubTree = true;
        StringBuffer buffer = new StringBuffer();
        Address targetAddress = GenericAddress.parse(PROCOTOL + targetAddressString + PORT);
        DefaultUdpTransportMapping transport = null;
        Snmp snmp = null;

        try {
            transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            // The transport must listen before send so that responses can be received.
            transport.listen();
            CommunityTarget comtarget = new CommunityTarget();
            comtarget.setCommunity(new OctetString("public"));
            comtarget.setAddress(targetAddress);
            comtarget.setRetries(RETRIES);
            comtarget.setTimeout(TIME_OUT);
            comtarget.setVersion(version);

            // Each pass asks for the OIDs after target. Under SNMPv2c, GETBULK returns up to 9
            // following bindings per request, so a list of 12 entries needs two requests plus the
            // one that steps outside the subtree.
            while (isSubTree) {
                Log.d(TAG,
                        "snmpWalk(String, int[], int) --> Start to traverse all of the sub nodes under the pdl node.");
                PDU pdu = new PDU();
                // for GetNext searching on all OID values
                pdu.add(new VariableBinding(target));
                // GETBULK is not part of SNMPv1, so SNMPv1 walks one OID per request with
                // GETNEXT.
                if (version == SnmpConstants.version1) {
                    pdu.setType(PDU.GETNEXT);
                } else {
                    pdu.setType(PDU.GETBULK);
                }
                // Non-repeaters and max-repetitions apply only to GETBULK; for a GETNEXT request
                // under SNMPv1 they have no effect.
                pdu.setNonRepeaters(0);
                pdu.setMaxRepetitions(9);

                ResponseEvent respEvnt = snmp.send(pdu, comtarget);
                // A missing event or response ends the walk quietly and returns whatever values
                // were already gathered, possibly none.
                if (respEvnt == null) {
                    Log.d(TAG, "snmpWalk(String, int[], int) --> snmpWalk respEvnt is null!");
                    break;
                }
                PDU responsePDU = respEvnt.getResponse();
                if (responsePDU == null) {
                    Log.d(TAG, "snmpWalk(String, int[], int) --> snmpWalk responsePdu is null!");
                    break;
                } else {
                    @SuppressWarnings("unchecked")
                    List<VariableBinding> list = responsePDU.getVariableBindings();
                    for (VariableBinding varBind : list) {
                        Log.d(TAG, "snmpWalk(String, int[], int) --> " + varBind.getOid() + " : " + varBind.getVariable());
                        // check end of tree
                        target = varBind.getOid();
                        if (target == null || !target.startsWith(snmpTarget)) {
                            isSubTree = false;
                            Log.d(TAG, "snmpWalk(String, int[], int) --> Traverse the pdl node done.");
                            break;
                        }
                        // Values are joined with commas, e.g. "PCL 6" and "RPCS" become "PCL
                        // 6,RPCS".
                        if (buffer.length() > 0) {
                            buffer.append(",");
                        }
                        buffer.append(varBind.toValueString());
                    }
                }
            }
            // The finally block closes both objects again, so they are released even when an
            // IOException skips these lines.
            transport.close();
            snmp.close();
            Log.d(TAG, "snmpWalk(String, int[], int) --> snmpWalk end!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                }
            }
            if (transport != null) {
                try {
                    transport.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer;
    }

    private static StringBuffer fetchSnmpResult(String targetAddressString, int[][] snmpOIDs, int pduMethod, int version,
            int index) {
        Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> fetchSnmpResultString start!" + targetAddressString);
        StringBuffer buffer = new StringBuffer();
        Address targetAddress = GenericAddress.parse(PROCOTOL + targetAddressString + PORT);
        DefaultUdpTransportMapping transport = null;
        Snmp snmp = null;

        try {
            transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            transport.listen();
            CommunityTarget target = new CommunityTarget();
            target.setCommunity(new OctetString("public"));
            target.setAddress(targetAddress);
            target.setRetries(RETRIES);
            target.setTimeout(TIME_OUT);
            target.setVersion(version);

            PDU pdu = new PDU();
            // Under SNMPv1, only snmpOIDs[index] is requested. Under other versions, every row is
            // sent in one request and index is ignored.
            if (version == SnmpConstants.version1) {
                pdu.add(new VariableBinding(new OID(snmpOIDs[index])));
            } else {
                for (int i = 0; i < snmpOIDs.length; i++) {
                    pdu.add(new VariableBinding(new OID(snmpOIDs[i])));
                }
            }
            pdu.setType(pduMethod);

            ResponseEvent respEvnt = snmp.send(pdu, target);
            if (respEvnt == null) {
                Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> fetchSnmpResultString respEvnt is null!");
            } else {
                PDU responsePDU = respEvnt.getResponse();
                if (responsePDU == null) {
                    Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> fetchSnmpResultString responsePdu is null!");
                } else {
                    Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> " + responsePDU.toString());
                    @SuppressWarnings("unchecked")
                    List<VariableBinding> list = responsePDU.getVariableBindings();
                    for (VariableBinding varBind : list) {
                        // Every binding after the first adds a comma first, even one whose value
                        // is not an OctetString and so appends no text. Two string values "A" and
                        // "B" give "A,B".
                        if (!list.get(0).equals(varBind)) {
                            buffer.append(",");
                        }
                        Variable var = varBind.getVariable();
                        if ( var != null && var instanceof OctetString) {
                            OctetString string = (OctetString) varBind.getVariable();
                            // A non-printable octet string is rebuilt from its hex text form
                            // before decoding.
                            if (!string.isPrintable()) {
                                Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> octetString is not printable, should convert from hexstring");
                                string = OctetString.fromHexString(varBind.getVariable().toString());
                            }
                            // Bytes are decoded as Shift_JIS, which also covers plain ASCII text.
                            String resultString = new String(string.getValue(), "Shift_JIS");
                            Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> printable : " + resultString);
                            buffer.append(resultString);
                        }
                    }
                }
            }
            Log.d(TAG, "fetchSnmpResult(String, int[][], int, int, int) --> fetchSnmpResultString end!");
            transport.close();
            snmp.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                }
            }
            if (transport != null) {
                try {
                    transport.close();
                } catch (IOException e) {
                }
            }
        }
        // null when nothing came back: no reply, an I/O failure, or an agent that rejected the OID.
        return buffer.length() == 0 ? null : buffer;
    }

    /**
     * Returns 1 when the PDL list contains "ADOBE PDF" in any letter case; null or no match gives
     * 0.
     */
    public static int isSupportPdf(String list) {
        if (list == null){
            return 0;
        }
        if ((list.toUpperCase()).indexOf("ADOBE PDF") != -1) {
            return 1;
        } else {
            return 0;
        }
    }

    private static boolean isSupportRPCSR(String snmpString, String name) {
        if (name == null || snmpString == null){
            return false;
        }
        // Both conditions must hold: the PDL list names RPCS raster, and the device name is found
        // in GJ_NAMES. Example: "rpcs raster" with name "sg3110dn" gives true.
        if ((snmpString.toUpperCase()).indexOf("RPCS RASTER") != -1
                && GJ_NAMES.indexOf(name.toUpperCase()) != -1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isSupportPCL6(String snmpString) {
        if (snmpString == null){
            return false;
        }
        // The list is upper-cased before each search, so "pcl 6" and "Pcl6" match too. The entries
        // are tested in order and the first hit returns true.
        for (int i = 0; i < PCL6_STRS.length; i++) {
            if ((snmpString.toUpperCase()).indexOf(PCL6_STRS[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSupportRPCS(String snmpString) {
        if (snmpString == null){
            return false;
        }
        // Any occurrence counts, including inside "RPCS RASTER", which is why getPdl tests raster
        // support first.
        if ((snmpString.toUpperCase()).indexOf("RPCS") != -1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isRicohDevice(StringBuffer buffer) {
        if (buffer == null){
            return false;
        }
        String list = buffer.toString();
        // buffer.toString() does not return null, so a non-null buffer always reaches the vendor
        // loop.
        if (list == null){
            return false;
        }
        // Case-insensitive substring test against each vendor string. Example: a description
        // containing "Savin" matches "savin". A null or non-matching buffer gives false.
        for (int i = 0; i < RICOH_DEVICES.length; i++) {
            if ((list.toUpperCase()).indexOf(RICOH_DEVICES[i].toUpperCase()) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isSupportRPCSR, this ignores the device name and returns 1 whenever the list mentions
     * "RPCS RASTER" in any case, else 0.
     */
    public static int isGJDevice(String list){
        if (list == null){
            return 0;
        }
        if ((list.toUpperCase()).indexOf("RPCS RASTER") != -1) {
            return 1;
        } else {
            return 0;
        }
    }
}
