/*
 * Adapts the BluetoothAdapter LE scan callback to a ScanCallback-based scanner interface. Each
 * startScan records a callback with its filters in a map, and every addition or removal starts or
 * stops the single adapter scan depending on whether any registration remains. Raw advertisement
 * bytes arriving in onLeScan are parsed into a ScanResult stamped with elapsed realtime and handed
 * to each registration, which forwards it when its filters match. Scan settings are accepted but
 * ignored.
 */
package ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m2.BleScanner;
import n2.BluetoothChecker;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LeScanner implements BleScanner, BluetoothAdapter.LeScanCallback {
    protected final BluetoothAdapter adapter;
    /**
     * Keyed by callback, so one callback holds at most one registration; the concurrent map lets
     * onLeScan iterate the values without ConcurrentModificationException if registrations change
     * meanwhile.
     */
    protected final Map<ScanCallback, ScanRegistration> registrations;

    public LeScanner() {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.registrations = new ConcurrentHashMap<>();
    }

    @Override
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        BluetoothChecker.checkAvailable(adapter);
        // Checked before the put, so a second startScan with the same callback throws instead of
        // replacing its filters.
        checkNotRegistered(callback);
        registrations.put(callback, new ScanRegistration(callback, settings, filters));
        updateScanState();
    }

    @Override
    public void stopScan(ScanCallback callback) {
        // Removing a callback that was never registered changes nothing, but the scan state is
        // still re-evaluated.
        registrations.remove(callback);
        updateScanState();
    }

    protected void checkNotRegistered(ScanCallback callback) {
        if (registrations.containsKey(callback)) {
            throw new IllegalArgumentException("Scan already initiated for that callback");
        }
    }

    protected void updateScanState() {
        // After the last registration is removed the adapter scan stops; otherwise startLeScan is
        // called again on every start or stop, even while a scan is already running.
        if (registrations.isEmpty()) {
            this.adapter.stopLeScan(this);
        } else {
            this.adapter.startLeScan(this);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanRegistration registration : registrations.values()) {
            registration.matchAndNotify(result);
        }
    }

    private class ScanRegistration {
        private ScanCallback callback;
        private List<ScanFilter> filters;

        public ScanRegistration(ScanCallback callback, ScanSettings settings, List<ScanFilter> filters) {
            this.callback = callback;
            this.filters = filters;
            // Settings not supported
        }

        private void notifyCallback(ScanResult result) {
            callback.onScanResult(2, result);
        }

        public void matchAndNotify(ScanResult result) {
            // With no filters every result is delivered; otherwise the first matching filter
            // delivers it and the loop ends, so overlapping filters still give one notification
            // per result.
            if (filters == null || filters.size() == 0) {
                notifyCallback(result);
                return;
            }

            for (ScanFilter filter : filters) {
                if (filter.matches(result)) {
                    notifyCallback(result);
                    break;
                }
            }
        }
    }
}
