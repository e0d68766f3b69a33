/*
 * Decides which on-screen views get masked and records their absolute rectangles, grouped by root
 * view. updateMaskedViews clears the old rectangles and snapshots the registry. It then walks each
 * shown eligible root depth-first, asks shouldMask about every descendant, and stores the rect of
 * each one that passes the visibility and overlap checks. A root in a secure window contributes a
 * single rect covering the whole root. The view lists and id sets are edited from outside, each
 * under a lock on the collection being touched, and one shared instance comes from getInstance.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class ViewMasker {

    static private ViewMasker instance;
    
    /**
     * Views are held weakly; references that have been cleared are skipped by every comparison.
     */
    List<WeakReference<View>> maskedViews = new ArrayList<WeakReference<View>>();
    List<WeakReference<View>> unmaskedViews = new ArrayList<WeakReference<View>>();
    HashSet<Integer> maskedViewIds = new HashSet<Integer>();
    HashSet<Integer> unmaskedViewIds = new HashSet<Integer>();
    
    /**
     * Its current and previous ids and views are what shouldMask consults.
     */
    private ViewSnapshot viewRegistry = new ViewSnapshot(this);
    
    /**
     * Keyed by root view; each inner key is a weak reference to a masked view, or null for a whole
     * secure root, mapped to its absolute rect.
     */
    private HashMap<View, HashMap<WeakReference<View>, Rect>> viewRectMap = new HashMap<View, HashMap<WeakReference<View>, Rect>>();

    private void removeView(List<WeakReference<View>> list, View forget) {
        removeMatching(list, forget, null);
    }
    
    /**
     * A linear scan by equals makes this a no-op when the view is already present.
     */
    private void addUnique(List<WeakReference<View>> list, View view) {

        synchronized (list) {
            
            for (WeakReference<View> ref : list) {
                if (ref.get() != null && ref.get().equals(view)) return;                        
            }

            list.add(new WeakReference<View>(view));
        }
    }

    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private void removeViewById(List<WeakReference<View>> list, int viewId) {
        removeMatching(list, null, viewId);
    }
    
    /**
     * Matches are gathered first and removed afterwards, so the list is not changed while it is
     * being iterated. A view matches on id when viewId is non-null, or on equality with forget.
     */
    private void removeMatching(List<WeakReference<View>> list, View forget, Integer viewId) {

        synchronized (list) {

            List<WeakReference<View>> matches = new ArrayList<WeakReference<View>>();

            for (WeakReference<View> ref : list) {

                if ((ref.get() != null && viewId != null && ref.get().getId() == viewId.intValue()) ||
                        (ref.get() != null && ref.get().equals(forget))) {
                    matches.add(ref);
                }
            }

            list.removeAll(matches);
        }
    }

    /**
     * Checks run in a fixed order: a match in the current ids or views returns false before any
     * masking rule applies. After that come password-type EditTexts (fastUpload only), any
     * EditText or AutoCompleteTextView (verboseLogs only), configured classes, and finally
     * previous views.
     */
    private boolean shouldMask(View view) {

        if (this.viewRegistry.currIds.contains(view.getId())) {
            if (Logger.shouldLog(0)) Logger.logFormatted(0, FramePool.decodeString(""), ViewUtils.describeView(view));
            return false;
        }
        
        for (int i = 0, len = viewRegistry.currViews.size(); i < len; i++) {
            WeakReference<View> currView = viewRegistry.currViews.get(i);
            if (currView.get() != null && currView.get().equals(view)) {
                if (Logger.shouldLog(0)) Logger.logFormatted(0, TimerStats.decode(""), ViewUtils.describeView(view));
                return false;
            }                    
        }

        if (SettingsManager.getInstance().isFastUpload() && EditText.class.isInstance(view)) {
            
            EditText tmp = (EditText)view;

            // password input types
            if (hasFlag(tmp.getInputType(), 129) ||
                    hasFlag(tmp.getInputType(), 145) ||
                    hasFlag(tmp.getInputType(), 18) ||
                    hasFlag(tmp.getInputType(), 225)) {                        

                if (Logger.shouldLog(0)) Logger.logFormatted(0, FramePool.decodeString(""), ViewUtils.describeView(view));

                return true;
            }
        }

        
        if (SettingsManager.getInstance().isVerboseLogs() && (EditText.class.isInstance(view) || AutoCompleteTextView.class.isInstance(view))) {            
            if (Logger.shouldLog(0)) Logger.logFormatted(0, TimerStats.decode(""), ViewUtils.describeView(view));                        
            return true;
        }

        // Only entries that are Class objects are used; any view that is an instance of one is
        // masked.
        List<Object> unmaskedClasses = SettingsManager.getInstance().getEventsFor("");
        
        if (unmaskedClasses != null && !unmaskedClasses.isEmpty()) {

            for (int i = 0, len = unmaskedClasses.size(); i < len; i++) {
                Object unmasked = unmaskedClasses.get(i);

                if (unmasked != null && unmasked instanceof Class<?>) {

                    Class<?> clazz = (Class<?>)unmasked;

                    if (clazz.isInstance(view)) {
                        if (Logger.shouldLog(0)) Logger.logFormatted(0, FramePool.decodeString(""), ((Class<?>)unmasked).getName(), ViewUtils.describeView(view));        
                        return true;
                    }
                }
            }
        }
        
        // An id found in prevIds sends the view through forgetView, but the return value is still
        // decided by the prevViews loop below.
        if (viewRegistry.prevIds.contains(view.getId())) {
            forgetView(view);
        }

        for (int i = 0, len = viewRegistry.prevViews.size(); i < len; i++) {
            WeakReference<View> prevView = viewRegistry.prevViews.get(i);
            if (prevView.get() != null && prevView.get().equals(view)) {
                if (Logger.shouldLog(0)) Logger.logFormatted(0, TimerStats.decode(""), ViewUtils.describeView(view));
                return true;
            }                    
        }

        return false;
    }
    
    /**
     * The rects are cleared first, even when the session is inactive or the list is empty, so old
     * rects never outlive a call; the snapshot comes before the walk so shouldMask reads fresh
     * data.
     */
    public void updateMaskedViews(List<View> eligibleViews) throws Exception {            
        synchronized (viewRectMap) {
            viewRectMap.clear();
        }

        if (!CurrentSession.getInstance().isActive() || eligibleViews == null || eligibleViews.isEmpty()) return;

        this.viewRegistry.snapshot();

        for (int i = 0, viewCount = eligibleViews.size(); i < viewCount; i++) {

            View view = eligibleViews.get(i);

            // views of secure windows are masked as a whole
            if (isSecureView(view)) continue;

            if (!view.isShown()) continue;

            collectMaskRects(view, eligibleViews, view);
        }                
    }

    /**
     * Returns true only when the root window has FLAG_SECURE and autoUpdate is off. In that case
     * it stores the whole root's rect under a null view key, and the caller skips the per-view
     * walk.
     */
    private boolean isSecureView(View view) {

        ViewTracker tracker = Session.getInstance().findRoot(view);
        if (tracker == null) return false;

        Window rootWindow = tracker.getWindow();
        if (rootWindow == null) return false;

        WindowManager.LayoutParams params = rootWindow.getAttributes();
        if (params == null || (params.flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) return false;

        if (SettingsManager.getInstance().isAutoUpdate()) return false;

        if (Logger.shouldLog(0)) Logger.logFormatted(0, TimerStats.decode(""), ViewUtils.describeView(view));

        putRect(view, null, ViewUtils.getAbsoluteRect(view));
        
        return true;
    }

    /**
     * Children are visited before their parent, and rootView is passed down unchanged, so every
     * rect lands under the eligible root the walk started from.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void collectMaskRects(View view, List<View> allViews, View rootView) {
        
        if (view instanceof ViewGroup) {                        

            ViewGroup viewGroup = (ViewGroup)view;

            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                View child = viewGroup.getChildAt(i);
                collectMaskRects(child, allViews, rootView);                        
            }                        
        }

        if (!shouldMask(view) || !view.isShown()) return;
        // The alpha check runs only from Honeycomb on, since getAlpha is not available earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view.getAlpha() <= 0) return; // exclude transparent views

        // unless heatmaps are enabled, skip views that are not fully visible or are overlapped
        if (!SettingsManager.getInstance().isHeatmapEnabled() && (!ViewUtils.isUnobstructed(view) || isOverlapped(view, allViews))) return;

        // Only reached when heatmaps are enabled, or when the view is unobstructed and not
        // overlapped.
        putRect(rootView, view, ViewUtils.getAbsoluteRect(view));                
    }

    /**
     * Removes the view from maskedViews and adds it to unmaskedViews.
     */
    public void addMaskedView(View view) {            

        removeView(maskedViews, view);                    
        addUnique(unmaskedViews, view);                
    }

    public void forgetView(View view) {                    
        removeView(unmaskedViews, view);                
        addUnique(maskedViews, view);                
    }

    /**
     * Drops the id, and any tracked views with that id, from the masked side, then adds the id to
     * unmaskedViewIds.
     */
    public void unmaskViewId(int viewId) {

        synchronized (maskedViewIds) {
            maskedViewIds.remove(viewId);
            removeViewById(maskedViews, viewId);                                    
        }

        synchronized (unmaskedViewIds) {
            unmaskedViewIds.add(viewId);
        }             
    }

    /**
     * Only the id sets change; no views are added to maskedViews.
     */
    public void maskViewId(int viewId) {

        synchronized (unmaskedViewIds) {
            unmaskedViewIds.remove(viewId);                    
        }

        synchronized (maskedViewIds) {
            maskedViewIds.add(viewId);
        }             
    }

    /**
     * True on the first entry whose toString equals the last screen's name, ignoring case; false
     * when there are no entries or no last screen.
     */
    public boolean isIgnoredScreen() {

        List<Object> unmaskedClasses = SettingsManager.getInstance().getEventsFor("");

        if (unmaskedClasses != null && !unmaskedClasses.isEmpty()) {

            ScreenRecord lastScreen = ReportSender.getInstance().getLastScreen();

            for (Object obj : unmaskedClasses) {

                if (lastScreen != null && lastScreen.getName().equalsIgnoreCase(obj.toString())) return true;                        
            }

        }

        return false;
    }

    /**
     * Scans from the end of the list back to the view's own root, so only views listed after it
     * are checked. For example, a view at (10,10,50,50) under a later dialog at (0,0,100,100) is
     * contained and counts as overlapped. This always returns false when httpsOnly is set.
     */
    private boolean isOverlapped(View view, List<View> eligibleViews) {                

        if (SettingsManager.getInstance().isHttpsOnly()) return false;

        boolean overlapped = false;

        for (int i = eligibleViews.size() - 1; i >= 0; i--) {

            View otherView = eligibleViews.get(i);

            // dialogs, popups etc
            if (view.getRootView() == otherView) break;

            Rect otherRect = ViewUtils.getAbsoluteRect(otherView);
            Rect viewRect = ViewUtils.getAbsoluteRect(view);

            if (otherRect.contains(viewRect)) {
                overlapped = true;
                break;
            }
        }

        return overlapped;
    }
            
    public void clearRects() {
        synchronized (viewRectMap) {            
            viewRectMap.clear();
        }
    }
    
    /**
     * The inner map is created on first use for a root; putting the same view key again replaces
     * its rect.
     */
    private void putRect(View root, View view, Rect rect) {
        
        synchronized (viewRectMap) {
            
            if (!viewRectMap.containsKey(root)) {
                viewRectMap.put(root, new HashMap<WeakReference<View>, Rect>());
            }                    
            
            WeakReference<View> viewRef = (view != null) ? new WeakReference<View>(view) : null;
            viewRectMap.get(root).put(viewRef, rect);
        }
    }

    /**
     * This returns the live map, which writers lock, so readers iterating it need the same lock.
     */
    public HashMap<View, HashMap<WeakReference<View>, Rect>> getRectMap() {
        return viewRectMap;
    }
    
    private ViewMasker() {}
    
    /**
     * Creates the shared instance lazily; synchronized so that concurrent first calls get a single
     * instance.
     */
    public static synchronized ViewMasker getInstance() {
        
        if (instance == null) {
            instance = new ViewMasker();
        }
        
        return instance;        
    }
}
