package com.zebra.printconnect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Sets the picture of the selected printer.
 */
public class PrinterImageHelper {

    public static void populatePrinterImageView(Context context, ImageView imageView) {
        // The context is null when the fragment calling this has already left its activity.
        if (context != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.printer_generic));
        }
    }
}
