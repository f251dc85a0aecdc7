/*
 * Shows a modal dialog describing the currently selected printer and closes it on its own after a
 * fixed delay. onCreateDialog fills the dialog's views from SelectedPrinterManager and
 * PrinterImageHelper, then schedules a delayed dismissal on a Handler. onDismiss cancels that
 * pending dismissal and passes the dismiss event on to the host activity when it listens for one.
 * onDismiss relies on the handler and runnable fields that onCreateDialog sets, so it expects
 * onCreateDialog to have run first.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class PrinterConnectedDialog extends DialogFragment
{
   /**
    * Delay before the dialog closes itself; postDelayed reads it as milliseconds, so the dialog
    * stays up for 5 seconds.
    */
   public static final int PRINTER_DIALOG_TIMEOUT = 5000; // milliseconds
   private Handler handler;
   private Runnable runnable;
   
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // Use the Builder class for convenient dialog construction
      View printerView = View.inflate(this.getActivity(), R.layout.printer_connected_dialog_fragment, null);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
      builder.setIcon(R.drawable.icon_check)
             .setTitle(R.string.printer_connected)
             .setView(printerView);
      TextView modelName = (TextView)printerView.findViewById(R.id.connectedDialogPrinterModelName);
      modelName.setText(this.getString(R.string.zebraText)+SelectedPrinterManager.getModelName());
      TextView friendlyName = (TextView)printerView.findViewById(R.id.connectedDialogFriendlyName);
      friendlyName.setText(SelectedPrinterManager.getFriendlyName());
      TextView connectionType = (TextView)printerView.findViewById(R.id.connectedDialogConnectionType);
      // The connection type text is upper-cased with a fixed US locale, so the result does not
      // vary with the device's language settings.
      connectionType.setText(SelectedPrinterManager.getPrinterType(SelectedPrinterManager.getSelectedPrinter(this.getActivity().getApplicationContext())).toUpperCase(Locale.US));
      TextView macAddress = (TextView)printerView.findViewById(R.id.connectedDialogMacAddress);
      macAddress.setText(SelectedPrinterManager.getMacAddress());
      ImageView printerImage = (ImageView)printerView.findViewById(R.id.connectedDialogPrinterImage);
      PrinterImageHelper.populatePrinterImageView(getActivity(), printerImage);
      
      // Create the AlertDialog object and return it
      final AlertDialog alertDialog = builder.create();
      // Back presses and outside taps cannot close it; only the timer or an explicit dismiss can.
      // Set on the fragment, which applies its own flag to the dialog once it is shown.
      setCancelable(false);
      alertDialog.show();
      // Dismiss the dialog automatically after the timeout
      handler = new Handler();
      runnable = new Runnable()
      {
         @Override
         public void run()
         {
            // The dialog may already have been closed by an explicit dismiss, so it is only
            // dismissed here if it is still showing.
            if(alertDialog.isShowing())
            {
               alertDialog.dismiss();
            }
         }
      };
      handler.postDelayed(runnable, PRINTER_DIALOG_TIMEOUT);
      
      return alertDialog;
   }
   
   @Override
   public void onDismiss(DialogInterface dialog)
   {
      super.onDismiss(dialog);
      // Removes the pending timeout so the delayed runnable does not run after the dialog has
      // already closed.
      handler.removeCallbacks(runnable);
      
      final Activity activity = getActivity();
      // The host activity gets the dismiss event only if it implements
      // DialogInterface.OnDismissListener; any other activity is not told.
      if(activity instanceof DialogInterface.OnDismissListener)
      {
         ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
      }
   }
}
