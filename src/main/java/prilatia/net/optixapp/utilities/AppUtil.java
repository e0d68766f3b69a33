/*
 * Static helpers for an Android venue app, grouped by task: a runtime storage-permission request,
 * gradient drawables, dp/sp/pixel conversion, Picasso image loading, number and currency
 * formatting, many date and time calculations and localized labels, reflection-based NumberPicker
 * styling, screen metrics, card icons, compound-drawable tinting and URL query parsing. The class
 * holds only a few lazily built or static caches: the system display metrics, one NumberFormat and
 * one SimpleDateFormat, all shared by every caller. Date methods take Unix time as int seconds and
 * widen to long before multiplying by 1000 so the millisecond value cannot overflow. Most come in
 * pairs where the Context-only form looks up the venue timezone through VenueSettings and the
 * persisted selected location id, then delegates to the form that takes an explicit TimeZone.
 */
package prilatia.net.optixapp.utilities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

public class AppUtil {

    /**
     * Request code passed to requestPermissions; the Activity's onRequestPermissionsResult gets it
     * back and can match the storage result by it.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Returns true only when the permission is already granted or the device is below Android M,
     * where it is granted at install. Otherwise it returns false at once and starts an
     * asynchronous request, so the caller must wait for the result callback. The context is cast
     * to Activity, so passing any other Context type throws ClassCastException once a request is
     * needed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {
        boolean result = true;
        // Below API 23 this block is skipped and result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                result = false;

                // In this instance, here if the request has been denied before
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The rationale dialog is cancelable; dismissing it without pressing the
                    // positive button sends no permission request at all.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only from this click, after the user has read
                            // the explanation.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // No rationale is required, so the system permission prompt is shown directly.
                    ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
        }

        // False here means a request may be pending, not that the permission was refused.
        return result;
    }

    /**
     * Helper method for returning a `verticalGradient` `ShapeDrawable` that goes from the top of the
     * view to the bottom of the view.
     *
     * @param view The view on which the `ShapeDrawable` is associated. The `ShapeDrawable` is resized based
     *             on the height of this `view`.
     * @param padTop The padding at the top of the view.
     * @param padBottom The padding at the bottom of the view.
     * @param colors The vertical gradient colors.
     */
    public static Drawable verticalGradientWithPadding(final View view, final float padTop, final float padBottom, final int[] colors, final float[] colorPositions) {
        // PaintDrawable calls resize whenever its bounds change, so the gradient is rebuilt to
        // follow the view's height. colorPositions may be null for evenly spaced colors, or it
        // must have the same length as colors.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The width and height passed in are ignored; the view's current height is read
                // each time the drawable is resized. The gradient ends 1 dp past padBottom: a 200
                // px view with padBottom 10 at 3x density ends at 213 px. CLAMP extends the end
                // colors beyond both ends.
                LinearGradient linearGradient =
                        new LinearGradient(
                                0, padTop, 0,
                                view.getHeight()+padBottom+AppUtil.dpToPixel(1),
                                colors,
                                colorPositions,
                                Shader.TileMode.CLAMP);

                return linearGradient;
            }
        };

        // A PaintDrawable with a RectShape fills its whole bounds, and the shader from the factory
        // replaces the plain paint color.
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(sf);

        return paintDrawable;
    }

    /**
     * Filled on first use from the system resources and then shared by the four converters below;
     * it reflects the display at that first call and is never refreshed.
     */
    static private DisplayMetrics metrics = null;
    static public int dpToPixel(float dp) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        // densityDpi / 160 is the scale factor; at 480 dpi, 16 dp gives 3.0 * 16 = 48 px. The cast
        // truncates, so 10.5 dp at 480 dpi gives 31 px, not 32.
        int px = (int) (metrics.densityDpi / 160f * dp);
        return px;
    }

    static public float dpToPixelFloat(float dp) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        float px = (metrics.densityDpi / 160f * dp);
        return px;
    }

    static public int pixelToDp(float px) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        // The inverse scale, truncated: 50 px at 480 dpi is 50 / 3.0 = 16.67, which returns 16.
        int dp = (int) (px / (metrics.densityDpi / 160f));
        return dp;
    }

    static public int spToPixel(float sp) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        // Unlike dp, sp goes through applyDimension, which uses scaledDensity and so follows the
        // user's font-size setting; the float result is truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    static public boolean isLollipopAndAbove() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    static public boolean isOreoAndAbove() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * Shortest overload: no transformation, cache allowed; it reaches the full form through the
     * next overload.
     */
    static public void loadImage(Context context, ImageView imageView, String imageUrl, int defaultImageResId, Callback callback) {
        loadImage(context, imageView, imageUrl, defaultImageResId, null, callback);
    }

    /**
     * Uses the cache by default; the full overload decides placeholder, URL and cache handling.
     */
    static public void loadImage(Context context, ImageView imageView, String imageUrl, int defaultImageResId, @Nullable Transformation transformation, @Nullable Callback callback) {
        loadImage(context, imageView, imageUrl, defaultImageResId, transformation, callback, true);
    }



    /**
     * With a nonzero placeholder and a nonempty URL, the URL is loaded and the placeholder shows
     * meanwhile; with a null or empty URL the placeholder resource itself is loaded as the image.
     * With a zero placeholder the URL is passed to Picasso as is, with no placeholder.
     */
    static public void loadImage(Context context, ImageView imageView, String imageUrl, int defaultImageResId, @Nullable Transformation transformation, @Nullable Callback callback, boolean allowCache) {
        RequestCreator pic;
        if (defaultImageResId != 0) {
            if (imageUrl != null && imageUrl.compareTo("") != 0) {
                if (allowCache) {
                    pic = Picasso.with(context).load(imageUrl).placeholder(defaultImageResId);
                }
                else {
                    // Clearing the memory-cache entry first and asking for NO_CACHE makes Picasso
                    // fetch again instead of showing a stale copy of the same URL.
                    Picasso.with(context).invalidate(imageUrl);
                    pic = Picasso.with(context).load(imageUrl).placeholder(defaultImageResId).networkPolicy(NetworkPolicy.NO_CACHE);
                }
            } else {
                pic = Picasso.with(context).load(defaultImageResId);
            }
        } else {
            pic = Picasso.with(context).load(imageUrl);
        }

        // The transformation, when given, applies to whichever source was chosen above,
        // placeholder resource included.
        if (transformation != null) {
            pic.transform(transformation);
        }

        // Picasso has separate into overloads; the callback one is used only when there is a
        // listener to notify.
        if (callback == null) {
            pic.into(imageView);
        } else {
            pic.into(imageView, callback);
        }
    }


    /**
     * Stops any pending load for this view, for example before the view is reused for another row,
     * so a late result does not land in it.
     */
    static public void cancelImage(Context context, ImageView imageView) {
        Picasso.with(context).cancelRequest(imageView);
    }

    /**
     * Built once on the first currency call with the locale of that moment; later locale changes
     * do not alter it.
     */
    static private NumberFormat formatter;

    /**
     * Always two decimals, rounded half up, with the locale's grouping; in a US locale "$" and
     * 1234.5f give "$1,234.50". The symbol is prepended as is, with no space.
     */
    static public String formatCurrency(String currencySymbol, float price) {
        if (formatter == null) {
            formatter = NumberFormat.getInstance();
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            formatter.setRoundingMode(RoundingMode.HALF_UP);
        }
        String priceWithCurrency = currencySymbol + formatter.format(price);
        return priceWithCurrency;
    }

    static public float formatCurrency(float price) {
        // US symbols force '.' as the decimal separator so Float.valueOf can parse the text back
        // in any device locale. "#.##" keeps at most two decimals with DecimalFormat's default
        // half-even rounding and drops trailing zeros: 3.14159f gives 3.14f and 2.0f gives 2.0f.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(twoDForm.format(price));
    }

    static public String removeAllTrailingZeros(String str) {
        // Only strings containing a dot are trimmed, so "100" keeps its zeros. "12.500" becomes
        // "12.5", and "12.00" becomes "12." and then "12" after the lone trailing dot is removed.
        // A null str throws NullPointerException here.
        if (str.indexOf(".") >= 0) {
            return str.replaceAll("0*$", "").replaceAll("\\.$", "");
        }
        return str;
    }

    /**
     * True for null, for the empty string and for the literal text "null".
     */
    static public boolean isNull(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Same as isNull except that "" counts as a real value and returns false.
     */
    static public boolean isNullSupportEmptyString(String str) {
        return str == null || "null".equals(str);
    }

    /**
     * Check the string is parsable as Float
     */
    static public boolean isNumberParsableFloat(String str) {
        try {
            // Float.parseFloat accepts forms such as " 1.5 ", "1e3", "NaN" and "2f". A null str
            // throws NullPointerException, which this catch does not handle, so callers must pass
            // a non-null string.
            Float.parseFloat(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Check the string is parsable as a integer.
     */
    static public boolean isNumberParsableInt(String str) {
        try {
            // Integer.parseInt rejects decimals, surrounding spaces and values outside the int
            // range; null also arrives here as NumberFormatException and returns false.
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Parses the string to a integer. If the string cannot be parseable, then -1 is the default value.
     */
    static public int parseStringToInt(String str) {
        try {
            // An input of "-1" also returns -1, so callers cannot tell it apart from a failed
            // parse by the value alone.
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Each call returns a new Calendar set to the current instant in the venue timezone.
     */
    synchronized static public Calendar getCalendarInstance(Context context) {
        return Calendar.getInstance(getVenueTimezone(context));
    }

    synchronized static public Calendar getCalendarInstance(TimeZone timezone) {
        return Calendar.getInstance(timezone);
    }

    static public TimeZone getVenueTimezone(Context context) {
        // The location id is read from persisted state on each call, so a change of selected venue
        // takes effect at the next call.
        return VenueSettings.with(context).getLocationTimezone(PersistenceUtil.getSelectedVenueLocationId(context));
    }

    static public TimeZone getVenueTimezone(Context context, VenueLocation venueLocation) {
        // A null location falls back to the currently selected venue's timezone.
        if (venueLocation == null) {
            return getVenueTimezone(context);
        }
        else {
            return VenueSettings.with(context).getLocationTimezone(venueLocation.locationId);
        }
    }

    /**
     *
     * @param unixTimeInSecs Time for date
     * @param dayMinutes Minutes starting from 00:00
     * @return Calendar set to the time associated with unixTimeInSecs with the year, month, and day set.
     * The time (hour, minute, second, millisec) are set to the values associated with dayMinutes.
     */
    static public Calendar getCalendarInstance(Context context, int unixTimeInSecs, int dayMinutes) {
        return getCalendarInstance(context, unixTimeInSecs, dayMinutes, getVenueTimezone(context));
    }

    static public Calendar getCalendarInstance(Context context, int unixTimeInSecs, int dayMinutes, TimeZone tz) {
        Calendar cal = getCalendarInstance(tz);
        // The timestamp picks only the calendar date in tz; the time fields are overwritten below.
        cal.setTimeInMillis((long) unixTimeInSecs * 1000);

        // dayMinutes 570 gives hour 9 and minute 30, so 09:30:00.000 on that date. Calendar is
        // lenient by default, so 1440 sets hour 24 and rolls to 00:00 of the next day; dayMinutes
        // 0 gives the start of the day, which several methods below rely on.
        int hour = dayMinutes / 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);

        int minute = dayMinutes % 60;
        cal.set(Calendar.MINUTE, minute);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    static public int roundUpUnixTimestamp(int timeInSecs) {
        // round up to nearest 15 minutes
        int timeRoundUpToNearest15MinInSecs = 0;
        // Rounds up to the next 15-minute boundary counted from the epoch: 1000 s is 16.67 min,
        // 16.67 / 15 = 1.11, ceil gives 2, so 30 min and 1800 s. An exact multiple of 900 s is
        // returned unchanged, and 901 s becomes 1800 s.
        int minutesRoundedUp = (int) ((Math.ceil((timeInSecs / 60.0) / 15.0)) * 15);
        timeRoundUpToNearest15MinInSecs = minutesRoundedUp * 60;

        return timeRoundUpToNearest15MinInSecs;
    }

    /**
     *
     * @param context Context to access strings. If the time is a.m. it will append ___:___a.m, else it will append ___:___p.m, where ___ colon ____ is the minute of the hour.
     * @param dayMinutes Time of events (from midnight at 00:00) in minutes.
     */
    static public String timeString(Context context, int dayMinutes) {
        // Integer division already floors for non-negative input, so 135 gives hour 2 and minute
        // 15.
        int hourInt = (int)Math.floor(dayMinutes / 60);
        int minuteInt = dayMinutes - hourInt * 60;

        String newTimeString = "";

        boolean isAm;
        // midnight / am
        if (hourInt == 0) {
            // 0 to 59 minutes past midnight are written as 12:mm in the a.m. resource.
            isAm = true;
            hourInt = 12;
        }
        // am
        else if (hourInt < 12) {
            isAm = true;
        }
        else
        // noon
        if (hourInt == 12) {
            isAm = false;
        }
        // pm
        else {
            isAm = false;
            hourInt -= 12;

            // midnite
            if (hourInt == 12 && minuteInt == 0) {
                // dayMinutes 1440 (hour 24, minute 0) reaches this branch with hourInt 12, so the
                // end of the day is written as 11:59 p.m. instead of 12:00 a.m.
                hourInt = 11;
                minuteInt = 59;
            }
        }

        // The AM and PM string resources each take the hour and the minute as format arguments.
        if (isAm) {
            newTimeString = String.format(context.getString(R.string.timeAM), hourInt, minuteInt);
        }
        else {
            newTimeString = String.format(context.getString(R.string.timePM), hourInt, minuteInt);
        }

        return newTimeString;
    }


    /* time is in minutes: display as x hr and y min
   ie: 135 = 2 hr 15 min -> 2h15m
     */
    static public String durationString(Context context, int minuteDuration) {
        String durationStr = "";

        // Negative values are the "any duration" marker; 45 gives the minutes form and 60 gives 1
        // and 0 in the hours-and-minutes form.
        if (minuteDuration < 0) {
            durationStr = context.getString(R.string.duration_Any);
        }
        else if (minuteDuration < 60) {
            durationStr = String.format(context.getString(R.string.duration_xMin), minuteDuration);
        }
        else {
            durationStr = String.format(context.getString(R.string.duration_xH_yM), minuteDuration / 60,  minuteDuration % 60);
        }

        return durationStr;
    }

    static public String durationToMidString(Context context, int minutes) {
        String durationStr = "";

        // There is no negative branch here, so a negative count is formatted as minutes. 120 gives
        // the whole-hours form with 2, and 150 gives 2 and 30.
        if (minutes < 60) {
            durationStr = String.format(context.getString(R.string.duration_xMin), minutes);
        }
        else if(minutes % 60 ==0){
            durationStr = String.format(context.getString(R.string.duration_xHr), minutes / 60);
        }
        else {
            durationStr = String.format(context.getString(R.string.duration_xHr_yM), minutes / 60,  minutes % 60);
        }

        return durationStr;
    }

    /* time is in minutes: display as x hr and y min
ie: 135 = 2 hr 15 min -> 2h15m
 */
    static public String durationToMidStringMaxTo2Hr(Context context, int minutes) {
        String durationStr = "";

        // Anything over two hours is capped at a "2 hours plus" label; exactly 120 still gives the
        // plain whole-hours form with 2.
        if (minutes > 120) {
            durationStr = String.format(context.getString(R.string.duration_xHrPlus), 2);
        }
        else if (minutes < 60) {
            durationStr = String.format(context.getString(R.string.duration_xMin), minutes);
        }
        else if(minutes % 60 ==0) {
            durationStr = String.format(context.getString(R.string.duration_xHr), minutes / 60);
        }
        else {
            durationStr = String.format(context.getString(R.string.duration_xHr_yM), minutes / 60,  minutes % 60);
        }

        return durationStr;
    }

    static public String durationLongString(Context context, int minuteDuration) {
        String durationStr = "";

        // Negative input is shown as 0 minutes. 60 and 61 to 119 use the singular hour resources,
        // while 120 and above use the plural ones: 180 gives 3 in the hours-only form and 135
        // gives 2 and 15.
        if (minuteDuration < 0) {
            durationStr = String.format(context.getString(R.string.duration_xMin), 0);
        }
        else if (minuteDuration < 60) {
            durationStr = String.format(context.getString(R.string.duration_xMin), minuteDuration);
        }
        else if (minuteDuration == 60) {
            durationStr = String.format(context.getString(R.string.duration_xHr), 1);
        }
        else if (minuteDuration < 120) {
            durationStr = String.format(context.getString(R.string.duration_xHr_yMin), 1, minuteDuration - 60);
        }
        else if (minuteDuration % 60 == 0) {
            durationStr = String.format(context.getString(R.string.duration_xHrs), minuteDuration / 60);
        }
        else
        {
            durationStr = String.format(context.getString(R.string.duration_xHrs_yMin), minuteDuration / 60, minuteDuration % 60);
        }

        return durationStr;
    }

    static public String durationLongStringOneDigit(Context context, int minuteDuration) {
        String durationStr = "";

        // Negative input returns the fixed English word "Closed", not a string resource.
        if (minuteDuration < 0) {
            durationStr = "Closed";
        }
        else if (minuteDuration < 60) {
            durationStr = String.format(context.getString(R.string.duration_xMin), minuteDuration);
        }
        else if (minuteDuration == 60) {
            // Unlike durationLongString, the minutes are always printed, even when zero: 60 gives
            // 1 and 0, and 180 gives 3 and 0.
            durationStr = String.format(context.getString(R.string.duration_xHr_yMin), 1, 0);
        }
        else if (minuteDuration < 120) {
            durationStr = String.format(context.getString(R.string.duration_xHr_yMin), 1, minuteDuration - 60);
        }
        else if (minuteDuration % 60 == 0) {
            durationStr = String.format(context.getString(R.string.duration_xHrs_yMin), minuteDuration / 60, 0);
        }
        else{
            durationStr = String.format(context.getString(R.string.duration_xHrs_yMin), minuteDuration / 60, minuteDuration % 60);
        }

        return durationStr;
    }

    public static int getCurrentTimeInterval() {
        // Current epoch seconds, cast to int and rounded up to the next quarter hour, so this is
        // never earlier than now.
        return AppUtil.roundUpUnixTimestamp((int)(System.currentTimeMillis() / 1000));
    }

    static public int getDayMinutes(Context context, int unixTimeInSecs) {
        return getDayMinutes(context, unixTimeInSecs, getVenueTimezone(context));
    }

    /**
     * Returns the minutes since 00:00 of the day corresponding to unixTimeInSecs. The day in this context refers to a date interval spanning 00:00 hrs to 23:59 hrs.
     */
    static public int getDayMinutes(Context context, int unixTimeInSecs, TimeZone tz) {
        Calendar cal = getCalendarInstance(tz);
        cal.setTimeInMillis((long) unixTimeInSecs * 1000);

        // A time of 14:05 in tz gives 14 * 60 + 5 = 845; the result is in 0..1439.
        int minutesSince00 = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return minutesSince00;
    }

    static public int getDayMinutesWithHour0As24(Context context, int unixTimeInSecs) {
        return getDayMinutesWithHour0As24(context, unixTimeInSecs, getVenueTimezone(context));
    }

    /**
     * Returns the minutes since 00:00 of the day corresponding to unixTimeInSecs. The day in this context refers to a date interval spanning 00:00 hrs to 23:59 hrs.
     * A time of exactly 00:00 is treated as 24:00 so that the value keeps increasing all the way until 24 hours.
     */
    static public int getDayMinutesWithHour0As24(Context context, int unixTimeInSecs, TimeZone tz) {
        Calendar cal = getCalendarInstance(tz);
        cal.setTimeInMillis((long) unixTimeInSecs * 1000);

        int hourSince00 = cal.get(Calendar.HOUR_OF_DAY);
        int minutesSince00 = cal.get(Calendar.MINUTE);

        // Only exactly 00:00 becomes 1440, so an end time at midnight sorts after every other time
        // of that day; 00:05 stays 5.
        if (hourSince00 == 0 && minutesSince00 == 0) {
            hourSince00 = 24;
        }

        int actualMinutesSince00 = hourSince00 * 60 + minutesSince00;
        return actualMinutesSince00;
    }


    /**
     * @return returns true if the unixTimeInSecs falls within the same day, month, year of the current time in the given timezone
     */
    public static boolean isToday(Context context, int unixTimeInSecs) {
        return isToday(context, unixTimeInSecs, getVenueTimezone(context));
    }

    public static boolean isToday(Context context, int unixTimeInSecs, TimeZone tz) {
        Calendar cal = getCalendarInstance(tz);
        cal.setTimeInMillis(System.currentTimeMillis());
        // Packs year, 0-based month and day into one int: month * 100 + day is at most 1131, below
        // 10000, so distinct dates never collide. Both readings use the same Calendar and
        // therefore the same tz.
        int ymdToday = (cal.get(Calendar.YEAR) * 10000) + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        cal.setTimeInMillis((long) unixTimeInSecs * 1000);
        int ymdUnixDate = (cal.get(Calendar.YEAR) * 10000) + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        return ymdToday == ymdUnixDate;
    }

    public static boolean isSameDay(Context context, long currentDate, long previousDate) {
        // Both values are cut to int seconds and moved to 00:00 in the venue timezone; the days
        // then match when year and day-of-year are equal.
        Calendar currentCal = getCalendarInstance(context, (int) currentDate, 0);
        Calendar previousCal = getCalendarInstance(context, (int) previousDate, 0);
        return currentCal.get(Calendar.YEAR) == previousCal.get(Calendar.YEAR) && currentCal.get(Calendar.DAY_OF_YEAR) == previousCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return Number of days from now (today at 00:00:00) to unixTimeInSecs. -1 is yesterday, 0 is today, +1 is tomorrow, 2 is the day after tomorrow
     */
    public static int daysSinceToday(Context context, int unixTimeInSecs) {
        // dayMinutes 0 moves the current instant to the start of today in the venue timezone.
        Calendar cal = getCalendarInstance(context, (int) (System.currentTimeMillis() / 1000), 0);
        int startOfTodayUnixTimestamp = (int) (cal.getTimeInMillis() / 1000);

        // Floor makes times earlier than today negative: 18:00 yesterday is -6 h from today's
        // 00:00, -0.25 days, which floors to -1.
        int daysSinceToday = (int) Math.floor((unixTimeInSecs - startOfTodayUnixTimestamp) / (60.0 * 60 * 24));
        return daysSinceToday;
    }


    public static int daysBetweenDates(Context context, int date1, int date2) {
        Calendar cal1 = getCalendarInstance(context, date1, 0);
        int startOfUnixTimestamp1 = (int) (cal1.getTimeInMillis() / 1000);

        Calendar cal2 = getCalendarInstance(context, date2, 0);
        int startOfUnixTimestamp2 = (int) (cal2.getTimeInMillis() / 1000);

        int daysBetweenDates = 0;

        // The absolute difference of the two day starts, divided by 86400 with integer truncation,
        // so the argument order does not change the result.
        if (startOfUnixTimestamp1 >= startOfUnixTimestamp2) {
            daysBetweenDates = (startOfUnixTimestamp1 - startOfUnixTimestamp2) / (60 * 60 * 24);
        }
        else {
            daysBetweenDates = (startOfUnixTimestamp2 - startOfUnixTimestamp1) / (60 * 60 * 24);
        }
        return daysBetweenDates;
    }

    public static int getDayOfWeek(Context context, int unixTimeInSecs) {
        return getDayOfWeek(context, unixTimeInSecs, getVenueTimezone(context));
    }

    public static int getDayOfWeek(Context context, int unixTimeInSecs, TimeZone tz) {
        Calendar cal = getCalendarInstance(tz);

        // A zero or negative timestamp keeps the new Calendar at the current time, so the weekday
        // of today is returned.
        if (unixTimeInSecs > 0) {
            cal.setTimeInMillis((long) unixTimeInSecs * 1000);
        }

        // Calendar.SUNDAY (1) through Calendar.SATURDAY (7), the values dayOfWeekString and
        // dayOfWeekStringShort accept.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * monthInYear is the 0-based Calendar month. The Calendar is lenient, so day 32 of a 31-day
     * month rolls into the next month instead of failing.
     */
    public static int getStartTimeStamp(Context context, int year, int monthInYear, int dayOfMonth) {
        Calendar cal = getCalendarInstance(context);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthInYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    public static int getEndTimeStamp(Context context, int year, int monthInYear, int dayOfMonth, int durationLength, int durationField) {
        int endTimeStamp = -1;

        // A zero length gives -1 to mean no end time, and the field is not checked in that case.
        if (durationLength == 0) {
            endTimeStamp = -1;
        }
        else {
            Calendar cal = getCalendarInstance(context);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthInYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Only day, month or year steps are accepted; any other field throws. Calendar.add
            // clamps the day, so one month after day 31 of a month lands on the last day of a
            // shorter next month, and a negative length steps backward.
            if (durationField == Calendar.DAY_OF_YEAR || durationField == Calendar.MONTH || durationField == Calendar.YEAR) {
                cal.add(durationField, durationLength);
                endTimeStamp = (int) (cal.getTimeInMillis() / 1000);
            } else {
                throw new IllegalArgumentException("You can only append days of year, months or years.");
            }
        }

        return endTimeStamp;
    }

    /**
     *
     * @param unixTimeInSecs Timestamp of the date and time set in seconds (the millisecond value divided by 1000)
     * @return Date object for the start of that day in the venue timezone.
     */
    public static Date getDate(Context context, int unixTimeInSecs) {
        // dayMinutes 0 gives midnight at the start of that day in the venue timezone.
        Calendar calendar = AppUtil.getCalendarInstance(context, unixTimeInSecs, 0);
        return calendar.getTime();
    }

    static public String month3Letters(Context context, int javaMonth) {
        // decreed for Calendar matching
        String monthName = "";
        // Indexes are the 0-based Calendar.MONTH values; anything outside 0 to 11 returns the
        // empty string.
        switch(javaMonth) {
            case 0:
                monthName = context.getString(R.string.Jan);
                break;
            case 1:
                monthName = context.getString(R.string.Feb);
                break;
            case 2:
                monthName = context.getString(R.string.Mar);
                break;
            case 3:
                monthName = context.getString(R.string.Apr);
                break;
            case 4:
                monthName = context.getString(R.string.May);
                break;
            case 5:
                monthName = context.getString(R.string.Jun);
                break;
            case 6:
                monthName = context.getString(R.string.Jul);
                break;
            case 7:
                monthName = context.getString(R.string.Aug);
                break;
            case 8:
                monthName = context.getString(R.string.Sep);
                break;
            case 9:
                monthName = context.getString(R.string.Oct);
                break;
            case 10:
                monthName = context.getString(R.string.Nov);
                break;
            case 11:
                monthName = context.getString(R.string.Dec);
                break;
        }
        return monthName;
    }

    static public String monthString(Context context, int javaMonth) {
        // decreed for Calendar matching
        String monthName = "";
        // Same 0-based index as month3Letters, returning the full month resource, or "" when out
        // of range.
        switch (javaMonth) {

            case 0:
                monthName = context.getString(R.string.JanL);
                break;
            case 1:
                monthName = context.getString(R.string.FebL);
                break;
            case 2:
                monthName = context.getString(R.string.MarL);
                break;
            case 3:
                monthName = context.getString(R.string.AprL);
                break;
            case 4:
                monthName = context.getString(R.string.MayL);
                break;
            case 5:
                monthName = context.getString(R.string.JunL);
                break;
            case 6:
                monthName = context.getString(R.string.JulL);
                break;
            case 7:
                monthName = context.getString(R.string.AugL);
                break;
            case 8:
                monthName = context.getString(R.string.SepL);
                break;
            case 9:
                monthName = context.getString(R.string.OctL);
                break;
            case 10:
                monthName = context.getString(R.string.NovL);
                break;
            case 11:
                monthName = context.getString(R.string.DecL);
                break;
        }
        return monthName;
    }

    static public String dayOfWeekString(Context context, int javaday) {
        // decreed for Calendar matching
        String dayName = "";
        // Matches the 1 to 7 Calendar weekday constants; any other value returns "".
        switch(javaday) {
            case Calendar.SUNDAY:
                dayName = context.getString(R.string.sun);
                break;
            case Calendar.MONDAY:
                dayName = context.getString(R.string.mon);
                break;
            case Calendar.TUESDAY:
                dayName = context.getString(R.string.tues);
                break;
            case Calendar.WEDNESDAY:
                dayName = context.getString(R.string.wed);
                break;
            case Calendar.THURSDAY:
                dayName = context.getString(R.string.thur);
                break;
            case Calendar.FRIDAY:
                dayName = context.getString(R.string.fri);
                break;
            case Calendar.SATURDAY:
                dayName = context.getString(R.string.sat);
                break;
        }

        return dayName;
    }

    static public String dayOfWeekStringShort(Context context, int javaday) {
        // decreed for Calendar matching
        String dayName = "";
        // Same keys as dayOfWeekString, returning the short weekday resources.
        switch(javaday) {
            case Calendar.SUNDAY:
                dayName = context.getString(R.string.sun_short);
                break;
            case Calendar.MONDAY:
                dayName = context.getString(R.string.mon_short);
                break;
            case Calendar.TUESDAY:
                dayName = context.getString(R.string.tues_short);
                break;
            case Calendar.WEDNESDAY:
                dayName = context.getString(R.string.wed_short);
                break;
            case Calendar.THURSDAY:
                dayName = context.getString(R.string.thur_short);
                break;
            case Calendar.FRIDAY:
                dayName = context.getString(R.string.fri_short);
                break;
            case Calendar.SATURDAY:
                dayName = context.getString(R.string.sat_short);
                break;
        }

        return dayName;
    }


    static public String AmOrPmString(Context context, int javaAmOrPm) {
        // decreed for Calendar matching
        String periodName = "";
        // Takes the Calendar.AM_PM field value; anything other than AM or PM returns "".
        switch(javaAmOrPm) {
            case Calendar.AM:
                periodName = context.getString(R.string.am);
                break;
            case Calendar.PM:
                periodName = context.getString(R.string.pm);
                break;
        }

        return periodName;
    }

    /**
     * Created once at class load with the device default locale, so weekday and month names follow
     * that locale, not the app's string resources.
     */
    static private final DateFormat formatterEEEMMMd = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    static public String dateStringEEEMMMd(Context context, int unixTimeInSec) {
        return dateStringEEEMMMd(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringEEEMMMd(Context context, int unixTimeInSec, TimeZone tz) {
        String dateString = "";

        // The formatter is shared and setTimeZone changes it, so the zone change and the format
        // must happen under one lock or another thread could switch the zone in between. The
        // Calendar below supplies only the instant; the zone applied is the formatter's, and a
        // null tz uses the device default.
        synchronized (formatterEEEMMMd) {
            // the shared formatter renders in the requested timezone
            formatterEEEMMMd.setTimeZone(tz != null ? tz : TimeZone.getDefault());
            Calendar c = getCalendarInstance(context);
            c.setTimeInMillis((long) unixTimeInSec * 1000);
            dateString = formatterEEEMMMd.format(c.getTime());
            return dateString;
        }
    }

    static public String dateStringMMMD(Context context, int unixTimeInSec) {
        return dateStringMMMD(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringMMMD(Context context, int unixTimeInSec, TimeZone timezone) {
        Calendar c = getCalendarInstance(timezone);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Month name from the app's string resources, then a space and the unpadded day of month,
        // read in the given timezone.
        return month3Letters(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    static public String dateStringMMMD_YYYY(Context context, int unixTimeInSec) {
        return dateStringMMMD_YYYY(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringMMMD_YYYY(Context context, int unixTimeInSec, TimeZone timezone) {
        Calendar c = getCalendarInstance(timezone);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        return month3Letters(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH) + ", " + c.get(Calendar.YEAR) ;
    }

    static public String dateStringMMMD_YYYY_UTC(Context context, int unixTimeInSec) {
        Calendar c = getCalendarInstance(context);
        // The Calendar starts in the venue zone but is switched to UTC before the instant is set,
        // so all fields are read in UTC and the day can differ from the venue-zone variant near
        // midnight.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        return month3Letters(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH) + ", " + c.get(Calendar.YEAR) ;
    }

    static public String dateStringLongMMMD_YYYY(Context context, int unixTimeInSec) {
        return dateStringLongMMMD_YYYY(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringLongMMMD_YYYY(Context context, int unixTimeInSec, TimeZone timeZone) {
        Calendar c = getCalendarInstance(timeZone);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Same layout as dateStringMMMD_YYYY, but with the full month resource.
        return monthString(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH) + ", " + c.get(Calendar.YEAR) ;
    }

    static public String dateStringMMMMYYYY(Context context, int unixTimeInSec) {
        return dateStringMMMMYYYY(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringMMMMYYYY(Context context, int unixTimeInSec, TimeZone timeZone) {
        Calendar c = getCalendarInstance(timeZone);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        return monthString(context, c.get(Calendar.MONTH)) + ", " + c.get(Calendar.YEAR) ;
    }

    static public String dateStringDDDDMMMMDD(Context context, int unixTimeInSec) {
        Calendar c = getCalendarInstance(context);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Always uses the venue timezone: full weekday, a comma, full month and the unpadded day.
        return dayOfWeekString(context, c.get(Calendar.DAY_OF_WEEK)) + ", " + monthString(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    static public String dateStringMMMMDD(Context context, int unixTimeInSec) {
        Calendar c = getCalendarInstance(context);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Always uses the venue timezone, with the three-letter month and the unpadded day.
        return month3Letters(context, c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    static public String dateStringYYYYMMDD(Context context, int unixTimeInSec) {
        Calendar c = getCalendarInstance(context);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Calendar months are 0-based, hence + 1; month index 1 and day 5 give "-02-05" after the
        // year.
        return String.format ("%02d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) ;
    }

    public static String dateStringStartTimeToEndTime(Context context, @Nullable Calendar startDate, @Nullable Calendar endDate) {
        String strFinal;
        // Either value missing gives a fixed English message rather than a partial range.
        if (startDate == null || endDate == null) {
            strFinal = "No start time available";
        } else {
            String dayShortStart = dayOfWeekStringShort(context, startDate.get(Calendar.DAY_OF_WEEK));
            String dayShortEnd = dayOfWeekStringShort(context, endDate.get(Calendar.DAY_OF_WEEK));
            String monthStart = month3Letters(context, startDate.get(Calendar.MONTH));
            String monthEnd = month3Letters(context, endDate.get(Calendar.MONTH));
            String dayStart = startDate.get(Calendar.DAY_OF_MONTH) + "";
            String dayEnd = endDate.get(Calendar.DAY_OF_MONTH) + "";
            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12; minutes are zero-padded to two
            // digits and followed by the localized am or pm label.
            String timeStart = (startDate.get(Calendar.HOUR) == 0 ? 12 : startDate.get(Calendar.HOUR)) + ":" + String.format("%02d", (startDate.get(Calendar.MINUTE))) + " " +
                    AmOrPmString(context, startDate.get(Calendar.AM_PM));
            String timeEnd = (endDate.get(Calendar.HOUR) == 0 ? 12 : endDate.get(Calendar.HOUR)) + ":" + String.format("%02d", (endDate.get(Calendar.MINUTE)))  + " " +
                    AmOrPmString(context, endDate.get(Calendar.AM_PM));


            // Scenario : Wednesday, Feb 17, 17:30 - 17:40 -- to -- Wednesday, Feb 17, 17:30 - 17:40
            if (dayStart.equals(dayEnd) && monthStart.equals(monthEnd) && dayShortStart.equals(dayShortEnd)) {
                // In this case, if the time start is equal to end,
                // then we'll skip that and just show the end date and time
                if (timeStart.equals(timeEnd)) {
                    // Same day is decided by comparing the rendered day, month and weekday
                    // strings. When the two times also match, the time is shown once.
                    strFinal = dayShortStart + ", " + monthStart + " " + dayStart + ", " + timeStart;
                } else {
                    strFinal = dayShortStart + ", " + monthStart + " " + dayStart + ", " + timeStart + " - " + timeEnd;
                }
            } else {
                // Different days show only a date range, with no times.
                strFinal = dayShortStart + ", " + monthStart + " " + dayStart + " - " + dayShortEnd + ", " + monthEnd + " " + dayEnd;
            }
        }

        return strFinal;
    }

    static public String dateStringCompleteDate(Context context, int unixTimeInSec) {
        return dateStringCompleteDate(context, unixTimeInSec, getVenueTimezone(context));
    }

    static public String dateStringCompleteDate(Context context, int unixTimeInSec, TimeZone timezone) {
        Calendar c = getCalendarInstance(timezone);
        c.setTimeInMillis((long) unixTimeInSec * 1000);
        // Produces a year-month-day date and a 24-hour time without seconds, both read in the
        // given timezone.
        String dateStr = String.format ("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) ;
        String timeStr = String.format ("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        return dateStr + " " + timeStr;
    }

    static public String getCurrentLocalDateString() {
        // current system time and date settings
        Calendar c = Calendar.getInstance();
        // Unlike the venue-based helpers, this uses the device's default timezone and includes
        // seconds.
        String dateStr = String.format ("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) ;
        String timeStr = String.format ("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return dateStr + " " + timeStr;
    }

    static public int endDayForMonth(int calendarMonth, int calendarYear) {
        // calendarMonth is the 0-based Calendar month; any value outside 0 to 11 returns 0.
        switch (calendarMonth) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 1:
                // February gets 29 days whenever the year is divisible by 4.
                return (calendarYear % 4 == 0) ? 29 : 28;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
        }

        return 0;
    }

    public static String getTimeDifference(Context context, long _timeStamp) {
        String timeDifference;
        // The Calendar's time zone does not change getTimeInMillis, so this is the current epoch
        // milliseconds.
        long currenttime = AppUtil.getCalendarInstance(context).getTimeInMillis();
        long beforetime = _timeStamp * 1000;
        long d = currenttime - beforetime;
        int diffInMin = (int) TimeUnit.MILLISECONDS.toMinutes(d);
        int diffInHour = (int) TimeUnit.MILLISECONDS.toHours(d);
        int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(d);
        // Each unit comes from truncating the one below: weeks are days / 7, months are weeks / 4
        // (28 days) and years are months / 12 (336 days).
        int diffInWeek = diffInDays / 7;
        int diffInMonth = diffInWeek / 4;
        int diffInYear = diffInMonth / 12;
        // Branches run from the smallest unit up, and each takes the first unit that is nonzero.
        // 90 minutes gives "1 hour ago", 10 days gives "1 week ago" and 30 days gives "1 month
        // ago". A timestamp more than an hour in the future matches none of them and returns "".
        if (diffInHour == 0) {
            if (diffInMin == 0) {
                timeDifference = "Just now";
            } else if (diffInMin <= 1) {
                timeDifference = diffInMin + " min ago";
            } else {
                timeDifference = diffInMin + " mins ago";
            }
        } else if (diffInHour > 0 && diffInDays == 0) {
            if (diffInHour <= 1) {
                timeDifference = diffInHour + " hour ago";
            } else {
                timeDifference = diffInHour + " hours ago";
            }
        } else if (diffInDays > 0 && diffInWeek == 0) {
            // Exactly one day back is labelled "Yesterday" instead of a count.
            if (diffInDays == 1) {
                timeDifference = "Yesterday";
            } else if (diffInDays <= 1) {
                timeDifference = diffInDays + " day ago";
            } else {
                timeDifference = diffInDays + " days ago";
            }
        } else if (diffInWeek > 0 && diffInMonth == 0) {
            if (diffInWeek <= 1) {
                timeDifference = diffInWeek + " week ago";
            } else {
                timeDifference = diffInWeek + " weeks ago";
            }
        } else if (diffInMonth > 0 && diffInYear == 0) {
            if (diffInMonth <= 1) {
                timeDifference = diffInMonth + " month ago";
            } else {
                timeDifference = diffInMonth + " months ago";
            }
        } else if (diffInYear > 0) {
            if (diffInYear <= 1) {
                timeDifference = diffInYear + " year ago";
            } else {
                timeDifference = diffInYear + " years ago";
            }
        } else {
            timeDifference = "";
        }
        return timeDifference;
    }

    /**
     * Recolors the first EditText child, which shows the selected value, and the private
     * mSelectorWheelPaint used for the other wheel values, then invalidates so both redraw.
     * Returns true on success and false if no EditText child exists or reflection fails.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // getDeclaredField looks only at the runtime class itself, so for a
                    // NumberPicker subclass the field is not found; the exception is logged and
                    // the loop moves on.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;

                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    Timber.e(e);
                }
            }
        }
        return false;
    }

    public static void setDividerColor(NumberPicker picker, ColorDrawable color) {
        // Uses NumberPicker.class directly, so subclasses still expose the field; the private
        // mSelectionDivider drawable is replaced by the given ColorDrawable.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, color);
                } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                // Stops after the first matching field. If the field does not exist, nothing
                // changes and nothing is logged.
                break;
            }

        }
    }

    public static Rect measureText(String text, Typeface typeface, int textSize)
    {
        Paint p = new Paint();
        Rect bounds = new Rect();
        p.setTypeface(typeface);
        p.setTextSize(textSize);
        // textSize is in pixels. The bounds are measured from the baseline origin, so top is
        // usually negative and height() gives the tight glyph height.
        p.getTextBounds(text, 0, text.length(), bounds);

        return bounds;
    }

    private static final boolean debugLog;
    static {
        // Fixed once at class load from a test on a constant string; with the literal shown, the
        // test yields false, so debug prints nothing.
        debugLog = !"https://workspace.example/api/".contains("workspace.example");
    }

    static public void debug(String tag) {
        if (debugLog) {
            System.out.println(tag);
        }
    }

    public static boolean validateEmailStringPattern(String targetEmailString) {
        // Null or empty input is rejected before the platform email pattern must match the whole
        // string.
        return !TextUtils.isEmpty(targetEmailString) && Patterns.EMAIL_ADDRESS.matcher(targetEmailString).matches();
    }

    public static boolean validatePhoneStringPattern(String targetPhoneString) {
        // Same shape as the email check, using the platform phone pattern.
        return !TextUtils.isEmpty(targetPhoneString) && Patterns.PHONE.matcher(targetPhoneString).matches();
    }

    /**
     * Pattern with a literal T, a 24-hour time and an RFC 822 offset such as +0000; the device
     * default locale applies.
     */
    public static final DateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    public static int getMaterialDialogSize(Context context) {
        // Five 56 dp steps, narrowed by one step below the screen width when too wide. At 480 dpi
        // that is 840 px; a 720 px screen gets 720 - 168 = 552 px.
        int suggestSize = dpToPixel(56) * 5;
        if (suggestSize >= getScreenWidth(context)) {
            suggestSize = getScreenWidth(context) - dpToPixel(56);
        }
        return suggestSize;
    }

    static public int getScreenWidth(Context c) {
        int screenWidth = -1;
        try {
            DisplayMetrics screenMetrics = new DisplayMetrics();
            // An Activity gives its own window's display; another Context asks the window service,
            // and if that is unavailable the system resource metrics are used.
            if (c instanceof Activity) {
                ((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
            } else {
                WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(screenMetrics);
                } else {
                    screenMetrics = Resources.getSystem().getDisplayMetrics();
                }
            }
            // Any exception along the way leaves the -1 result, so callers must handle -1.
            screenWidth = screenMetrics.widthPixels;
        } catch (Exception e) { }

        return screenWidth;
    }

    static public int getScreenHeight(Context c) {
        // Same lookup order as getScreenWidth, returning heightPixels, or -1 on any exception.
        int screenHeight = -1;
        try {
            DisplayMetrics screenMetrics = new DisplayMetrics();
            if (c instanceof Activity) {
                ((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
            } else {
                WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(screenMetrics);
                } else {
                    screenMetrics = Resources.getSystem().getDisplayMetrics();
                }
            }
            screenHeight = screenMetrics.heightPixels;
        } catch (Exception e) { }

        return screenHeight;
    }


    public static int getCardImageResource(PaymentMethod paymentMethod) {
        int cardImageRes = R.drawable.ic_generic_card;

        // A null method or a type not listed below keeps the generic card icon.
        if (paymentMethod != null) {
            if (paymentMethod.type == PaymentMethod.CardType.VISA) {
                cardImageRes = R.drawable.ic_visa;
            } else if (paymentMethod.type == PaymentMethod.CardType.MASTER) {
                cardImageRes = R.drawable.ic_mastercard;
            } else if (paymentMethod.type == PaymentMethod.CardType.AMEX) {
                cardImageRes = R.drawable.ic_amex;
            } else if (paymentMethod.type == PaymentMethod.CardType.DINERS) {
                cardImageRes = R.drawable.ic_diners_club;
            } else if (paymentMethod.type == PaymentMethod.CardType.DISCOVER) {
                cardImageRes = R.drawable.ic_discover;
            } else if (paymentMethod.type == PaymentMethod.CardType.JCB) {
                cardImageRes = R.drawable.ic_jcb;
            }
        }

        return cardImageRes;
    }

    // Maps a beacon's tx power (dBm) to its measured power; unknown values give 0
    public static int getMeasuredPower(int txPowerInDbm) {
        switch (txPowerInDbm) {
            case -30:
                return -91;
            case -20:
                return -81;
            case -16:
                return -76;
            case -12:
                return -74;

            case -8:
                return -68;
            case -4:
                return -66;
            case 0:
                return -62;
            case 4:
                return -60;
        }

        return 0;
    }

    public static void setTextViewDrawableColor(Context context, @Nullable TextView textView, int colorId) {
        if (textView != null) {
            // getCompoundDrawables returns the left, top, right and bottom slots; empty slots are
            // null and skipped.
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    // mutate gives this view its own drawable state, so the tint does not spread
                    // to other views that use the same drawable resource. SRC_IN keeps each
                    // drawable's shape and alpha and replaces its color with the resolved colorId.
                    drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context,
                            colorId), PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }


    /**
     * Split the url query to array in to array format.
     * <p>
     *
     * Example:
     * <p>
     * url = http://host.example/some/path?param1=value&param2=value
     */
    public static Map<String, String> splitQueryForString(String url) {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        // Only the text between the first and a second '?' is parsed; with no '?' the result is an
        // empty map.
        String[] query = url.split("\\?");
        if (query.length >= 2) {
            String[] pairs = query[1].split("&");
            for (String pair : pairs) {
                // A pair without '=' becomes a key with an empty value, so "a=1&b" gives a -> "1"
                // and b -> "".
                int idx = pair.indexOf("=");
                try {
                    // Keys and values are URL-decoded as UTF-8, so "+" becomes a space. A repeated
                    // key keeps its first position in the LinkedHashMap but takes the last value.
                    query_pairs.put(URLDecoder.decode(idx >= 0 ? pair.substring(0, idx) : pair, "UTF-8"), URLDecoder.decode(idx >= 0 ? pair.substring(idx + 1) : "", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Decoding failure stops the loop, and the pairs collected so far are still
                    // returned.
                    break;
                }
            }
        }
        return query_pairs;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A zero labelRes means the label was set as plain text, so the non-localized label is
        // used; otherwise the string resource is resolved in the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
}
