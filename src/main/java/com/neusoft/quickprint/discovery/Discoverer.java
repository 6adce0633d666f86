/*
 * Contract for a discoverer: start a search, analyse its results, cancel, report whether a search
 * is running and accept the listener that receives results.
 */
package com.neusoft.quickprint.discovery;

public interface Discoverer {

    public void discoverer();
    public void analyse();
    public void cancel();
    public boolean isDiscovering();
    public void setDiscoveryListener(DeviceManager.DiscoveryListener listener);
}
