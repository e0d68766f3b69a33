/*
 * Works out, on each checkAndReport call, what kind of screen the focused root shows, and sends it
 * to ReportSender only when its key differs from the last one accepted. The root from Session, or
 * its menu when it has one, is classified as menu, login, alert or plain screen. It is then routed
 * to reportMenu, reportListText, reportButtons or a report keyed by a class name. Menu and list
 * keys are hashes of item texts, and alert keys are a SignedPayload checksum. recordChange holds
 * the shared state: the last key, a weak reference to its source and the ignored flag.
 */
package com.appsee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ViewReporter {
    /**
     * Held weakly, so the last reported source (a menu, a tracker or null) is not kept alive by
     * this reporter.
     */
    private WeakReference<Object> targetRef;
    /**
     * Key of the last accepted report; recordChange compares new keys against it to suppress
     * repeats.
     */
    private String lastReportKey;
    private static ViewReporter instance;

    /**
     * Recomputed by updateIgnoredFlag after every accepted report and read through isIgnored.
     */
    private boolean ignored = false;

    /**
     * The key is built from the item count followed by each title, hashed and formatted, so the
     * same titles in the same order give the same key. For example, items titled A and B hash the
     * text 2AB. An item with a null title still counts but adds no text.
     */
    private void reportMenu(ViewTracker tracker, Menu menu) throws Exception {
        if(menu != null && isEnabled()) {
            List<View> menuItemViews = tracker.getViews();
            if (menuItemViews != null && menuItemViews.isEmpty() == false) {

                StringBuilder buffer = new StringBuilder(menuItemViews.size()*50);
                buffer.append(menuItemViews.size());
                for (View itemView : menuItemViews)
                {
                    MenuItem m = ViewUtils.getMenuItem(itemView);
                    if (m != null && m.getTitle() != null)
                        buffer.append(m.getTitle().toString());
                }

                String reportKey = String.format(FileUploader.decode(""),
                        FileNameUtils.hash(buffer.toString()));

                // The Menu object, not the tracker, becomes the recorded target.
                if (reportIfChanged(menu, reportKey))
                    ReportSender.getInstance().reportScreen(reportKey, ScreenType.MENU, true);
            } else
                AppseeLog.log(0, ErrorLogger.xorDecode(""));
        }

    }

    /**
     * By recordChange's condition, a null source with a null key is accepted only when some key
     * was recorded before. It then clears the stored key and target and resets ignored to false.
     */
    public void reportActive() throws Exception {
        reportIfChanged(null, null);
    }

    /**
     * Any candidate that is not a Menu is cast to ViewTracker, so other types would throw
     * ClassCastException.
     */
    private ScreenType classifyTarget(Object candidate) throws Exception {

        // Case for menu
        if(candidate != null && candidate instanceof Menu)
            return ScreenType.MENU;
        ViewTracker tracker = (ViewTracker)candidate;

        // Handle window case
        Object container = tracker.getTarget();
        if(container instanceof Window) {
            Window.Callback holder = tracker.getCallback();
            if(holder instanceof Activity) {

                // In case we have a login screen
                int editTexts = ViewUtils.countVisibleOfType(tracker.getView(), EditText.class);
                int buttons = ViewUtils.countVisibleOfType(tracker.getView(), Button.class);
                // For example, two visible EditTexts and one visible Button give LOGIN, while one
                // EditText gives SCREEN.
                return (editTexts >= 2 && buttons > 0) ? ScreenType.LOGIN : ScreenType.SCREEN;
            } else if(ViewUtils.isDialogCallback(holder)) {
                // Time and date picker dialogs count as plain screens. A window whose callback is
                // neither an activity nor a dialog falls through to SCREEN.
                return (holder instanceof TimePickerDialog || holder instanceof DatePickerDialog)
                        ? ScreenType.SCREEN
                        // A dialog holding a list is reported like a menu
                        : ViewUtils.countVisibleOfType(tracker.getView(), AbsListView.class) > 0 ? ScreenType.MENU : ScreenType.ALERT;
            }
        } else if(container instanceof PopupWindow)
            return ScreenType.MENU;

        // Default reporting is a plain report
        return ScreenType.SCREEN;
    }

    /**
     * Goes on only if some AbsListView is shown and has a non-zero size. It then gathers the
     * TextView texts under the children of every shown, sized list, not only the first one.
     */
    public void reportListText(ViewTracker start) throws Exception {

        List listViewCandidates = ViewUtils.findAllOfType(start.getView(), AbsListView.class);
        AbsListView listView = (AbsListView)ViewUtils.findFirstShownSized(listViewCandidates);

        if(listView == null) {
            AppseeLog.log(0, ErrorLogger.xorDecode(""));
            return;
        }

        List<String> texts = new ArrayList<String>();
        for(View backing : (List<View>) listViewCandidates) {
            if(!backing.isShown())
                continue;
            if (!(backing.getWidth() > 0 && backing.getHeight() > 0))
                continue;
            AbsListView shownList = (AbsListView)backing;
            // getChildCount covers only the child views the list currently holds, so the texts
            // reflect what is laid out rather than the whole adapter.
            for(int i = 0; i < shownList.getChildCount(); i++)
                for(Object tx : ViewUtils.findAllOfType(shownList.getChildAt(i), TextView.class))
                    texts.add(((TextView) tx).getText().toString());
        }

        StringBuilder buffer = new StringBuilder(texts.size()*50);
        buffer.append(texts.size());
        for(String n : texts)
            buffer.append(n);

            String reportKey = String.format(FileUploader.decode(""),
                            FileNameUtils.hash(buffer.toString()));
            // force is true here, so a list on the tracker that is still the recorded target is
            // skipped even if its texts changed.
            if (recordChange(start, reportKey, true))
                ReportSender.getInstance().reportScreen(reportKey, ScreenType.MENU, true);
    }

    /**
     * ignored becomes true only when the candidate is a ViewTracker whose callback class name
     * matches a fixed decoded name, ignoring case. Every other path sets it to false.
     */
    private void updateIgnoredFlag(Object candidate)
            throws Exception {
        if (!(candidate != null && candidate instanceof ViewTracker)) {
            // Then we are not in an activity
           ignored = false;
        }
        else
        {
            ViewTracker tracker = (ViewTracker)candidate;
            Window.Callback callback = tracker.getCallback();
            if (callback != null)
            {
                String callbackName = callback.getClass().getName();
                if (callbackName.equalsIgnoreCase(FileUploader.decode("")))
                    ignored = true;
                else
                    ignored = false;
            }
            else
                ignored = false;
        }
    }

    private boolean reportIfChanged(Object source, String key) throws Exception {
        return recordChange(source, key, false);
    }

    /**
     * Skips when force is set and the source is the recorded target (identity compare), or when
     * the key is unchanged. Traced: old null and new K gives accepted; old K and new K gives
     * skipped; old K and new L gives accepted; old null and new null gives skipped.
     */
    private boolean recordChange(Object source, String key, boolean force) throws Exception {
        // Skip for same target
        if((force && source == getTarget()) || (lastReportKey != null || key == null) && (lastReportKey == null || lastReportKey.equals(key))) {
            return false;
        }
        targetRef = new WeakReference<Object>(source);
        lastReportKey = key;

        // Runs only after the new target is stored, so ignored always describes the most recently
        // accepted source.
        updateIgnoredFlag(source);

        return true;
    }

    public boolean isIgnored() {
        return ignored;
    }


    /**
     * Only dialogs of an enabled tracker are handled. The alert is identified by its title,
     * message and visible button texts, bundled into a SignedPayload whose checksum is the report
     * key, so an unchanged alert is not sent again.
     */
    private void reportButtons(ViewTracker root) throws Exception {

        // Get callback
        Window.Callback current = root.getCallback();
        if (!root.isEnabled() || (!ViewUtils.isDialogCallback(current)))
        {
            AppseeLog.log(0, ErrorLogger.xorDecode(""));
            return;
        }

        // The list of candidate buttons to report
        List viewCandidates = ViewUtils.findAllOfType(root.getView(), Button.class);

        // Just try to find non -1x-1 sized buttons
        Object visibleButton = ViewUtils.findFirstShownSized(viewCandidates);
        if(visibleButton == null)
        {
            AppseeLog.log(0, FileUploader.decode(""));
            return;
        }

        // Get title
        Object title = ReflectionHelper.getField(ReflectionHelper.getField(current, ErrorLogger.xorDecode("")), FileUploader.decode(""));
        String titleText = title != null && title instanceof CharSequence ? title.toString() : "";

        String textMessage = "";

        // Load message as best we can
        TextView textViewMsg = (TextView)root.getWindow().findViewById(android.R.id.message);
        if(textViewMsg != null)
            textMessage = textViewMsg.getText().toString();

        List<String> allShownButtons = new ArrayList<String>();
        for (View view : (List<View>) viewCandidates)
        {
            // Hidden or zero-sized buttons are left out, so only buttons on screen shape the
            // checksum.
            if (view != null && view instanceof Button && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0)
                allShownButtons.add(((Button) view).getText().toString());
        }

        SignedPayload alertPayload = new SignedPayload(titleText, textMessage, allShownButtons);
        // Generate the checksum once
        String alertChecksum =  alertPayload.getChecksum();

        // The screen report is sent before the payload, and both carry the same checksum so they
        // can be matched.
        if (reportIfChanged(root, alertChecksum)) {

                // The checksum we send
                ReportSender.getInstance().reportScreen(alertChecksum, ScreenType.ALERT, true);

                // Send the payload along with its checksum
                ReportSender.getInstance().attachPayload(alertPayload, alertChecksum);

            AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), alertChecksum);
        }

    }

    /**
     * Returns an empty name when there is no target. For a window with a callback, it returns that
     * callback's class name. For a window without a callback but with a MediaController
     * descendant, it returns a fixed name. Anything else gets the target's own class name.
     */
    private String getTargetName(ViewTracker root) throws Exception {

        String name = "";

        Object target = root.getTarget();

        if(target == null)
            return name;

        Window.Callback callback = root.getCallback();

        // Check for window
        if(target instanceof Window) {

            // Check for callback usefulness
            if(callback != null) {
                name = callback.getClass().getName();
                if(FileNameUtils.isObfuscatedName(name))
                    return FileUploader.decode("");

                int st = name.lastIndexOf(ErrorLogger.xorDecode(""));
                if(st > 0)
                    // Keep only the simple class name
                    name = name.substring(name.lastIndexOf(FileUploader.decode("")) + 1);
                return name;
            }
            // If we have root view, look for controller media
            if(root.getView() != null && ViewUtils.hasDescendantOfType(root.getView(), MediaController.class))
                return ErrorLogger.xorDecode("");
        }
        return target.getClass().getName();

    }

    private ViewReporter() {
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ViewReporter getInstance() {
        if(instance == null)
            instance = new ViewReporter();
        return instance;
    }

    public void checkAndReport() throws Exception {
        // Don't report at all if reporting is not enabled

            if(!isEnabled())
                return;


        // Get head of the stack.
        // It is either an activity or a dialog
        ViewTracker root = Session.getInstance().getFocusedRoot();
        // A missing root is expected while the session is ending or in the background, and then
        // returns quietly. Otherwise it is treated as an error and thrown to the caller.
        if(root == null) {
            if (SessionTracker.getInstance().isEnding() || SessionTracker.getInstance().isInBackground())
                return;
            throw new Exception(FileUploader.decode(""));
        }

        // We prepare the object that would get
        // the activity name
        Object candidate = root.getMenu();
        // A root with a menu is classified through that menu, so it always takes the MENU branch.
        candidate = candidate != null ? candidate : root;
        ScreenType classification = classifyTarget(candidate);
        Object target = getTarget();

        // The debug line is built only when level 0 logging is on, with fixed fallback texts when
        // there is no key or target yet.
        if(AppseeLog.shouldLog(0)) {
            String format = ErrorLogger.xorDecode("");
            String lastKey = FileUploader.decode("");
            if(lastReportKey != null) {
                lastKey = lastReportKey;
            }
            Object targetText = ErrorLogger.xorDecode("");
            if(target != null) {
                targetText = target.toString();
            }
            AppseeLog.logFormatted(0, format, new Object[]{classification, lastKey, targetText});
        }

        switch(classification) {
            case MENU:
                // Is menu?
                if(candidate instanceof Menu)
                    reportMenu(root, (Menu)candidate);
                else
                    reportListText((ViewTracker)candidate);

                break;
            // In case of an alert dialog
            case ALERT:
                reportButtons((ViewTracker)candidate);
                break;
            // Default option otherwise
            default:
                // Both LOGIN and SCREEN reach this branch. The key is the name, so only a change
                // of name triggers a report; an empty name is still a non-null key.
                String name = getTargetName((ViewTracker)candidate);
                boolean wasReplaced = reportIfChanged(candidate, name);
                if(wasReplaced) {
                    ReportSender.getInstance().reportScreen(name, classification, true);
                    AppseeLog.logFormatted(1, FileUploader.decode(""), name);
                }
                break;
        }
    }

    /**
     * Reporting needs both an active current session and SettingsManager's isGzipUpload setting to
     * be true.
     */
    private boolean isEnabled() {
        return CurrentSession.getInstance().isActive() && SettingsManager.getInstance().isGzipUpload();
    }

    /**
     * Null when nothing is recorded, when the recorded source was null, or when it has been
     * garbage-collected.
     */
    private Object getTarget() {
        return targetRef != null ? targetRef.get() : null;
    }
    /**
     * The mask depends only on the position from the end, so running the output through again
     * gives back the input, and the length never changes.
     */
    public static String xorDecode(String enc)
    {
        char[] buf = new char[enc.length()];
        // Characters are XORed alternately with 0x31 and 0x65, starting from the end
        for (int idx = buf.length - 1; idx >= 0; --idx)
        {
            buf[idx] = (char)(enc.charAt(idx) ^ ((buf.length - 1 - idx) % 2 == 0 ? 0x31 : 0x65));
        }
        return new String(buf);
    }

}
