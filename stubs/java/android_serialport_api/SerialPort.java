package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for android_serialport_api.SerialPort (the serial-port library of the POS terminals,
 * native code, not served by any registry). Opening a port and setting its baud rate is the native
 * library's work, and that library is not here. When the system property epump.serial.port names a
 * file, that file stands in for the terminal's serial line (its printer and card reader board):
 * the port opens, libAvailable becomes 1 (the serial printer), what the board sends is read as it
 * is appended to that file (a card swipe), and what the app writes (receipts, board commands) is
 * appended to a file of the same name with ".out" added. Without the property the constructor
 * fails as opening does when the device cannot be opened, and App falls back to its other printers.
 */
public class SerialPort {

    /**
     * Whether the native serial library is loaded (0: no). App uses it as the printer mode.
     */
    public static int libAvailable = 0;

    private InputStream input;
    private OutputStream output;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String line = System.getProperty("epump.serial.port");
        if (line == null)
            throw new IOException("Cannot open " + device + ": native serial library not available");
        output = new FileOutputStream(line + ".out", true);
        input = new InputStream() {
            long position = 0;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            // Waits until more has been appended, then returns what is there.
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (true) {
                    try (RandomAccessFile file = new RandomAccessFile(line, "r")) {
                        if (file.length() > position) {
                            file.seek(position);
                            int size = file.read(b, off, (int) Math.min(len, file.length() - position));
                            position += size;
                            return size;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        };
        libAvailable = 1;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
    }
}
