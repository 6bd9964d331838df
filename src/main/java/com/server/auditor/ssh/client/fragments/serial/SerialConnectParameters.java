/*
 * Fragment form for a USB serial connection. It lists attached USB devices and fills the line
 * settings from stored preferences. On connect it checks the input, stores it, asks for USB
 * permission when needed, and otherwise queues a terminal session for a host built from the
 * device. The device list and the spinner entries are filled together, so a spinner position is
 * also an index into the device list.
 */
package com.server.auditor.ssh.client.fragments.serial;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.ArrayList;
import java.util.List;

import contracts.ProxyEditorContract;

/**
 * Opens a terminal on a USB serial device with the line settings chosen here. The settings are kept as
 * the last used ones, which a device plugged in later starts with.
 */
public class SerialConnectParameters extends Fragment implements ProxyEditorContract {

    private Spinner deviceSpinner;
    private EditText baudRateInput;
    private EditText dataBitsInput;
    private EditText stopBitsInput;
    private Spinner paritySpinner;
    private Spinner flowControlSpinner;
    private final List<UsbDevice> devices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.serial_connect_parameters, container, false);
        deviceSpinner = view.findViewById(R.id.serial_device);
        baudRateInput = view.findViewById(R.id.serial_baud_rate);
        dataBitsInput = view.findViewById(R.id.serial_data_bits);
        stopBitsInput = view.findViewById(R.id.serial_stop_bits);
        paritySpinner = view.findViewById(R.id.serial_parity);
        flowControlSpinner = view.findViewById(R.id.serial_flow_control);

        // Uses the values stored by the last connect, or 9600 baud, 8 data bits, 1 stop bit and
        // the first parity and flow control entries when nothing was stored yet.
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        baudRateInput.setText(String.valueOf(preferences.getInt("serial_last_used_baud_rate", 9600)));
        dataBitsInput.setText(String.valueOf(preferences.getInt("serial_last_used_data_bits", 8)));
        stopBitsInput.setText(String.valueOf(preferences.getInt("serial_last_used_stop_bits", 1)));
        paritySpinner.setSelection(preferences.getInt("serial_last_used_parity", 0));
        flowControlSpinner.setSelection(preferences.getInt("serial_last_used_flow_control", 0));

        loadDevices();
        view.findViewById(R.id.serial_connect_button).setOnClickListener(v -> connect());
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.serial_connect_title;
    }

    private void loadDevices() {
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        // Cleared first so a repeated load does not duplicate devices. With no USB service, the
        // spinner gets an empty list.
        devices.clear();
        List<String> names = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                devices.add(device);
                String name = device.getProductName();
                // Devices without a product name are listed by their system device name instead.
                names.add(name != null ? name : device.getDeviceName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
    }

    private void connect() {
        // An empty spinner reports -1 (no selection), which fails this check and shows the
        // no-device message.
        int position = deviceSpinner.getSelectedItemPosition();
        if (position < 0 || position >= devices.size()) {
            Toast.makeText(requireContext(), R.string.serial_no_device, Toast.LENGTH_SHORT).show();
            return;
        }
        // All three fields are read before the check, so each invalid one gets its own error mark,
        // not just the first.
        Integer baudRate = readNumber(baudRateInput);
        Integer dataBits = readNumber(dataBitsInput);
        Integer stopBits = readNumber(stopBitsInput);
        if (baudRate == null || dataBits == null || stopBits == null) {
            return;
        }
        int parity = paritySpinner.getSelectedItemPosition();
        int flowControl = flowControlSpinner.getSelectedItemPosition();
        // Settings are stored before the permission check, so they are remembered even when this
        // click ends with a permission request.
        TermiusStorage.getInstance().getPreferences().edit()
                .putInt("serial_last_used_baud_rate", baudRate)
                .putInt("serial_last_used_data_bits", dataBits)
                .putInt("serial_last_used_stop_bits", stopBits)
                .putInt("serial_last_used_parity", parity)
                .putInt("serial_last_used_flow_control", flowControl)
                .apply();

        UsbDevice device = devices.get(position);
        // A valid position means loadDevices found devices, which it does only when this service
        // was available.
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(device)) {
            // The permission result is broadcast to this package only. The method then returns
            // without connecting, so a session starts on a later click once permission is held.
            Intent permissionIntent = new Intent("com.server.auditor.ssh.client.USB_PERMISSION");
            permissionIntent.setPackage(requireContext().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), 0, permissionIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            usbManager.requestPermission(device, pendingIntent);
            Toast.makeText(requireContext(), R.string.serial_permission_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        // SerialProperties takes parity before stop bits, unlike the order the fields are read in.
        SerialProperties serialProperties = new SerialProperties(device, baudRate, dataBits, parity, stopBits,
                flowControl);
        Host host = new Host(device.getManufacturerName(), serialProperties);
        // The session is queued rather than opened here, and this form leaves the back stack right
        // after.
        TerminalConnectionManager.enqueueStartTerminalSession(host);
        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns a positive int or null. Empty, non-numeric, zero and negative input all mark the
     * field with an error. Example: " 115200 " is trimmed to 115200, while "0" and "9k6" both
     * fail.
     */
    private Integer readNumber(EditText input) {
        try {
            int value = Integer.parseInt(input.getText().toString().trim());
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        input.setError(getString(R.string.serial_invalid_number));
        return null;
    }
}
