// Stand-in for the Appsee SDK's ViewSnapshot: a copy of the masker's masked and unmasked views taken for one pass.
package com.appsee;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ViewSnapshot {
    final ViewMasker owner;
    HashSet<Integer> currIds = new HashSet<Integer>();
    List<WeakReference<View>> currViews = new ArrayList<WeakReference<View>>();
    HashSet<Integer> prevIds = new HashSet<Integer>();
    List<WeakReference<View>> prevViews = new ArrayList<WeakReference<View>>();

    ViewSnapshot(ViewMasker owner) {
        this.owner = owner;
    }

    // curr: the views and ids kept unmasked; prev: those masked
    void snapshot() {
        synchronized (owner.unmaskedViewIds) {
            currIds = new HashSet<Integer>(owner.unmaskedViewIds);
        }
        synchronized (owner.unmaskedViews) {
            currViews = new ArrayList<WeakReference<View>>(owner.unmaskedViews);
        }
        synchronized (owner.maskedViewIds) {
            prevIds = new HashSet<Integer>(owner.maskedViewIds);
        }
        synchronized (owner.maskedViews) {
            prevViews = new ArrayList<WeakReference<View>>(owner.maskedViews);
        }
    }
}
