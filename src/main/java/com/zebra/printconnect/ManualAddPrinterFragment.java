/*
 * Lets the user type a network printer address and keeps the select button enabled only while the
 * field holds text. Pressing Enter or D-pad center on the field acts like tapping select, and
 * cancel finishes the host activity. Selecting strips leading zeros from the typed text, wraps it
 * as a network printer on port 9100, and hands it to a SelectedPrinterTask created on a new
 * thread.
 */
package com.zebra.printconnect;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

public class ManualAddPrinterFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.add_printer_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final EditText printerNameTextView = (EditText) view.findViewById(R.id.printerNameInput);
        final Button selectButton = (Button) view.findViewById(R.id.addPrinterSelect);

        printerNameTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The field is read again rather than using s; empty text disables select, so
                // neither a tap nor a key can submit an empty address.
                String text = printerNameTextView.getText().toString();
                if (text.isEmpty()) {
                    selectButton.setEnabled(false);
                } else {
                    selectButton.setEnabled(true);
                }

            }

        });

        printerNameTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter or D-pad center is handled and consumed; key-down and
                // other keys return false, so the field still processes them normally.
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Checking isEnabled puts the key path under the same empty-text rule as a
                    // tap.
                    if (selectButton.isEnabled()) {
                        selectButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.addPrinterCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reading the address and building the task run on a new thread, outside the click
                // handler.
                new Thread(new Runnable() {
                    public void run() {
                        // Strip unnecessary leading zeros
                        String ipAddress = printerNameTextView.getText().toString().replaceAll("\\b0+\\B", "");
                        DiscoveredPrinter selectedPrinter = new DiscoveredPrinterNetwork(ipAddress, 9100);
                        SelectedPrinterTask printerTask = new SelectedPrinterTask(getActivity(), 1, selectedPrinter);
                        printerTask.execute();
                    }
                }).start();
            }

        });

    }

}
