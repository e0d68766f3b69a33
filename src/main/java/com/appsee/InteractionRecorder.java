package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes information about what is touched
 * and is responsible to understand the event type
 * according to the touched View.
 */
class InteractionRecorder {
    private static InteractionRecorder instance;
    private List<EventRecord> events = new ArrayList<EventRecord>();
    private final static int DEBOUNCE_MS = 4000;

    private InteractionRecorder() {
    }


    /**
     * Records a throttled event; it is skipped while the last recorded event
     * is of the same type and not older than DEBOUNCE_MS.
     *
     * @param data the event data
     */
    public void recordThrottledEvent(String data) {
        if (!CurrentSession.getInstance().isActive() || !SettingsManager.getInstance().isRetryOnError()) {
            return;
        }

        if (!events.isEmpty()) {
            EventRecord last = events.get(events.size() - 1);
            if (last != null && last.getType() == EventType.THROTTLED
                    && CurrentSession.getInstance().getSessionDuration() - last.getTime() <= DEBOUNCE_MS) {
                return;
            }
        }
        addEvent(EventType.THROTTLED, data, null, null);
    }


    /**
     * Gets the touch event.
     *
     * @param view        the view
     * @param touched     the touched
     * @param gevent      the captured event
     * @param motionEvent the motion event
     * @throws Exception the exception
     */
    public void recordTouch(View view, View touched, GestureEvent gevent, MotionEvent motionEvent) throws Exception {
        if (view == null) {
            return;
        }

        if (!CurrentSession.getInstance().isActive() || !SettingsManager.getInstance().isRetryOnError()) {
            return;
        }

        if (view instanceof AbsListView) {
            recordListItemTouch((AbsListView) view, motionEvent, gevent);
        } else if (view instanceof TabWidget) {
            recordTabSelection((TabWidget) view, touched, gevent);
        } else if (ViewUtils.isOfGroup(ViewGroupType.CONTAINER, view)) {
            recordImageOrInput((ViewGroup) view, touched, gevent);
        } else if (ViewUtils.isAllowed(view)) {
            recordClick(view, gevent);
        } else if (!(view instanceof SeekBar) && view instanceof EditText) {
            String summary = ViewUtils.summarizeViewCounts(view, false, ViewUtils.typeList(EditText.class));
            addEvent(EventType.INPUT, null, summary, gevent, view.getId(), ViewUtils.isUniqueOfType(touched, EditText.class), ViewUtils.getAbsoluteRect(view));
        }
    }


    /**
     * Records a touch on an input or image inside a container.
     *
     * @param container the viewGroup that has been touched
     * @param touched   the touched
     * @param gevent    the captured event
     * @throws Exception the exception
     */
    public void recordImageOrInput(ViewGroup container, View touched, GestureEvent gevent) throws Exception {

        if (container == null) return;

        List<Object> types = new ArrayList<Object>(ViewUtils.getAllowedTypes());
        types.add(ImageView.class);
        if (touched == null) return;
        if (!(touched instanceof EditText || touched instanceof ImageView)) return;
        String summary = ViewUtils.summarizeViewCounts(touched, true, types);
        String data = getViewText(touched);
        if (FileNameUtils.isEmpty(data)) {
            List<ImageView> imageButtonsFormGroup = ViewUtils.findAllOfType(container, ImageView.class);
            if (imageButtonsFormGroup.size() > 2) {
                ImageView secondImageButton = imageButtonsFormGroup.get(1);
                data = drawableToBase64(secondImageButton.getDrawable());
            }
        }
        addEvent(EventType.CLICK, data, summary, gevent, touched.getId(), ViewUtils.isUniqueOfType(touched, touched.getClass()), ViewUtils.getAbsoluteRect(touched));
    }


    /**
     * Get the recorder instance of the InteractionRecorder class.
     *
     * @return the instatnce
     */
    public static synchronized InteractionRecorder getInstance() {
        if (instance == null) {
            instance = new InteractionRecorder();
        }
        return instance;
    }


    /**
     * Records an event of its type unless the last recorded event already has that type.
     */
    public void recordNonRepeatingEvent() {
        if (!CurrentSession.getInstance().isActive() || !SettingsManager.getInstance().isRetryOnError()) {
            return;
        }

        if (!events.isEmpty()) {
            EventRecord last = events.get(events.size() - 1);
            if (last != null && last.getType() == EventType.NON_REPEATING) {
                return;
            }
        }
        addEvent(EventType.NON_REPEATING, null, FramePool.decodeString(""), null);
    }


    /**
     * Recrods a tab selection event.
     *
     * @param tabWidget the was selected
     * @param touched   the real touched view
     * @param gevent    the captured event
     * @throws Exception the exception
     */
    public void recordTabSelection(TabWidget tabWidget, View touched, GestureEvent gevent) throws Exception {
        View view = ViewUtils.findChildContaining(tabWidget, touched);
        String name = getViewText(view);
        String summary = ViewUtils.summarizeViewCounts(tabWidget, false, ViewUtils.typeList(TabWidget.class));
        int index = ViewUtils.indexOfChild(tabWidget, view);
        if (index != -1) {
            summary = String.format(CaptureFrame.decode(""), summary, index);
        }
        addEvent(EventType.CLICK, name, summary, gevent, view.getId(), ViewUtils.isUniqueOfType(view, view.getClass()), ViewUtils.getAbsoluteRect(view));
    }

    /**
     * Records a SeekBar event.
     *
     * @param view the SeekBar
     */
    public void recordSeekBar(View view) {
        if (!(view instanceof SeekBar)) return;
        String summary = ViewUtils.summarizeViewCounts(view, false, ViewUtils.typeList(SeekBar.class));
        addEvent(EventType.SEEK, Integer.toString(((SeekBar) view).getProgress()), summary, null, view.getId(), ViewUtils.isUniqueOfType(view, SeekBar.class), ViewUtils.getAbsoluteRect(view));
    }


    /**
     * Gets the first visible text of a view, or the hash of its
     * first image view when it has no text.
     *
     * @param view the view
     * @return the first visible text
     * @throws Exception the exception
     */
    private String getViewText(View view) throws Exception {
        String name = ViewUtils.getFirstVisibleText(view);
        if (FileNameUtils.isEmpty(name)) {
            ImageView imageButton = ViewUtils.findFirstImageView(view);
            name = imageToBase64(imageButton);
        }
        return name;
    }

    /**
     * Gets the base64 image hash of an image view's drawable.
     *
     * @param drawable the image view to encode
     * @return the formatted base64 hash
     * @throws Exception the exception
     */
    private String imageToBase64(ImageView imageView) throws Exception {
        return ((imageView == null) ? null : drawableToBase64(imageView.getDrawable()));
    }

    /**
     * Records an event without view id and position.
     *
     * @param eventType event type
     * @param data      content (text)
     * @param view      view name
     */
    public void addEvent(EventType eventType, String data, String view, GestureEvent gevent) {
        addEvent(eventType, data, view, gevent, -1, false, null);
    }


    /**
     * Record click.
     *
     * @param touched the touched View
     * @param gevent  the captured gesture event
     * @throws Exception the exception
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void recordClick(View touched, GestureEvent gevent) throws Exception {
        EventType eventType = EventType.CLICK;
        String name = "";
        String viewName = ViewUtils.describeAllowed(touched);
        boolean isUniqueView = ViewUtils.isUniqueAmong(touched, ViewUtils.getAllowedTypes());
        Rect rect = ViewUtils.getAbsoluteRect(touched);

        AbsListView parent = (AbsListView) ViewUtils.findNearestAncestorOfType(touched, AbsListView.class);
        if (parent != null) {
            Rect absRect = ViewUtils.getAbsoluteRect(parent);
            AppseeLog.log(1, FramePool.decodeString(""));
            rect.offsetTo(rect.left - absRect.left, rect.top - absRect.top);
        }

        boolean isCheckboxType = (touched instanceof CheckBox);
        boolean isRadioButtonType = (touched instanceof RadioButton);
        boolean isToggleType = (touched instanceof ToggleButton);

        boolean isSupportedSwitchType = (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && touched instanceof Switch);

        if (isCheckboxType) {
            eventType = EventType.TOGGLE;
            name = Boolean.toString(!((CheckBox) touched).isChecked());

            viewName = ViewUtils.summarizeViewCounts(touched, false, ViewUtils.typeList(CheckBox.class));
        } else if (isRadioButtonType) {
            eventType = EventType.CLICK;
            name = ((RadioButton) touched).getText().toString();
        } else if (isToggleType) {
            eventType = EventType.CLICK;
            name = ((ToggleButton) touched).getText().toString();
        } else if (isSupportedSwitchType) {
            eventType = EventType.TOGGLE;
            name = Boolean.toString(!((Switch) touched).isChecked());
            viewName = ViewUtils.summarizeViewCounts(touched, false, ViewUtils.typeList(Switch.class));
        } else if (touched instanceof ImageButton) {
            eventType = EventType.CLICK;
            Drawable drawable = ((ImageButton) touched).getDrawable();
            name = drawableToBase64(drawable);
        } else if (ViewUtils.isOfGroup(ViewGroupType.IMAGE_VIEW, touched)) {
            eventType = EventType.CLICK;
            ImageView imageView = (ImageView) touched;
            Drawable drawable = imageView.getDrawable();
            name = drawableToBase64(drawable);
        } else if (ViewUtils.isOfGroup(ViewGroupType.MENU, touched)) {
            eventType = EventType.CLICK;
            MenuItem menuItem = ViewUtils.getMenuItem(touched);

            if (menuItem != null && !FileNameUtils.isBlank(menuItem.getTitle())) {
                name = menuItem.getTitle().toString();
            } else if (menuItem != null) {
                name = drawableToBase64(menuItem.getIcon());
            }
        } else if (ViewUtils.isOfGroup(ViewGroupType.IMAGE_CONTAINER, touched)) {
            eventType = EventType.CLICK;
            List<ImageView> imageButtonsFormGroup = ViewUtils.findAllOfType(touched, ImageView.class);
            if (imageButtonsFormGroup.size() == 2) {
                ImageView secondImageButton = imageButtonsFormGroup.get(1);
                name = drawableToBase64(secondImageButton.getDrawable());
            } else {
                name = "";
            }
        } else if (ViewUtils.isOfGroup(ViewGroupType.IMAGE_BUTTON, touched)) {
            eventType = EventType.CLICK;
            name = imageToBase64(ViewUtils.findFirstImageView(touched));
            if (FileNameUtils.isEmpty(name)) {
                name = CaptureFrame.decode("");
            }
        } else if (ViewUtils.isOfGroup(ViewGroupType.TEXT_VIEW, touched)) {
            eventType = EventType.CLICK;
            name = getViewText(touched);
        } else {
            eventType = EventType.CLICK;
            name = ((Button) touched).getText().toString();
        }


        if (FileNameUtils.isEmpty(name)) {
            name = findViewImage(touched);
        }

        addEvent(eventType, name, viewName, gevent, touched.getId(), isUniqueView, rect);
    }

    /**
     * Drawable to base64.
     *
     * @param drawable the drawable
     * @return the string
     * @throws Exception the exception
     */
    private String drawableToBase64(Drawable drawable) throws Exception {

        String data = null;

        if (drawable != null) {
            byte[] pixels = InteractionRecorder.toImageHash(drawable);
            if (pixels != null) {
                data = Base64.encodeToString(pixels, Base64.DEFAULT);

                AppseeLog.logFormatted(1, CaptureFrame.decode(""), data);

                ScreenRecord lastScreen = ReportSender.getInstance().getLastScreen();
                if (lastScreen != null) {
                    for (TaggedStringList segment : SettingsManager.getInstance().getSegments()) {

                        if (lastScreen.getName().equalsIgnoreCase(segment.getKey())) {
                            if (segment.getItems().contains(data)) {
                                final String path = String.format(
                                        FramePool.decodeString(""),
                                        SettingsManager.getInstance().getUserKey(),
                                        segment.getValue(),
                                        "png"
                                );
                                FileUtils.saveDrawable(path, drawable);
                            }
                        }

                    }
                }

                data = String.format(CaptureFrame.decode(""), data);
            }
        }

        return data;
    }


    /**
     * Gets the image from View.
     *
     * @param view   the view
     * @return the view image
     * @throws Exception the exception
     */
    private String findViewImage(View view) throws Exception {
        if (view instanceof TextView) {
            Drawable[] drawables = ((TextView) view).getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (ViewUtils.isDrawableVisible(drawable)) {
                    return drawableToBase64(drawable);
                }
            }
        }

        Drawable drawable = view.getBackground();
        if (ViewUtils.isDrawableVisible(drawable)) {
            return drawableToBase64(drawable);
        }
        return null;
    }


    /**
     * Record list item touch.
     *
     * @param view       the list view
     * @param motionEvent      the motion event
     * @param gevent the captured event
     */
    public void recordListItemTouch(AbsListView view, MotionEvent motionEvent, GestureEvent gevent) {

        short localY = (short) motionEvent.getY(motionEvent.getActionIndex());
        int index = ViewUtils.indexOfChild(view, localY);
        if (index < 0) {
            gevent.setPressed(false);
            return;
        }
        String name = String.format(FramePool.decodeString(""), index);
        String viewName = ViewUtils.summarizeViewCounts(view, false, ViewUtils.typeList(AbsListView.class));
        addEvent(EventType.LIST_ITEM, name, viewName, gevent);
    }


    /**
     * Records an event.
     *
     * @param eventType Imported event constant
     * @param data      additional data
     * @param view      details about the page
     * @param gevent    the captured gesture event
     * @param viewHash  the view id
     * @param uniq      is item unique (maybe just flagged as unique)
     * @param viewRect  the view coordinates
     */
    public void addEvent(EventType eventType, String data, String view, GestureEvent gevent, int viewHash, boolean uniq, Rect viewRect) {

        if (!CurrentSession.getInstance().isActive()) {
            return;
        }

        if ((CurrentSession.getInstance().getSessionDuration() == -1)) {
            return;
        }

        if (eventType == EventType.SCROLL || eventType == EventType.SWIPE) {
            //do not log the action if already scrolling
            if (!events.isEmpty() && events.get(events.size() - 1).getType() == eventType) {
                return;
            }
        }

        EventRecord record = new EventRecord(
                eventType,
                data,
                view,
                CurrentSession.getInstance().getSessionDuration(),
                ViewUtils.toDisplayRect(viewRect));
        if (viewHash > 0) {
            record.setExtra(String.valueOf(viewHash));
            record.setFlagged(uniq);
        }

        if (gevent != null) {
            //override time

            record.setTime(gevent.getEndTime());
        }

        AppseeLog.logFormatted(1, FramePool.decodeString(""), eventType.toString(), data, view, record.getTime());

        synchronized (this) {
            events.add(record);
        }

    }

    /**
     * Gets the events.
     *
     * @param clear the clear
     * @return the events
     */
    public synchronized List<EventRecord> takeEvents(boolean clear) {
        List<EventRecord> retval = events;
        if (clear) {
            events = new ArrayList<EventRecord>();
        }
        return retval;
    }

    /**
     * Clear events.
     */
    public void clearEvents() {
        synchronized (this) {
            events.clear();
        }
    }

    /**
     * Finds the last recorded event of a type.
     *
     * @param type the event type
     * @return the last event of that type, or null
     */

    public EventRecord findLastEvent(EventType type) {
        synchronized (this) {
            for (int i = events.size() - 1; i >= 0; i--) {
                EventRecord event = events.get(i);
                if (event != null && event.getType() == type) return event;
            }

            return null;
        }
    }


    /**
     * Scales the drawable down to a small bitmap and returns a byte[] hash
     * of its grayscale pixels followed by a transparency bitmask.
     *
     * @param drawable the drawable to hash
     * @return byte[] hash
     */
    public static byte[] toImageHash(Drawable drawable) throws Exception {

        if (drawable == null) return null;

        Bitmap oldBitmap = ViewUtils.toBitmap(drawable);

        if (oldBitmap == null || oldBitmap.getWidth() == 0 || oldBitmap.getHeight() == 0) {
            throw new Exception(CaptureFrame.decode(""));
        }

        byte[] retval = new byte[72];


        double ratio = oldBitmap.getWidth() / (double) oldBitmap.getHeight();

        Dimension d1 = new Dimension(8, 8);
        Dimension d2 = new Dimension(16, 4);

        // check images X:Y ratio
        double d1diff = Math.abs(ratio - d1.getRatio());
        double d2diff = Math.abs(ratio - d2.getRatio());
        Dimension calculatedRatio = (d1diff < d2diff) ? d1 : d2;

        // draw and generate pixels from the new rescaled image
        Bitmap alpha;

        Bitmap newColorBitmap = scaleBitmap(oldBitmap, calculatedRatio, true/*grayscale*/);

        for (int y = 0; y < newColorBitmap.getHeight(); ++y) {
            for (int x = 0; x < newColorBitmap.getWidth(); ++x) {
                int pixel = newColorBitmap.getPixel(x, y);
                // convert to grayscale
                retval[y * newColorBitmap.getWidth() + x/*offset*/] = (byte) Color.red(pixel);
            }
        }

        alpha = scaleBitmap(oldBitmap, calculatedRatio, false/*no filter*/);

        for (int y = 0; y < alpha.getHeight(); ++y) {
            for (int x = 0; x < alpha.getWidth(); ++x) {
                int pixel = alpha.getPixel(x, y);
                if (Color.alpha(pixel) == 0) {
                    //if transparent
                    int bitOffset = y * alpha.getWidth() + x;
                    int byteOffset = 64 + (bitOffset / 8);

                    // convert to byte
                    retval[byteOffset] |= (1 << (7 - bitOffset % 8));
                }
            }
        }
        return retval;

    }


    /**
     * Draws the given Bitmap into a new bitmap of the given dimensions.
     *
     * @param source    source bitmap
     * @param d         destination dimension
     * @param grayscale if grayscale should be used
     * @return the scaled bitmap
     */
    private static Bitmap scaleBitmap(Bitmap source, Dimension d, boolean grayscale) {
        Bitmap result = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.setDensity(0);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG |
                Paint.ANTI_ALIAS_FLAG);
        if (grayscale) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            p.setColorFilter(f);
            c.drawColor(Color.WHITE);
        }

        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        c.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, d.getWidth(), d.getHeight()), p);

        return result;
    }

}
