/*
 * Builds avatar graphics for the UI: square bitmaps with centered text, overlapping rows of
 * circular participant avatars that end in a "+N" bubble when space runs out, a circle-and-label
 * layout for desk bookings, and a bitmap snapshot of a view. Both row builders draw an initials
 * bitmap through getBitmapFromInitial when a person's image path names the default blue avatar.
 * For any other path they call AppUtil.loadImage with that avatar as the placeholder. No state is
 * kept between calls, and each method builds new views or bitmaps from its arguments.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.CircleView;

public class InitialAvatarImage {
    /**
     * Fills a diameterInPx square with the background color and draws the text centered on it.
     * textSize is scaled by AppUtil.spToPixel, and both colors are resource ids resolved through
     * the context.
     */
    public static Bitmap getBitmapFromInitial(Context context, String text, int diameterInPx, int textSize,
                                              int textColorResource, int backgroundColorResource) {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtil.spToPixel(textSize));
        textPaint.setColor(ContextCompat.getColor(context, textColorResource));
        Bitmap b = Bitmap.createBitmap(diameterInPx, diameterInPx, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(ContextCompat.getColor(context, backgroundColorResource));
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs are centered vertically. For example, with diameter 40, ascent -14 and
        // descent 4, the baseline is 20 - (-10)/2 = 25.
        c.drawText(text, diameterInPx / 2,
                diameterInPx / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        return b;
    }

    /**
     * Places participants left to right, each diameter wide and each shifted by diameter minus
     * offset, so neighbours overlap by offset. layoutWidth is compared directly with these pixel
     * positions. A layoutWidth of 0 means no width is known, and the row is then capped at three
     * avatars plus the bubble, or four avatars when exactly four are given.
     */
    public static RelativeLayout getUserAvatarListLayout(Context context,
                                                         BookingInfo bookingInfo,
                                                         float layoutWidth,
                                                         float avatarDiameterInDp,
                                                         float avatarOffset,
                                                         float avatarBorderSize) {
        RelativeLayout userListLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams invViewLP;
        int x = 0;
        int y = 0;

        int diameter = AppUtil.dpToPixel(avatarDiameterInDp);
        int offset = AppUtil.dpToPixel(avatarOffset);
        int borderSize = AppUtil.dpToPixel(avatarBorderSize);

        for (int i = 0; i < bookingInfo.participants.size(); i++) {
            invViewLP = new RelativeLayout.LayoutParams(diameter, diameter);
            User member = bookingInfo.participants.get(i);

            CircleImageView thumb = new CircleImageView(context);
            thumb.setBorderWidth(borderSize);
            thumb.setBorderColor(ContextCompat.getColor(context.getApplicationContext(),
                    R.color.white));

            // Out of room: show a "+N" bubble for the remaining participants and stop
            if (((layoutWidth > 0 && x + diameter - offset + diameter > layoutWidth)
                    || (layoutWidth == 0 && i >= 3))
                    && i < bookingInfo.participants.size() - 1) {
                // The test asks whether the next avatar would still fit. With diameter 40, offset
                // 10 and layoutWidth 150, i=3 sits at x=90, and 90+30+40=160 is more than 150, so
                // with six participants this slot shows "+3": itself and the two after it. The
                // last participant never becomes a bubble, because it needs no more room than its
                // own slot.
                thumb.setImageBitmap(getBitmapFromInitial(context, "+" + (bookingInfo.participants.size() - i), diameter, 14, R.color.white, R.color.black_secondary_solid));
                // Setting i to the size ends the loop after this pass, so the bubble is still
                // positioned and added below.
                i = bookingInfo.participants.size();
            } else {
                // An image path naming the default blue avatar means there is no real photo, so
                // initials are drawn instead. The literal string "null" counts as missing.
                if (member.imagePath.contains("sd_avatar_blue.png"))
                {
                    String initials = "";
                    if (member.firstname != null && !member.firstname.equals("null") && !member.firstname.equals(""))
                        initials += member.firstname.charAt(0);

                    if (member.lastname != null && !member.lastname.equals("null") && !member.lastname.equals(""))
                        initials += member.lastname.charAt(0);

                    // Email supplies a letter only when neither name gave one. If all three are
                    // missing, the bitmap shows only its background.
                    if (initials.length() == 0 && member.email != null && !member.email.equals("null") && !member.email.equals(""))
                        initials += member.email.charAt(0);

                    initials = initials.toUpperCase();
                    thumb.setImageBitmap(getBitmapFromInitial(context, initials, diameter, 14, R.color.white, R.color.black_secondary_solid));
                }
                else {
                    // Any other path is loaded by AppUtil.loadImage, with the default avatar
                    // drawable as the placeholder resource.
                    AppUtil.loadImage(context, thumb, member.imagePath, R.drawable.sd_avatar_blue, null);
                }
                // Every avatar except the last gets the crescent shape, because the next child is
                // added later and draws over its right edge.
                if (i < bookingInfo.participants.size() - 1) {
                    thumb.setCrescentShape();
                }
            }

            invViewLP.setMargins(x, y, 0, 0);
            thumb.setLayoutParams(invViewLP);
            userListLayout.addView(thumb);
            x += diameter - offset;
        }

        return userListLayout;
    }

    /**
     * Same row layout and overflow rule as the BookingInfo version. Here the Member's name,
     * surname, email and image URL are read through its getters instead of fields.
     */
    public static RelativeLayout getUserAvatarListLayout(Context context,
                                                         List<Member> memberList,
                                                         float layoutWidth,
                                                         float avatarDiameterInDp,
                                                         float avatarOffset,
                                                         float avatarBorderSize) {
        RelativeLayout userListLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams invViewLP;
        int x = 0;
        int y = 0;

        int diameter = AppUtil.dpToPixel(avatarDiameterInDp);
        int offset = AppUtil.dpToPixel(avatarOffset);
        int borderSize = AppUtil.dpToPixel(avatarBorderSize);

        for (int i = 0; i < memberList.size(); i++) {
            invViewLP = new RelativeLayout.LayoutParams(diameter, diameter);
            Member member = memberList.get(i);

            CircleImageView thumb = new CircleImageView(context);
            thumb.setBorderWidth(borderSize);
            thumb.setBorderColor(ContextCompat.getColor(context.getApplicationContext(),
                    R.color.white));

            // Out of room: show a "+N" bubble for the remaining members and stop
            if (((layoutWidth > 0 && x + diameter - offset + diameter > layoutWidth)
                    || (layoutWidth == 0 && i >= 3))
                    && i < memberList.size() - 1) {
                thumb.setImageBitmap(getBitmapFromInitial(context, "+" + (memberList.size() - i), diameter, 14, R.color.white, R.color.black_secondary_solid));
                i = memberList.size();
            } else {
                if (member.getImageUrl().contains("sd_avatar_blue.png"))
                {
                    String initials = "";
                    if (member.getName() != null && !member.getName().equals("null") && !member.getName().equals(""))
                        initials += member.getName().charAt(0);

                    if (member.getSurname() != null && !member.getSurname().equals("null") && !member.getSurname().equals(""))
                        initials += member.getSurname().charAt(0);

                    if (initials.length() == 0 && member.getEmail() != null && !member.getEmail().equals("null") && !member.getEmail().equals(""))
                        initials += member.getEmail().charAt(0);

                    initials = initials.toUpperCase();
                    thumb.setImageBitmap(getBitmapFromInitial(context, initials, diameter, 14, R.color.white, R.color.black_secondary_solid));
                }
                else {
                    AppUtil.loadImage(context, thumb, member.getImageUrl(), R.drawable.sd_avatar_blue, null);
                }
                if (i < memberList.size() - 1) {
                    thumb.setCrescentShape();
                }
            }

            invViewLP.setMargins(x, y, 0, 0);
            thumb.setLayoutParams(invViewLP);
            userListLayout.addView(thumb);
            x += diameter - offset;
        }

        return userListLayout;
    }

    /**
     * Stacks a centered label over a CircleView. Neither child has layout rules, so both share the
     * top-left corner, and the label, added second, draws on top. diameter sizes only the label,
     * in pixels.
     */
    public static RelativeLayout getLayoutForDeskBooking(Context context, String text, int diameter, int borderSize,
                                                         int textSize, int backgroundColorResource,
                                                         int borderColor, int textColorResource,
                                                         boolean greyOut) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, backgroundColorResource));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // greyOut keeps the paint's color but adds a shader that repeats the booked pattern
        // drawable in both directions. Once a shader is set, it supplies the fill pixels instead
        // of the plain color.
        if (greyOut) {
            Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), R.drawable.ass_bg_booked);
            BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
        }

        Paint borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context, borderColor));
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        CircleView cv = new CircleView(context, paint, borderPaint, borderSize);

        TextView textView = new TextView(context);
        // TextView.setTextSize(float) already treats the value as sp, so textSize is not converted
        // here, unlike in getBitmapFromInitial.
        textView.setTextSize(textSize);
        textView.setTextColor(ContextCompat.getColor(context, textColorResource));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setWidth(diameter);
        textView.setHeight(diameter);

        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(cv);
        layout.addView(textView);
        return layout;
    }

    /**
     * UNSPECIFIED specs let the view measure to its content, and layout then places it at 0,0 at
     * that measured size before it is captured.
     */
    public static Bitmap getScreenViewBitmap(Context context, View v, int backgroundColor) {
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The background is set before the cache is built so it appears in the capture. Both the
        // background and the new layout stay on the view afterwards.
        v.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }
}
