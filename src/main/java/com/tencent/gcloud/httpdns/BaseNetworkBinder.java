/*
 * Binds socket file descriptors to a secondary Android network chosen by a subclass, and resolves
 * host names on that network. getSlotCount runs a chain of checks and then calls prepareNetwork.
 * prepareNetwork registers a ConnectivityManager callback and waits until onAvailable records a
 * nonzero netId and its Network. getSlotState binds an fd to that network and records it in
 * fdNetIds, while getSlot binds it to the placeholder network and drops it; the callbacks rebind
 * or unbind every recorded fd as the network comes and goes. Binding only works after
 * initReflection has set up the reflective handles, and reset clears the state, unbinds everything
 * and unregisters the callback.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class BaseNetworkBinder implements NetworkSelector {

    /**
     * Written by the network callback thread and read by caller threads, hence volatile; 0 means
     * no usable network, and resolveHost only uses it when positive.
     */
    public volatile int netId = 0;
    /**
     * Time in ms of the last callback unregistration, or -1 before any; prepareNetwork uses it to
     * choose how many request attempts to make.
     */
    private long lastUnregisterTime = -1;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Keys are the fds bound through getSlotState, so the callbacks can rebind or unbind all of
     * them; a concurrent map because callbacks iterate while callers add and remove entries.
     */
    private Map<Integer, Integer> fdNetIds = new ConcurrentHashMap<>();
    /**
     * Reflective handles shared by all instances and set by initReflection.
     */
    private static Field netIdField, descriptorField;
    private volatile Network network = null;
    /**
     * Placeholder network that fds are bound to when they are released or when the network is
     * lost.
     */
    private static Network dummyNetwork;


    private boolean isSupported() {
        return true;
    }

    /**
     * Returns true at once when all three statics exist; otherwise it looks them all up again, and
     * a failure part way can leave some set while returning false, which getSlotCount reports as
     * -105.
     */
    private boolean initReflection() {
        if (netIdField != null && descriptorField != null && dummyNetwork != null) {
            return true;
        }

        int sdkInt = Build.VERSION.SDK_INT;
        try {
            netIdField = Network.class.getDeclaredField("netId");
            netIdField.setAccessible(true);

            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);

            // From API 28 a Network can be built from a handle; older versions need the private
            // int constructor, here given netId 0.
            if (sdkInt >= 28) {
                dummyNetwork = Network.fromNetworkHandle(0xcafed00dL);
            } else {
                Constructor<Network> constructor;
                constructor = Network.class.getDeclaredConstructor(int.class);
                constructor.setAccessible(true);
                dummyNetwork = constructor.newInstance(0);
            }
            return true;
        } catch (Exception e) {
            DnsLog.e(getName() + ":::NetworkBinding reflect exception:" + e.getMessage());
        }

        return false;
    }

    /**
     * Unbinds first and then forgets every fd, so nothing recorded survives a reset.
     */
    private synchronized int unbindAll() {
        int result = unbindAllFds();

        fdNetIds.clear();
        DnsLog.i(getName() + ":::" + "NetworkBinding unbindAll clear map");

        return result;
    }

    /**
     * Keeps the fds in the map so a later onAvailable can rebind them. Returns -1 if any fd failed
     * to bind to the placeholder, else 0, which includes an empty map.
     */
    private synchronized int unbindAllFds() {
        int result = 1;

        for (int fd : fdNetIds.keySet()) {
            boolean isFdUnbinded = bindSocketToNetwork(fd, dummyNetwork) == 0;
            DnsLog.i(getName() + ":::" + "NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + isFdUnbinded);

            // Once result is 0 it stays 0, so one failure anywhere marks the whole pass as failed.
            if (result == 0 || !isFdUnbinded ) {
                result = 0;
            }
        }

        return result == 0 ? -1 : 0;
    }

    private void resetNetworkBinding(Context context) {
        unbindAll();
        unregisterCallback(context);
    }

    /**
     * networkCallback is set to null in finally even when unregistering throws, so later calls
     * never try to unregister the same callback again.
     */
    private void unregisterCallback(Context context) {
        if (context == null) {
            return;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
            if (networkCallback != null && connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                // Recorded only when a callback was actually unregistered.
                lastUnregisterTime = System.currentTimeMillis();
                DnsLog.d(getName() + ":::NetworkBinding callback unregistered");
            }
        } catch (Exception e) {
            DnsLog.e(getName() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
        } finally {
            networkCallback = null;
        }
    }

    /**
     * Clears netId and network before unbinding, so from here on getSlotState returns -103 until a
     * callback reports a new network.
     */
    public void reset(Context context) {
        netId = 0;
        network = null;

        resetNetworkBinding(context);
    }

    /**
     * Binds fd to the current network and records it even when binding fails: with no network yet
     * the result is -103, but the fd stays tracked and bindAllToNetwork binds it when onAvailable
     * reports a new netId.
     */
    @Override
    public int getSlotState(int fd) {
        int result = bindSocketToNetwork(fd, network);
        fdNetIds.put(fd, netId);
        DnsLog.d(getName() + ":::" + "NetworkBinding bindFdToNetid fd:" + fd + ", mNetId:" + netId + ", res:" + result);
        return result;
    }

    /**
     * Returns true once a callback supplies a nonzero netId, and blocks the caller for up to 20000
     * ms in total across all attempts.
     */
    private boolean prepareNetwork(final Context context) {
        if (context == null) {
            return false;
        }

        final Context callbackContext = context.getApplicationContext();
        try {
            reset(context);

            // Makes two attempts when a callback was unregistered under 2000 ms ago, which
            // includes one just removed by reset above, and otherwise one (the initial -1 gives a
            // huge gap). The 20000 ms budget is split evenly, so 2 attempts wait up to 10000 ms
            // each and 1 attempt waits up to 20000 ms.
            int retry_cnt = System.currentTimeMillis() - lastUnregisterTime < 2000 ? 2 : 1;
            int maxOneLoopTimeout = (int) (20 * 1000 / retry_cnt);
            DnsLog.i(getName() + ":::NetworkBinding retryTime:" + retry_cnt + ",maxOneLoopTimeout:" + maxOneLoopTimeout);
            while(retry_cnt-- > 0) {
                // Each attempt starts clean: the previous callback is unregistered, netId and
                // network are cleared, and recorded fds are unbound and forgotten.
                reset(context);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
                final CountDownLatch latch = new CountDownLatch(1);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network net) {
                        super.onAvailable(net);
                        // Networks the subclass rejects are ignored and never release the latch.
                        if (!checkAuxNetwork(callbackContext, net)) {
                            DnsLog.i(getName() + ":::NetworkBinding  checkAuxNetwork failed");
                            return;
                        }
                        int preNetid = netId;
                        int newNetId = getNetId(net);
                        // The cache is cleared only when the netId really changes, so a repeated
                        // onAvailable for the same network keeps cached results.
                        if (netId != newNetId) {
                            netId = newNetId;
                            network = net;
                            HttpDnsCache.clearCache();
                        }
                        DnsLog.i(getName() + ":::NetworkBinding preNetId:" + preNetid
                                + ", mNetId = " + netId
                                + ", transportType:0");

                        // Fds recorded earlier, including ones onLost left on the placeholder,
                        // move to the new network; a netId of 0, which is also what getNetId
                        // returns on failure, rebinds nothing.
                        if (preNetid != newNetId && newNetId != 0) {
                            DnsLog.i(getName() + ":::NetworkBinding rebindAll, preNetId:" + preNetid
                                    + ", newNetId:" + newNetId);
                            bindAllToNetwork(net);
                        }
                        try {
                            // The latch opens only while a nonzero netId is held, so otherwise
                            // prepareNetwork keeps waiting until its timeout.
                            if (netId != 0) {
                                latch.countDown();
                            }
                        } catch (Exception e) {
                            DnsLog.e(getName() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onLost(Network net) {
                        super.onLost(net);
                        if (!checkAuxNetwork(context.getApplicationContext(), net)) {
                            DnsLog.i(getName() + ":::NetworkBinding onLost checkAuxNetwork failed");
                            return;
                        }
                        // netId 0 makes resolveHost return no addresses until a new network
                        // arrives, and the fds stay in the map so they can be rebound.
                        netId = 0;
                        HttpDnsCache.clearCache();
                        unbindAllFds();
                        DnsLog.i(getName() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");
                    }
                };

                // With no ConnectivityManager the attempt is skipped without waiting.
                if (connectivityManager != null) {
                    boolean res = requestNetworkCallback(context, networkCallback);
                    DnsLog.i(getName() + ":::NetworkBinding callback request, res:" + res);

                    try {
                        // Returns on countDown or after the per-attempt timeout; an interrupt is
                        // only logged, and the netId check below decides the result.
                        latch.await(maxOneLoopTimeout, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        DnsLog.e(getName() + ":::NetworkBinding latch wait exception:" + e.getMessage());
                    }

                    if (netId != 0) {
                        DnsLog.i(getName() + ":::NetworkBinding callback get netid:" + netId);
                        return true;
                    }
                }
            }
            DnsLog.i(getName() + ":::NetworkBinding callback has no response");
        } catch (Exception e) {
            DnsLog.e(getName() + ":::NetworkBinding request exception:" + e.getMessage());
        }

        return false;
    }


    /**
     * Runs the checks in a fixed order and returns the code of the first one that fails, or 0 once
     * prepareNetwork has found a network; that last step can block for up to 20000 ms.
     */
    @Override
    public int getSlotCount(Context context) {
        if (!initReflection()) {
            return -105;
        }
        if (!isAvailable(context)) {
            return -111;
        }
        if (!isSupported()) {
            return -115;
        }
        if (!isSlotUsable(NetworkUtils.getNetworkStatus(context))) {
            return -102;
        }

        if (!checkPermissions(context)) {
            return -112;
        }

        if (!checkSimState(context)) {
            return -113;
        }

        if (!checkNetworkEnabled(context)) {
            return -114;
        }

        if (!prepareNetwork(context)) {
            return -104;
        }

        return 0;
    }


    @Override
    public Network getNetwork() {
        return network;
    }

    /**
     * Releases fd by binding it to the placeholder network and stops tracking it, whatever the
     * bind result.
     */
    @Override
    public int getSlot(int fd) {
        int result = bindSocketToNetwork(fd, dummyNetwork);
        DnsLog.i(getName() + ":::NetworkBinding unbindFd fd:" + fd + ", res:" + result);
        fdNetIds.remove(fd);
        return result;
    }

    /**
     * IP literals are returned as they are. Otherwise the lookup runs on netId through
     * InetAddress.getAllByNameOnNet, found by reflection; with no positive netId or any failure,
     * the result is an empty array rather than null.
     */
    @Override
    public String[] resolveHost(String host) {
        if (CodecUtils.isIpAddress(host)) {
            return new String[]{host};
        }

        InetAddress[] addresses = null;
        try {
            if (netId > 0) {
                Method getAllByNameOnNet = InetAddress.class.getMethod("getAllByNameOnNet", String.class, int.class);
                addresses = (InetAddress[]) getAllByNameOnNet.invoke(null, host, netId);
            }
        } catch (Throwable e) {
            DnsLog.d("dns exception:" + e.getMessage());
        }

        if (addresses == null) {
            addresses = new InetAddress[0];
        }
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].getHostAddress();
            DnsLog.d("dns resolve:" + host+ " to " + addresses[i].getHostAddress());
        }
        return ips;
    }

    /**
     * Helper for subclasses: it requests a network with internet capability on the given transport
     * type and always reports true; the callback then receives onAvailable and onLost for matching
     * networks.
     */
    protected boolean requestTransport(int transport, Context context, ConnectivityManager.NetworkCallback networkCallback) {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(transport)
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        connectivityManager.requestNetwork(request, networkCallback);
        return true;
    }

    /**
     * The subclass chooses which network to request for the callback, and checkAuxNetwork filters
     * which networks the callback acts on.
     */
    public abstract boolean requestNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback);
    public abstract boolean checkAuxNetwork(Context context, Network net);

    public abstract boolean checkNetworkEnabled(Context context);
    public abstract boolean checkSimState(Context context);
    public abstract boolean checkPermissions(Context context);


    /**
     * Same pass as unbindAllFds but onto the given network; returns -1 if any fd failed, else 0.
     */
    private synchronized int bindAllToNetwork(Network network) {
        int result = 1;
        for (int fd : fdNetIds.keySet()) {
            boolean isFdBinded = bindSocketToNetwork(fd, network) == 0;
            DnsLog.i(getName() + ":::NetworkBinding bindAllToNetwork fd:" + fd + ", mNetId:" + netId + ", res:" + isFdBinded);

            if (result == 0 || !isFdBinded ) {
                result = 0;
            }
        }

        return result == 0 ? -1 : 0;
    }

    /**
     * Reads the private netId of a Network by reflection; returns 0 when the field is unavailable
     * or the read throws.
     */
    private int getNetId(Object obj) {
        if (netIdField == null) {
            return 0;
        }

        int netid = 0;
        try {
            netid = netIdField.getInt(obj);
        } catch (Exception e) {
            DnsLog.e(getName() + ":::NetworkBinding getNetId exception:" + e.getMessage());
        }
        return netid;
    }

    /**
     * Wraps the raw int fd in a new FileDescriptor by setting its private descriptor field, then
     * asks the Network to bind it. Returns -105 without reflection, -1 for fd <= 0 or any
     * exception, -103 for a null network and 0 on success.
     */
    private int bindSocketToNetwork(int fd, Network network) {
        if (descriptorField == null) {
            return -105;
        }
        try {
            if (fd <= 0) {
                DnsLog.e(getName() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork fd less than 1");
                return -1;
            } else if (network != null) {
                FileDescriptor fileDescriptor = new FileDescriptor();
                descriptorField.setInt(fileDescriptor, fd);
                network.bindSocket(fileDescriptor);
                return 0;
            } else {
                return -103;
            }
        } catch (Exception e) {
            DnsLog.e(getName()  + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork:" + network + ", exception:" + e.getMessage());
        }

        return -1;
    }
}
