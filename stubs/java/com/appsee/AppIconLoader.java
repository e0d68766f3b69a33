// Stand-in for the Appsee SDK's AppIconLoader: the app's launcher icon as PNG bytes.
package com.appsee;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

final class AppIconLoader {
    static byte[] getAppIcon() {
        Application app = AppProvider.getApplication();
        Drawable icon = app.getPackageManager().getApplicationIcon(app.getApplicationInfo());
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        return png.toByteArray();
    }

    private AppIconLoader() {
    }
}
