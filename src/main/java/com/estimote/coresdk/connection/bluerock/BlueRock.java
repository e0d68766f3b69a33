package com.estimote.coresdk.connection.bluerock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.LinkedMultimap;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.gatt.GattCharacteristicReadOperation;
import com.estimote.coresdk.connection.gatt.GattCharacteristicWriteOperation;
import com.estimote.coresdk.connection.gatt.GattDescriptorReadOperation;
import com.estimote.coresdk.connection.gatt.GattDescriptorWriteOperation;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.connection.gatt.GattOperation;
import com.estimote.coresdk.connection.gatt.GattRequestMtuOperation;
import com.estimote.coresdk.connection.utils.RecoveryHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for establishing connection to the BluetoothGatt server in the Estimote beacon.
 * <p>
 * <b>Establishing connection:</b>
 * <p>
 * To connect to the Gatt server, call {@link #connect()}. Upon connection and service discovery completion,
 * {@link com.estimote.coresdk.connection.bluerock.BlueRock.ConnectionCallback#onConnected(java.util.List)}
 * will be called and you'll be able to interact with beacon's services.
 * <p>
 * To terminate connection, call {@link #close()}.
 * <p>
 * <b>Handling Gatt errors:</b>
 * <p>
 * Errors that happen during active connection will be passed to OperationCallback provided to the connection method.
 * Connection events and non-recoverable errors will be passed to {@link ConnectionCallback}
 */
@TargetApi(18)
public class BlueRock {

    /**
     * Status that, while not connected, starts a recovery attempt instead of reporting a
     * connection error, unless the DISABLE_BT_RECOVERY flag is set.
     */
    private static final int GATT_ERROR = 133;
    /**
     * Reported as the MTU below Lollipop, where no MTU request is sent.
     */
    private static final int STANDARD_MTU = 20;

    /**
     * CONNECTED is entered only after service discovery succeeds, not when the link comes up.
     * DISCONNECTED is also the state after close() or a connection error.
     */
    enum State {
        DISCONNECTED, //means: no Gatt connection, maybe some Gatt services are discovered.
        CONNECTING,   //means: trying to connect to Gatt
        CONNECTED     //means: we are connected & there are Services discovered
    }


    /**
     * Callback for sending information about connection close
     */
    public interface ConnectionCallback {
        /**
         * Called when:
         * - connection was established && Gatt services are discovered
         *
         * @param services - list of discovered services provided by Gatt.
         */
        void onConnected(List<BluetoothGattService> services);

        /**
         * Called when:
         * - connection was lost after being established
         * - connection was closed (BlueRock.close())
         */
        void onDisconnected();

        /**
         * Called when:
         * - connection error unrecoverable connection error happened.
         *
         * @param error   error code
         * @param message error description
         */
        void onConnectionError(GattError error, String message);
    }

    /**
     * Callback for asynchronous Gatt operations
     *
     * @param <T> type of what we expect to get via the callback.
     *            This can be either service, characteristic, descriptor.
     */
    public interface OperationCallback<T> {
        /**
         * Called when:
         * - there was an error during operation
         * - there is no active connection
         *
         * @param error     Gatt error describing the failure
         * @param status    status code of the failure
         */
        void onFailure(GattError error, int status);

        /**
         * Called when operation finished successfully
         *
         * @param result
         */
        void onSuccess(T result);
    }

    public interface RssiCallback {
        void onSuccess(int rssi);

        void onFailure();
    }

    public interface MtuCallback {
        void onSuccess(int mtu);

        void onFailure(int mtu);
    }

    /**
     * Connection parameters & functionality
     */
    private final Context context;
    private final BlueRockDevice device;
    private final ConnectionCallback callback;
    private final Handler handler;

    private final RecoveryHelper recoveryHelper;
    /**
     * Operations run strictly one at a time. driveQueue starts the next one only while
     * currentOperation is null, and each GATT result callback clears it.
     */
    private final ConcurrentLinkedQueue<GattOperation> queue;
    /**
     * One characteristic UUID may hold several callbacks, and every one of them receives each
     * change notification.
     */
    private LinkedMultimap<UUID, OperationCallback<BluetoothGattCharacteristic>> notifyCallbacks;
    /**
     * Requests made while an RSSI read is pending share that read. Every waiting callback gets the
     * same result or failure, then the list is emptied.
     */
    private final List<RssiCallback> rssiCallbacks;

    /**
     * Current Gatt connection, null when there is none.
     */
    private BluetoothGatt gatt;

    /**
     * State-related stuff
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_SEC = 40;
    private int connectionTimeoutSec = DEFAULT_CONNECTION_TIMEOUT_SEC;
    private State state;
    private final Runnable timeoutRunnable;
    /**
     * Non-null blocks the queue until its GATT callback arrives. Result callbacks cast it to the
     * type they expect, so only one operation may be in flight.
     */
    private GattOperation currentOperation;

    /**
     * Non-null exactly while the RSSI fallback timeout is posted.
     */
    private Runnable rssiTimeoutRunnable;
    private long connStart;
    public List<BluetoothGattService> services;

    //--------------------------------------------------------------------------------------------


    public BlueRock(Context context, BlueRockDevice device, ConnectionCallback callback) {
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.state = State.DISCONNECTED;
        this.handler = new Handler(context.getMainLooper());
        this.timeoutRunnable = createTimeoutRunnable();

        this.queue = new ConcurrentLinkedQueue<>();
        this.notifyCallbacks = new LinkedMultimap<>();
        // After recovery the cache is refreshed and the failed handle closed before reconnecting.
        // The connection timeout is not reposted, so it still counts from the first connect()
        // call.
        recoveryHelper = new RecoveryHelper(context, new RecoveryHelper.RecoveryListener() {
            @Override
            public void recoveryFinished() {
                refreshDeviceCache(gatt);
                if (gatt != null) {
                    try {
                        gatt.close();
                    } catch (Exception e) {
                        L.wtf("Exception during recovery (when closing GATT connection", e);
                    }
                }
                gatt = null;
                connectInternal();
            }
        });

        rssiCallbacks = new ArrayList<>();
    }

    /**
     * Checks whether the device is connected at the system level and its services were discovered.
     *
     * @return true if connection is established and operational
     */
    public boolean isConnected() {
        final BluetoothManager mgr = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Both checks are needed: the system link can be up while services are still being
        // discovered.
        return mgr.getConnectionState(this.device.bluetoothDevice, BluetoothGatt.GATT) ==  BluetoothGatt.STATE_CONNECTED && this.state == State.CONNECTED;
    }

    /**
     * Until first successful connection is established, we're trying to connect.
     * If connection fails/times out, connection callback will be called with
     * onConnectionError() method.
     * <p>
     * This timeout can be changed. Default value is 40 sec.
     *
     * @param timeoutSec connection timeout in seconds
     */
    public void setConnectionTimeoutSec(int timeoutSec) {
        this.connectionTimeoutSec = timeoutSec;
    }

    /**
     * When this method is called, we'll try to connect to the Gatt server.
     * Upon connection established, ConnectionCallback.onConnected will be issued
     */
    public void connect() {
        // Posted once here and covering every recovery reconnect. With the default of 40 s this is
        // 40000 ms. It reports an error only if CONNECTED was never reached.
        this.handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(connectionTimeoutSec));
        connectInternal();
    }

    private void connectInternal() {
        L.d("Trying to connect to GATT");
        this.state = State.CONNECTING;
        connStart = System.currentTimeMillis();
        // autoConnect is false, so this is a direct connection attempt.
        this.gatt = this.device.connectGatt(this.context, false,

                new BluetoothGattCallback() {

                    /**
                     * Callback for establishing Gatt connection & handling connection breaks
                     */
                    @Override
                    @TargetApi(21)
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        L.v("onConnectionStateChange status=" + status + " newState=" + newState + " (BlueRock:" + state + ")");

                        // normal, successful connection
                        if (newState == BluetoothGatt.STATE_CONNECTED) {
                            // State stays CONNECTING here; onServicesDiscovered moves it to
                            // CONNECTED.
                            L.d("Connected to GATT server after " + (System.currentTimeMillis() - connStart) + "ms, " + "discovering services: " + gatt.discoverServices());

                        } else if (newState == BluetoothGatt.STATE_DISCONNECTED && state == State.CONNECTED) {
                            // normal, a disconnect
                            L.w("Disconnected from GATT (we were connected)");
                            // The state guard above separates a lost connection from a failed
                            // attempt. A disconnect during recovery is expected and is not
                            // reported.
                            if (recoveryHelper.isRecovering() == false) {
                                // Invocation of this method means, that BlueRock object should be completely released,
                                // as it's no longer connected
                                notifyDisconnected();
                            }
                        } else if (status == GATT_ERROR && Flags.DISABLE_BT_RECOVERY.isSet(context) == false) {
                            // Recovery closes the handle and calls connectInternal again once it
                            // finishes.
                            L.d("Trying GATT error recovery");
                            recoveryHelper.startRecovery();
                        } else {
                            // connection problem (even after trying to recover)
                            L.w("Disconnected from GATT server (we were trying to connect, statusCode=" + status + ": " + GattError.getGettError(status) + " )");

                            // Closes everything and sets DISCONNECTED, so the pending timeout
                            // cannot report a second error.
                            notifyConnectionError(GattError.getGettError(status), String.format("Disconnected from device while trying to connect. Error code %d: %s", status, GattError.getGettError(status)));
                        }
                    }

                    /**
                     * Callback for discovered services (after connection is established).
                     * On success the client is informed that connection is established,
                     * otherwise the connection is dropped.
                     */
                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            L.v("Services discovered");
                            notifyConnected(gatt.getServices());
                        } else {
                            L.w("Could not discover services (status: " + status
                                    + "). Disconnecting");
                            // The resulting disconnect is handled in onConnectionStateChange. If
                            // already CONNECTED, for example after refresh(), it counts as a lost
                            // connection. Otherwise it goes to the recovery or error branch,
                            // depending on status.
                            gatt.disconnect();
                        }
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        ((GattCharacteristicReadOperation) currentOperation).onRead(characteristic, status);
                        // Cleared before driveQueue so the next queued operation can start.
                        currentOperation = null;
                        driveQueue();
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        ((GattCharacteristicWriteOperation) currentOperation).onWrite(
                                characteristic, status);
                        currentOperation = null;
                        driveQueue();
                    }

                    @Override
                    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                        // The write result is not forwarded; clearing currentOperation is what
                        // lets the queue continue.
                        currentOperation = null;
                        driveQueue();
                    }

                    @Override
                    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                        ((GattDescriptorReadOperation) currentOperation).onRead(descriptor, status);
                        currentOperation = null;
                        driveQueue();
                    }

                    @Override
                    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                        // Only an MTU change answering a queued request advances the queue; any
                        // other MTU change is ignored.
                        if (currentOperation instanceof GattRequestMtuOperation) {
                            ((GattRequestMtuOperation) currentOperation).onMtuChanged(mtu, status);
                            currentOperation = null;
                            driveQueue();
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                        if (notifyCallbacks.containsKey(characteristic.getUuid()) == false) {
                            return;
                        }
                        // Iterates over a copy, so callbacks may change the registrations without
                        // disturbing the loop.
                        List<OperationCallback<BluetoothGattCharacteristic>> callbacks = new ArrayList<OperationCallback<BluetoothGattCharacteristic>>(notifyCallbacks.getAll(characteristic.getUuid()));
                        for (OperationCallback<BluetoothGattCharacteristic> callback : callbacks) {
                            callback.onSuccess(characteristic);
                        }
                    }

                    @Override
                    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                        // Cancelled first so waiting callbacks are not failed a second time by the
                        // fallback.
                        List<RssiCallback> waiting;
                        synchronized (rssiCallbacks) {
                            if (rssiTimeoutRunnable != null) {
                                handler.removeCallbacks(rssiTimeoutRunnable);
                                rssiTimeoutRunnable = null;
                            }
                            waiting = new ArrayList<>(rssiCallbacks);
                            // Emptied so the next readRemoteRssi issues a new read.
                            rssiCallbacks.clear();
                        }

                        for(RssiCallback callback: waiting) {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                callback.onSuccess(rssi);
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                }
        );
    }


    /**
     * Discover services again, or connect if disconnected
     */
    public synchronized void refresh() {
        // The cached service list is dropped before rediscovery, and success calls onConnected
        // again. While CONNECTING nothing happens.
        if (this.state == State.CONNECTED && gatt != null) {
            refreshDeviceCache(gatt);
            gatt.discoverServices();
        } else if (this.state == State.DISCONNECTED){
            connect();
        }
    }

    /**
     * Close Gatt connection.
     */
    public void close() {
        // Always reports onDisconnected, even if no connection was ever made.
        notifyDisconnected();
    }

    /**
     * Read operations
     */
    public void readCharacteristic(BluetoothGattCharacteristic gattCharacteristic, OperationCallback<BluetoothGattCharacteristic> callback) {
        // When not connected, the callback fails with DISCONNECTED and status -2, and nothing is
        // queued.
        if (checkConnected(callback) == false) {
            return;
        }
        Preconditions.checkNotNull(gattCharacteristic, "Characteristic object cannot be null.");
        queue.add(new GattCharacteristicReadOperation(gattCharacteristic, callback));
        driveQueue();
    }

    public void readDescriptor(BluetoothGattDescriptor gattDescr, OperationCallback<BluetoothGattDescriptor> callback) {
        if (checkConnected(callback) == false) {
            return;
        }
        Preconditions.checkNotNull(gattDescr, "Characteristic object cannot be null.");
        queue.add(new GattDescriptorReadOperation(gattDescr, callback));
        driveQueue();
    }

    /**
     * An in-flight operation blocks everything behind it until its GATT callback arrives.
     */
    private synchronized void driveQueue() {
        if (currentOperation == null) {
            currentOperation = queue.poll();
            if (currentOperation != null) {
                currentOperation.execute(gatt);
            }
        }
    }

    /**
     * Write operations
     */
    public void writeCharacteristic(BluetoothGattCharacteristic gattCharacteristic, OperationCallback<BluetoothGattCharacteristic> callback) {
        if (checkConnected(callback) == false) {
            return;
        }
        // The value is taken from the characteristic when the write is queued.
        queue.add(new GattCharacteristicWriteOperation(gattCharacteristic, callback, false, gattCharacteristic.getValue()));
        driveQueue();
    }

    public void writeCharacteristicNoResponse(BluetoothGattCharacteristic gattCharacteristic, OperationCallback<BluetoothGattCharacteristic> callback) {
        if (checkConnected(callback) == false) {
            return;
        }
        // true selects a write without response.
        queue.add(new GattCharacteristicWriteOperation(gattCharacteristic, callback, true, gattCharacteristic.getValue()));
        driveQueue();
    }

    public void readRemoteRssi(RssiCallback callback) {
        synchronized (rssiCallbacks) {
            rssiCallbacks.add(callback);
            if (rssiTimeoutRunnable != null) {
                return;
            }
            // No read is pending here, so a failure to start fails only this caller.
            if (gatt == null || gatt.readRemoteRssi() == false) {
                rssiCallbacks.remove(callback);
                callback.onFailure();
                return;
            }
            // Post fallback timeout.
            this.rssiTimeoutRunnable = new Runnable() {
                @Override public void run() {
                    List<RssiCallback> waiting;
                    synchronized (rssiCallbacks) {
                        waiting = new ArrayList<>(rssiCallbacks);
                        rssiCallbacks.clear();
                        rssiTimeoutRunnable = null;
                    }
                    for(RssiCallback callback: waiting) {
                        callback.onFailure();
                    }
                }
            };
            handler.postDelayed(rssiTimeoutRunnable, TimeUnit.SECONDS.toMillis(5));
        }
    }

    public void requestMtu(int mtu, final MtuCallback callback) {
        // Below Lollipop success is reported without checking the connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback.onSuccess(STANDARD_MTU);
            return;
        }

        if (gatt == null || state != State.CONNECTED) {
            if (callback != null) {
                // -1 signals that no connection exists.
                callback.onFailure(-1);
            }
            return;
        }

        queue.add(new GattRequestMtuOperation(mtu, callback));
        driveQueue();
    }

    public void notifyCharacteristic(BluetoothGattCharacteristic gattCharacteristic,
                                     OperationCallback callback) {
        if (checkConnected(callback) == false) {
            return;
        }
        // Registered before the descriptor write runs, so notifications arriving early are still
        // delivered.
        notifyCallbacks.put(gattCharacteristic.getUuid(), callback);
        gatt.setCharacteristicNotification(gattCharacteristic, true);
        // Uses the first descriptor; a characteristic without descriptors makes get(0) throw
        // IndexOutOfBoundsException.
        BluetoothGattDescriptor gattDescriptor =
                gattCharacteristic.getDescriptors().get(0);

        queue.add(new GattDescriptorWriteOperation(gattDescriptor,
                                                   BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
        driveQueue();
    }

    public void indicateCharacteristic(BluetoothGattCharacteristic gattCharacteristic,
                                       OperationCallback callback) {
        if (checkConnected(callback) == false) {
            return;
        }
        notifyCallbacks.put(gattCharacteristic.getUuid(), callback);
        gatt.setCharacteristicNotification(gattCharacteristic, true);
        BluetoothGattDescriptor gattDescriptor =
                gattCharacteristic.getDescriptors().get(0);

        queue.add(new GattDescriptorWriteOperation(gattDescriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
        driveQueue();
    }

    public void disableAllNotifications(BluetoothGattCharacteristic gattCharacteristic) {
        if (checkConnected(null) == false) {
            return;
        }
        // Removes every callback registered for this UUID. With no connection, nothing is
        // reported, since there is no callback to fail.
        notifyCallbacks.remove(gattCharacteristic.getUuid());
        gatt.setCharacteristicNotification(gattCharacteristic, false);
        BluetoothGattDescriptor gattDescriptor =
                gattCharacteristic.getDescriptors().get(0);

        gattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        queue.add(new GattDescriptorWriteOperation(gattDescriptor, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        driveQueue();
    }


    //--------------------------------------------------------------------------------------------
    //INTERNAL METHODS

    private Runnable createTimeoutRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Does nothing once connected; notifyConnected also removes this runnable.
                if (state != State.CONNECTED) {
                    notifyConnectionError(GattError.UNKNOWN, "Timeout while connecting to beacon");
                }
            }
        };
    }

    /**
     * Inform client that Connection is established and we're in operational mode.
     *
     * @param services List of beacon's services
     */
    private synchronized void notifyConnected(List<BluetoothGattService> services) {
        L.v("Connected to device");
        this.state = State.CONNECTED;
        // Removed so the timeout cannot report an error after a successful connection.
        this.handler.removeCallbacks(timeoutRunnable);
        this.services = services;
        this.callback.onConnected(services);
    }

    /**
     * Connection broke or was closed.
     * No more connection will be made
     */
    private synchronized void notifyDisconnected() {
        // The connection is torn down before the client is told.
        closeInternal();
        this.state = State.DISCONNECTED;
        this.callback.onDisconnected();
    }

    /**
     * An error occurred during connection establishment process.
     */
    private synchronized void notifyConnectionError(GattError errorCode, String errorMsg) {
        closeInternal();
        this.state = State.DISCONNECTED;
        this.callback.onConnectionError(errorCode, errorMsg);
    }

    /**
     * Cleans Gatt connection & BlueRock inner state
     */
    private synchronized void closeInternal() {
        // Stopped first so the recovery listener cannot reconnect after the connection is closed.
        this.recoveryHelper.stopRecovery();
        if (this.gatt != null) {
            try {
                this.gatt.close();
            } catch (Exception e) {
                L.wtf("GATT connection close throws an exception", e);
            }
        }
        this.gatt = null;
        this.handler.removeCallbacks(timeoutRunnable);
        // Pending operations are dropped without their callbacks being called.
        this.queue.clear();
        this.currentOperation = null;
    }

    /**
     * Before handling Gatt operation, we need to know if there is a functional
     * Gatt connection
     *
     * @return true if we have an active Gatt connection and we've got Gatt services discovered
     */
    private boolean checkConnected(OperationCallback callback) {
        // Status -2 marks "no connection", as opposed to a status from the GATT stack.
        if (this.gatt == null || this.state != State.CONNECTED) {
            if (callback != null) {
                callback.onFailure(GattError.DISCONNECTED, GattError.DISCONNECTED.status);
            }
            return false;
        }
        return true;
    }


    /**
     * Refresh device cache (so that discover services does not see old service list, when firmware
     * is upgraded/downgraded)
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // refresh is looked up by reflection. Any failure is logged and yields false,
            // including a null gatt, which the recovery listener may pass.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        } catch (Exception e) {
            L.e("An exception occurred while refreshing device");
        }
        return false;
    }
}
