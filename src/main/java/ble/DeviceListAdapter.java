package ble;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brushing.ScanEntry;

/**
 * The list of toothbrushes found by the scan, one row per device address.
 */
public final class DeviceListAdapter extends ArrayAdapter<ScanEntry> {

    /**
     * The list handed in by the screen; rows are shown in its order.
     */
    public final List<ScanEntry> entries;
    public DeviceSelectListener onSelectListener = null;

    public DeviceListAdapter(Activity activity, ArrayList entries) {
        super(activity, android.R.layout.simple_list_item_1, (List<ScanEntry>) entries);
        this.entries = entries;
    }

    /**
     * Lists the result's device and returns its new entry, or null when the address is already
     * listed.
     */
    public ScanEntry addScanResult(ScanResult result, boolean cached) {
        String address = result.getDevice().getAddress();
        for (ScanEntry entry : entries) {
            if (address.equals(entry.address)) {
                return null;
            }
        }
        ScanEntry entry = new ScanEntry(result, cached);
        entries.add(entry);
        return entry;
    }

    /**
     * Puts the rows back in the order the devices were found.
     */
    public void refreshItems() {
        Collections.sort(entries, (a, b) -> Integer.compare(a.sequence, b.sequence));
    }

    /**
     * A row shows the model once its name was read (notified = DT72, removed = DT73), else the
     * address.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        ScanEntry entry = getItem(position);
        String model = entry.notified ? "EW-DT72" : entry.removed ? "EW-DT73" : "EW-DT51";
        row.setText(entry.paired ? model : entry.address);
        row.setOnClickListener(v -> onSelectListener.onSelect(entry));
        return row;
    }

    public interface DeviceSelectListener {
        /** The user tapped this device's row. */
        void onSelect(ScanEntry entry);
    }
}
