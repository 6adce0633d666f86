/*
 * Finds network printers over multicast DNS by collecting IPv4 addresses for resolved
 * "_printer._tcp.local." services during a fixed window. discoverer() sets the discovering flag,
 * creates JmDNS, registers the listener and schedules a one-shot timeout. Each resolved service
 * adds an entry to the shared infos list from its own thread, under the lock on infos. When the
 * timeout fires, it clears the flag, stops JmDNS, reports discovery success and runs analyse(),
 * which keeps only entries that pass the SNMP checks and reports them or a failure. The IP passed
 * to the constructor is not used by the search.
 */
package com.neusoft.quickprint.discovery;

import android.text.TextUtils;
import android.util.Log;

import com.neusoft.quickprint.print.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourDiscoverer extends AbstractDiscoverer {

    private static final String TAG = "#SDP BonjourDiscoverer#";

    /**
     * The window is in milliseconds: 15000 gives every service 15 seconds to resolve before
     * analysis starts.
     */
    private static final int SEARCH_TIMEOUT = 15000;
    private static final String SDP_TYPE = "_printer._tcp.local.";

    private JmDNS jmDNS = null;
    /**
     * Runs once on the Timer thread after SEARCH_TIMEOUT. Analysis runs on that thread, so SNMP
     * queries for every collected address happen there one after another.
     */
    class SearchTimeoutTask extends TimerTask {

        public void run() {
            // The flag is cleared before analysis starts, so resolve threads that get the lock
            // afterwards see it and drop their result instead of adding to a list that has already
            // been analysed.
            if (isDiscovering) {
                isDiscovering = false;

                if (jmDNS != null) {
                    jmDNS.removeServiceListener(SDP_TYPE, serviceListener);
                    try {
                        Log.d(TAG, "SearchTimeoutTask().run() --> JmDNS.close() enter");
                        jmDNS.close();
                        Log.d(TAG, "SearchTimeoutTask().run() --> JmDNS.close() success");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            jmDNS.close();
                            Log.d(TAG, "SearchTimeoutTask().run() --> JmDNS.close() finally success");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    jmDNS = null;
                }

                // Success is reported whatever number of services resolved; analyse() then reports
                // FAILED when no entry survives, including when none were found.
                notifyDiscovered(DeviceManager.DiscoveryListener.SUCCESS);
                analyse();
            }
        }
    }

    private ArrayList<DeviceInfo> infos = null;
    private SdpServiceListener serviceListener;

    public BonjourDiscoverer(String ip) {
        super(ip);
        infos = new ArrayList<DeviceInfo>();
    }

    /**
     * Holds the lock on infos for the whole pass, including the network SNMP calls, so resolve
     * threads wait until it finishes. Rejected entries are collected in temp and removed after the
     * loop, because removing from the list while the for-each loop walks it would throw
     * ConcurrentModificationException.
     */
    @Override
    public void analyse() {
        Log.d(TAG, "analyse() --> analyse");

        synchronized (infos) {
            Log.d(TAG, "analyse() --> analyse sync in");

            //remove the not Ricoh device
            String ip;
            String name;
            String local;

            String pdlList;
            ArrayList<DeviceInfo> temp = new ArrayList<DeviceInfo>();
            for (DeviceInfo info : infos) {
                ip = info.ip;
                //is ricoh device ?
                if (SnmpUtil.isRicohDevice(ip)) {
                    //get device name , location and pdl list
                    name = SnmpUtil.getDeviceName(ip);
                    local = SnmpUtil.getDeviceLocal(ip);
                    pdlList = SnmpUtil.getPdlList(ip);
                    Log.d(TAG, "analyse() --> Device name " + name + ", local " + local + ", pdl list " + pdlList);

                    // A name and a PDL list are both required, but an empty or null location is
                    // still accepted.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pdlList)) {
                        //analyse pdl
                        int pdl = SnmpUtil.getPdl(pdlList, name);
                        Log.d(TAG, "analyse() --> pdl : " + pdl);

                        // getPdl returning -1 is treated as no usable PDL, and the entry is
                        // dropped.
                        if (pdl != -1) {
                            info.name = name;
                            info.location = local;
                            info.pdl = pdl;
                            info.pdf = SnmpUtil.isSupportPdf(pdlList);
                            info.gj = SnmpUtil.isGJDevice(pdlList);
                            Log.d(TAG, "analyse() --> pdf : " + info.pdf + ", gj : " + info.gj);
                        } else {
                            Log.d(TAG, "analyse() --> pdl is invalid.");
                            temp.add(info);
                        }
                    } else {
                        Log.d(TAG, "analyse() --> name or pdllist is null or empty string.");
                        temp.add(info);
                    }
                } else {
                    //not ricoh device
                    Log.d(TAG, "analyse() --> This device is not RICOH's device.");
                    temp.add(info);
                }
            }
            Log.d(TAG, "analyse() --> Temp " + temp.size());
            infos.removeAll(temp);
            Log.d(TAG, "analyse() --> Find " + infos.size());

            // The listener receives the infos field itself, not a copy, so later changes to this
            // list are visible to whoever keeps it.
            if (infos.size() != 0) {
                notifyAnalysed(DeviceManager.DiscoveryListener.SUCCESS, infos, "");
            } else {
                notifyAnalysed(DeviceManager.DiscoveryListener.FAILED, null, "");
            }
        }
    }

    /**
     * Has no body, so calling it neither ends the timer nor closes JmDNS; the search still ends
     * only when the timeout task runs.
     */
    @Override
    public void cancel() {
    }

    /**
     * The flag is set before JmDNS is created. If creation or registration throws IOException,
     * FAILED is reported, no timeout is scheduled, and the flag stays true.
     */
    @Override
    public void discoverer() {
        Log.d(TAG, "discoverer() --> discoverer Enter");

        try {
            isDiscovering = true;

            jmDNS = JmDNS.create();
            Log.d(TAG, "discoverer() --> JmDNS.create() success");

            serviceListener = new SdpServiceListener();
            jmDNS.addServiceListener(SDP_TYPE, serviceListener);

            // Each call creates its own Timer; schedule with a single delay runs the task once.
            Timer timer = new Timer();
            timer.schedule(new SearchTimeoutTask(), SEARCH_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            notifyDiscovered(DeviceManager.DiscoveryListener.FAILED);
        }
    }

    /**
     * Only serviceResolved records anything; added and removed events are logged while the search
     * runs and otherwise ignored.
     */
    class SdpServiceListener implements ServiceListener {

        @Override
        public void serviceAdded(ServiceEvent event) {
            if (isDiscovering) {
                String name = event.getName();
                Log.d(TAG, "SdpServiceListener::serviceAdded() --> name:" + name + "type:" + event.getType());
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            if (isDiscovering) {
                String name = event.getName();
                Log.d(TAG, "SdpServiceListener::serviceRemoved() --> name:" + name + "type:" + event.getType());
            }
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            // A new thread per event lets the JmDNS callback return at once instead of blocking on
            // the lock on infos, which analyse() can hold for the length of its SNMP queries.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (infos) {
                        if (!isDiscovering) {
                            Log.d(TAG, "SdpServiceListener::serviceResolved() --> Bonjour search done, need not to resolve service info.");
                            return;
                        }

                        String name = event.getName();
                        Log.d(TAG, "SdpServiceListener::serviceResolved() --> name:" + name + "type:" + event.getType());
                        ServiceInfo info = event.getInfo();

                        // Only the IPv4 address is kept, and a service without one is skipped. The
                        // same address resolving twice gives two entries.
                        String ip = info.getInet4Address() == null ? null : info.getInet4Address().getHostAddress();
                        Log.d(TAG, "SdpServiceListener::serviceResolved() --> IP:" + ip);
                        if (!TextUtils.isEmpty(ip)) {
                            DeviceInfo di = new DeviceInfo();
                            di.ip = ip;

                            infos.add(di);
                        }
                    }
                }
            }).start();
        }

    }

}
