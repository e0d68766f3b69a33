// Stands in for the core SDK's list of hardware scan filters handed to the platform scanner.
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;
import java.util.ArrayList;
import java.util.List;

public class FilterList {
    public final List<ScanFilter> filters;

    public FilterList(List<ScanFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }
}
