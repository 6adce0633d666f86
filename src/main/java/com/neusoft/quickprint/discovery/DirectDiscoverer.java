/*
 * Checks a single IP address for a printer. discoverer() resolves the address and pings it with a
 * two-second limit. If it answers, it reports discovery success and runs analyse() on the same
 * thread; otherwise it reports FAILED. analyse() queries the address over SNMP and reports a
 * one-element device list only when the vendor check, name, PDL list and PDL value all pass; any
 * other outcome reports FAILED with a null list. cancel() only logs.
 */
package com.neusoft.quickprint.discovery;

import android.text.TextUtils;
import android.util.Log;

import com.neusoft.quickprint.print.DeviceInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DirectDiscoverer extends AbstractDiscoverer {

    private static final String TAG = "#SDP DirectDiscoverer#";

    /**
     * In milliseconds, passed straight to isReachable.
     */
    public static final int PING_TIMEOUT = 2000;

    public DirectDiscoverer(String ip) {
        super(ip);
    }

    @Override
    public void discoverer() {
        Log.d(TAG, "discoverer() --> discoverer");

        try {
            // If the name is not a literal address, getByName may do a DNS lookup; a failed lookup
            // is caught below and ends in FAILED.
            Inet4Address inet4Address = (Inet4Address) Inet4Address.getByName(ip);
            // A false result and an IOException from the check both fall through to the FAILED
            // notification below.
            boolean reachable = inet4Address.isReachable(PING_TIMEOUT);
            if (reachable) {
                notifyDiscovered(DeviceManager.DiscoveryListener.SUCCESS);
                analyse();

                // Returning here skips the FAILED notification, so each call sends exactly one
                // discovery result.
                return;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        notifyDiscovered(DeviceManager.DiscoveryListener.FAILED);
    }

    @Override
    public void analyse() {
        Log.d(TAG, "analyse() --> analyse");

        String name;
        String local;
        String pdlList;

        //is ricoh device ?
        if (SnmpUtil.isRicohDevice(ip)) {
            DeviceInfo info = new DeviceInfo();

            //get device name , location and pdl list
            name = SnmpUtil.getDeviceName(ip);
            local = SnmpUtil.getDeviceLocal(ip);
            pdlList = SnmpUtil.getPdlList(ip);
            Log.d(TAG, "analyse() --> Device name " + name + ", local " + local + ", pdl list " + pdlList);

            // An empty location does not reject the device; only the name and PDL list are
            // required.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pdlList)) {
                //analyse pdl
                int pdl = SnmpUtil.getPdl(pdlList, name);
                Log.d(TAG, "analyse() --> pdl : " + pdl);

                if (pdl != -1) {
                    info.ip = ip;
                    info.name = name;
                    info.location = local;
                    info.pdl = pdl;
                    info.pdf = SnmpUtil.isSupportPdf(pdlList);
                    info.gj = SnmpUtil.isGJDevice(pdlList);
                    Log.d(TAG, "analyse() --> pdf : " + info.pdf + ", gj : " + info.gj);

                    ArrayList<DeviceInfo> infos = new ArrayList<DeviceInfo>();
                    infos.add(info);

                    notifyAnalysed(DeviceManager.DiscoveryListener.SUCCESS, infos, "");

                    return;
                }
            }
        }

        // Reached when any check fails: not the vendor's device, a missing name or PDL list, or a
        // PDL of -1.
        notifyAnalysed(DeviceManager.DiscoveryListener.FAILED, null, "");
    }

    @Override
    public void cancel() {
        Log.d(TAG, "cancel() --> cancel");

    }

}
