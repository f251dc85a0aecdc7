// Printer SDK stand-in: loads an image file as a printer image.
package com.zebra.sdk.util.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;

public class ReflectionUtil {
    public static ZebraImageI invokeZebraImageFactory_getImage(String imageFile) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        if (bitmap == null) {
            throw new IOException("Cannot read the image " + imageFile);
        }
        return ZebraImageFactory.getImage(bitmap);
    }
}
