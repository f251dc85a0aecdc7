/*
 * Prints an image file on a printer. onStartCommand forwards the intent to PrinterService as a
 * graphic-print action. intentSpecificPrint loads the file bytes and decodes them to a bitmap. It
 * then reads scale, rotation, margin and centering extras from the bundle, checks their ranges and
 * fills in defaults, some of them queried from the printer. Finally it sets the label length and
 * sends the rotated, scaled image. Each failure is turned into a ResponseData carrying an error
 * code instead of being thrown.
 */
package com.zebra.printconnect.print;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.IOException;
import java.util.UnknownFormatConversionException;

public class GraphicPrintService extends PrinterService implements PrintInterface 
{
    private static final String TAG = "GRAPHIC_PRINT_SERVICE";

    public GraphicPrintService() {
		super("GraphicPrintService");
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is retargeted to PrinterService before it is started and before it is passed
        // to the base onStartCommand.
        intent.setAction("com.zebra.printconnect.PrintService.GRAPHIC_PRINT");
        intent.setComponent(new ComponentName(getPackageName(), PrinterService.class.getName()));
        startService(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	public ResponseData intentSpecificPrint(PrinterService printService, Bundle bundle, Connection conn) throws ConnectionException
	{
		ResponseData responseData = null;
        Log.i(TAG, "intentSpecificPrint()");

		try {
				// Get the graphic file
			String graphicFile = bundle.getString("com.zebra.printconnect.PrintService.GRAPHIC_FILE_NAME");
			
			Log.i(TAG,"[" + PrinterService.getFullFilePath(printService, graphicFile) + "]");
			
			// Runs before the file is read, so it is sent even when loading the image later fails.
			enableZplMode(conn);
            byte[] imageFile = FileSetupHelper.getTemplateByteArray(printService, graphicFile);
            // A null byte array becomes an IOException, which is reported as GRAPHIC_READ_ERROR.
            if (null == imageFile)
            {
                Log.e(TAG, "Template byte array was null");
                throw new IOException(String.format(printService.getResources().getString(R.string.unknown_image_type), graphicFile));
            }

            Bitmap bmp = BitmapFactory.decodeByteArray(imageFile, 0, imageFile.length);

            // decodeByteArray returns null for data it cannot decode; that case is reported as
            // UNSUPPORTED_GRAPHIC_TYPE_ERROR.
            if (null == bmp)
            {
                Log.e(TAG, "Bitmap was null");
                throw new UnknownFormatConversionException(String.format(printService.getResources().getString(R.string.unknown_image_type), graphicFile));
            }

            // -1 marks a value that was not given in the intent
            int scaleWidth = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_SCALE_X", -1);
            // Bundle.getInt returns the default when the value is not an int, so a key that is
            // present but reads as -1 is an explicit -1 or a wrong type; both are rejected rather
            // than treated as missing.
            if ((-1 == scaleWidth) && (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_SCALE_X")))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_scale));
            }
            int scaleHeight = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_SCALE_Y", -1);
            if ((-1 == scaleHeight) && (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_SCALE_Y")))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_scale));
            }
            // A missing axis copies the other. Example: only X=50 gives 50,50, and neither given
            // gives 100,100.
            if ((-1 == scaleWidth) && (-1 == scaleHeight))
            {
                scaleWidth = 100;
                scaleHeight = 100;
            }
            else if ((-1 == scaleWidth) && (-1 != scaleHeight))
            {
                scaleWidth = scaleHeight;
            }
            else if ((-1 != scaleWidth) && (-1 == scaleHeight))
            {
                scaleHeight = scaleWidth;
            }

            // Both percentages must lie in 5..300 after the defaults are filled in.
            if ((5 > scaleWidth) || (300 < scaleWidth) || (5 > scaleHeight) || (300 < scaleHeight))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_scale));
            }

            String s ;

            // Only quarter turns are accepted; an absent key means no rotation.
            int rotation = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_ROTATION", -1);
            if (-1 == rotation)
            {
                if (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_ROTATION"))
                {
                    throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_rotation));
                }
                rotation = 0;
            }
            if((0 != rotation) && (90 != rotation) && (180 != rotation) && (270 != rotation))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_rotation));
            }

            int startX;
            // The top margin defaults to 0 and must lie in 0..1800 when given.
            int marginTop = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_TOP", -1);
            if (-1 == marginTop)
            {
                if (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_TOP"))
                {
                    throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
                }
                marginTop = 0;
            }
            else if ((0 > marginTop) || (1800 < marginTop))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
            }

            int marginBottom = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_BOTTOM", -1);
            if (-1 == marginBottom)
            {
                if (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_BOTTOM"))
                {
                    throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
                }
                // With no bottom margin given, it is ten times the printer's reported value for
                // this setting, or 120 if the reply is empty. Example: a reply of "8" gives 80. A
                // non-numeric reply throws NumberFormatException, which is caught as an
                // IllegalArgumentException.
                s = SGD.GET("device.printhead.resolution", conn);
                if (s.isEmpty())
                {
                    marginBottom = 120;
                }
                else
                {
                    marginBottom = (int) (10 * Float.parseFloat(s));
                }
            }
            else if ((0 > marginBottom) || (1800 < marginBottom))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
            }

            // The left margin accepts a wider range, 0..4800, than the top and bottom margins.
            int marginLeft = bundle.getInt("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_LEFT", -1);
            if (-1 == marginLeft)
            {
                if (true == bundle.containsKey("com.zebra.printconnect.PrintService.GRAPHIC_FILE_MARGIN_LEFT"))
                {
                    throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
                }
                marginLeft = 0;
            }
            else if ((0 > marginLeft) || (4800 < marginLeft))
            {
                throw new IllegalArgumentException(printService.getResources().getString(R.string.usage_intent_graphic_margin));
            }

            boolean center = bundle.getBoolean("com.zebra.printconnect.PrintService.GRAPHIC_FILE_CENTER", false);
            int dotWidth = 0;
            if (true == center)
            {
                // Queried only when centering is requested; an empty reply leaves dotWidth at 0,
                // which turns centering off below.
                s = SGD.GET("ezpl.print_width", conn);
                if (s.isEmpty())
                {
                    dotWidth = 0;
                }
                else
                {
                    dotWidth = Integer.parseInt(s);
                }
            }
            Matrix m = new Matrix();
            m.postRotate(rotation);
            // Rotation comes before scaling, so after a 90 or 270 turn scaleWidth acts on the
            // image's original height. Percentages become factors: 150 becomes 1.5.
            m.postScale(scaleWidth / 100.0f, scaleHeight / 100.0f);

            ZebraImageI zbi = ZebraImageFactory.getImage(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true));

            // Set the label length to the image height plus the top and bottom margins
            s = "\u001eXA" +
                    "\u001eLL" + (zbi.getHeight() + marginBottom + marginTop) +
                    "\u001eXZ";
            // The label length is the scaled image height plus both margins. Example: a 400-high
            // image with top 0 and bottom 120 gives 520.
            sendDataToPrinter(s.getBytes(), conn);

            // The image is centered in the space right of the left margin, and only when it is
            // narrower than the print width. Example: width 800, image 400, margin 100 gives 100 +
            // (800-100-400)/2 = 250.
            if ((0 != dotWidth) && (dotWidth > zbi.getWidth()))
            {
                startX = marginLeft;
                marginLeft += (dotWidth - startX - zbi.getWidth()) / 2;
            }
            Log.i(TAG,"[" + PrinterService.getFullFilePath(printService, graphicFile) + " at " + marginLeft + "," + marginTop + " scale = " + scaleWidth + "," + scaleHeight + " rotation = " + rotation + "]");
            // The image is sent at its already scaled size; the two -1 values are passed for width
            // and height.
            ZebraPrinterFactory.getInstance(conn).
            printImage(zbi, marginLeft, marginTop, -1, -1, false);

            // On success, the message info carries the file name that was printed.
            responseData = new ResponseData();
			responseData.setMsgInfo(graphicFile);
		} catch (UnknownFormatConversionException e) {
            responseData = new ResponseData(e, PrinterService.UNSUPPORTED_GRAPHIC_TYPE_ERROR);
            responseData.setMsgInfo(e.getMessage());
		} catch (IllegalArgumentException e) {
			responseData = new ResponseData(e, PrinterService.ILLEGAL_ARGUMENT_ERROR);
			responseData.setMsgInfo(e.getMessage());
		} catch (IOException e) {
			responseData = new ResponseData(e, PrinterService.GRAPHIC_READ_ERROR);
			responseData.setMsgInfo(e.getMessage());
		} catch (ZebraPrinterLanguageUnknownException e) {
			responseData = new ResponseData(e, PrinterService.GRAPHIC_READ_ERROR);
			responseData.setMsgInfo(e.getMessage());
		} catch (CloudStorageException e) {
			responseData = new ResponseData(e, PrinterService.CLOUD_ACCESS_ERROR);
			responseData.setMsgInfo(e.getMessage());
		} catch (Throwable t) {
			responseData = new ResponseData(new Exception(t), PrinterService.UNRECOVERABLE_ERROR);
			responseData.setMsgInfo(t.getMessage());
		}
		
		return responseData;
	}	

}
