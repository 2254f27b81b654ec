package android_serialport_api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android_serialport_api.SerialPort (the serial-port library of the POS terminals,
 * native code, not served by any registry). On a terminal the vendor's build of this library loads
 * and sets libAvailable to its printer mode (1 serial printer, 2 DorvoVan, 3 Sunmi), which App
 * takes as the printer to use. Here no library loads (libAvailable 0) and no port opens, so App
 * falls back to its other printers; a host that wants a terminal's printer present sets
 * libAvailable before the app opens the port. The port is then in memory: what is written to it
 * is kept in PAPER, and it has nothing to read.
 */
public class SerialPort {

    /**
     * The printer mode of the loaded library; 0: no library.
     */
    public static int libAvailable = 0;

    /**
     * Everything written to an open port, as the serial printer would put it on paper.
     */
    public static final ByteArrayOutputStream PAPER = new ByteArrayOutputStream();

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (libAvailable == 0)
            throw new IOException("Cannot open " + device + ": native serial library not available");
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public OutputStream getOutputStream() {
        return PAPER;
    }

    public void close() {
    }
}
