/*
 * Base class for device discoverers. It holds the target IP, a discovering flag and one listener,
 * and passes results to that listener through notify methods that do nothing when no listener is
 * set. Its static factory maps a discovery type constant to a Bonjour or direct discoverer.
 */
package com.neusoft.quickprint.discovery;

import com.neusoft.quickprint.print.DeviceInfo;

import java.util.ArrayList;

public abstract class AbstractDiscoverer implements Discoverer {

    protected DeviceManager.DiscoveryListener mListener;
    protected boolean isDiscovering = false;
    protected String ip = null;

    public AbstractDiscoverer(String ip) {
        this.ip = ip;
    }

    @Override
    public boolean isDiscovering() {
        return isDiscovering;
    }

    @Override
    public void setDiscoveryListener(DeviceManager.DiscoveryListener listener) {
        mListener = listener;
    }

    public void notifyDiscovered(int result) {
        if (mListener != null)
            mListener.onDiscovered(result);
    }

    public void notifyAnalysed(int result, ArrayList<DeviceInfo> infos, String err) {
        if (mListener != null)
            mListener.onAnalysed(result, infos, err);
    }

    public void notifyCancelled() {
        if (mListener != null)
            mListener.onCancelled();
    }

    /**
     * Only BONJOUR_DISCOVERY and DIRECT_DISCOVERY produce an instance; any other type returns
     * null.
     */
    public static Discoverer createDiscoverer(int type, String ip) {
        Discoverer discoverer = null;
        if (type == DeviceManager.BONJOUR_DISCOVERY) {
            discoverer = new BonjourDiscoverer(ip);
        } else if (type == DeviceManager.DIRECT_DISCOVERY) {
            discoverer = new DirectDiscoverer(ip);
        }

        return discoverer;
    }
}
