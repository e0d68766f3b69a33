// Stand-in for the Appsee SDK's ColorBarsEncoder: writes a colour-bar calibration image for the session, under its own file prefix.
package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

class ColorBarsEncoder {
    private static final String PREFIX = "bars_";
    private static final int[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
    private static ColorBarsEncoder instance;

    static synchronized ColorBarsEncoder getInstance() {
        if (instance == null) instance = new ColorBarsEncoder();
        return instance;
    }

    static boolean isPrefixed(String fileName) {
        return fileName.startsWith(PREFIX);
    }

    void start() throws Exception {
        int barWidth = 8;
        Bitmap bitmap = Bitmap.createBitmap(barWidth * BARS.length, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < BARS.length; i++) {
            paint.setColor(BARS[i]);
            canvas.drawRect(i * barWidth, 0, (i + 1) * barWidth, bitmap.getHeight(), paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        FileUtils.writeFile(PREFIX + CurrentSession.getInstance().getSessionId() + ".png", png.toByteArray());
    }

    private ColorBarsEncoder() {
    }
}
