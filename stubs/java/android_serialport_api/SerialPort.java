package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android_serialport_api.SerialPort (the serial-port library of the POS terminals,
 * native code, not served by any registry). Opening a port and setting its baud rate is the native
 * library's work, and that library is not here, so no port can be opened: the constructor fails
 * as opening does when the device cannot be opened, and App falls back to its other printers.
 */
public class SerialPort {

    /**
     * Whether the native serial library is loaded (0: no). App uses it as the printer mode.
     */
    public static int libAvailable = 0;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        throw new IOException("Cannot open " + device + ": native serial library not available");
    }

    // No instance is ever made, so the members below are never reached.
    public InputStream getInputStream() {
        return null;
    }

    public OutputStream getOutputStream() {
        return null;
    }

    public void close() {
    }
}
