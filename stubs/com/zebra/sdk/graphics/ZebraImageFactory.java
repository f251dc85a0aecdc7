// Printer SDK stand-in: turns a Bitmap into a 1-bit image, black where the luminance is under 50%.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;

public class ZebraImageFactory {
    public static ZebraImageI getImage(Bitmap bmp) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final int bytesPerRow = (width + 7) / 8;
        final byte[] data = new byte[bytesPerRow * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int alpha = c >>> 24;
                int luminance = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
                // Transparent parts count as the white of the label.
                luminance = (luminance * alpha + 255 * (255 - alpha)) / 255;
                if (luminance < 128) {
                    data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return new ZebraImageI() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public byte[] getMonochromeData() {
                return data;
            }
        };
    }
}
