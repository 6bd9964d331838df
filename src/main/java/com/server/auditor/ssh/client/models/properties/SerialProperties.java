/*
 * Holds a USB device and five line settings as final values: baud rate, data bits, parity, stop
 * bits and flow control. They travel through a Parcel, device first and then the integers in a
 * fixed order.
 */
package com.server.auditor.ssh.client.models.properties;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A USB serial port and its line settings.
 */
public class SerialProperties extends ConnectionProperties {
    public static final Parcelable.Creator<SerialProperties> CREATOR = new Parcelable.Creator<SerialProperties>() {
        @Override
        public SerialProperties createFromParcel(Parcel in) {
            // Java evaluates arguments left to right. So the five readInt calls take baud rate,
            // data bits, parity, stop bits and flow control in the order writeToParcel wrote them.
            return new SerialProperties(in.readParcelable(UsbDevice.class.getClassLoader()),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public SerialProperties[] newArray(int size) {
            return new SerialProperties[size];
        }
    };

    private final UsbDevice usbDevice;
    private final int baudRate;
    private final int dataBits;
    private final int parity;
    private final int stopBits;
    private final int flowControl;

    public SerialProperties(UsbDevice usbDevice, int baudRate, int dataBits, int parity, int stopBits, int flowControl) {
        this.usbDevice = usbDevice;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The device is written as a nested parcelable before the integers, matching the read in
        // CREATOR.
        dest.writeParcelable(usbDevice, flags);
        dest.writeInt(baudRate);
        dest.writeInt(dataBits);
        dest.writeInt(parity);
        dest.writeInt(stopBits);
        dest.writeInt(flowControl);
    }
}
