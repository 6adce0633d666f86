/*
 * Single shared entry point for printer discovery that turns discoverer results into Handler
 * messages. start() builds a discoverer of the requested type through the factory, attaches an
 * SdpDiscoveryListener and runs the search on a new thread. That listener posts message 6 when
 * either stage fails, and after a successful analysis posts 3 or 1 with the device list, depending
 * on the type of the latest start(). setHandler() must be called before results arrive, because
 * the listener uses mHandler with no null check. stop() runs cancel() on the caller's thread and
 * drops the discoverer.
 */
package com.neusoft.quickprint.discovery;

import android.os.Handler;
import android.util.Log;

import com.neusoft.quickprint.print.DeviceInfo;

import java.util.ArrayList;

public class DeviceManager {

    private static final String TAG = "#SDP DeviceManager#";

    public interface DiscoveryListener {

        public static final int SUCCESS = 0;
        public static final int FAILED = 1;

        public void onDiscovered(int result);
        public void onAnalysed(int result, ArrayList<DeviceInfo> infos, String err);

        public void onCancelled();
    }

    public static final int DIRECT_DISCOVERY = 1;
    public static final int BONJOUR_DISCOVERY = 2;

    /**
     * Created eagerly when the class loads, so getInstance() always returns this same object.
     */
    private static DeviceManager instance = new DeviceManager();

    private boolean isDiscovering = false;

    private int type;

    private DiscoveryListener mListener;
    private Discoverer mDiscoverer;
    private Handler mHandler;

    private DeviceManager() {
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * With a type other than the two constants, the factory returns null and the next line throws
     * NullPointerException.
     */
    public void start(int type, String ip) {
        this.type = type;

        isDiscovering = true;

        mDiscoverer = AbstractDiscoverer.createDiscoverer(type, ip);
        mListener = new SdpDiscoveryListener();
        mDiscoverer.setDiscoveryListener(mListener);

        execute(startDiscover);
    }

    public void stop() {
        isDiscovering = false;

        if (mDiscoverer != null) {
            stopDiscover.run();
        }

        // The discoverer keeps its own listener reference, so clearing this field does not detach
        // it from a search already under way.
        mListener = null;
    }

    /**
     * A SUCCESS from onDiscovered posts nothing; the handler hears about success only after
     * analysis. Messages are delivered on the Handler's own thread.
     */
    class SdpDiscoveryListener implements DiscoveryListener {

        @Override
        public void onDiscovered(int result) {
            Log.d(TAG, "SdpDiscoveryListener::onDiscovered() --> onDiscovered " + result);
            if (result == FAILED) {
                // service not found
                mHandler.sendEmptyMessage(6);
            }
        }

        @Override
        public void onAnalysed(int result, ArrayList<DeviceInfo> infos, String err) {
            Log.d(TAG, "SdpDiscoveryListener::onAnalysed() --> onAnalysed " + result);
            if (result == FAILED) {
                // service not found
                mHandler.sendEmptyMessage(6);
            } else {
                // type is read when the callback runs, so a start() made in between decides which
                // message code is used.
                if(type == DIRECT_DISCOVERY){
                    // resolved by direct discovery
                    mHandler.obtainMessage(3, infos).sendToTarget();
                }else{
                    // resolved by bonjour discovery
                    mHandler.obtainMessage(1, infos).sendToTarget();
                }
            }
        }

        @Override
        public void onCancelled() {
            Log.d(TAG, "SdpDiscoveryListener::onCancelled() --> onCancelled");
        }

    }

    private Runnable startDiscover = new Runnable() {

        @Override
        public void run() {

            if (mDiscoverer != null) {
                mDiscoverer.discoverer();
            }
        }
    };

    private Runnable stopDiscover = new Runnable() {

        @Override
        public void run() {

            if (mDiscoverer != null) {
                mDiscoverer.cancel();

                mDiscoverer = null;
            }
        }
    };

    /**
     * Every call runs on a new thread. stop() runs on the caller's thread, so it cannot clear the
     * discoverer of a start() that follows it.
     */
    private void execute(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

}
