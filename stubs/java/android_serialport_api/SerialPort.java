package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Stand-in for android_serialport_api.SerialPort (the serial-port library of the POS terminals,
 * native code, not served by any registry). On a terminal the vendor's build of this library loads
 * and sets libAvailable to its printer mode (1 serial printer, 2 DorvoVan, 3 Sunmi), which App
 * takes as the printer to use. Here no library loads (libAvailable 0) and no port opens, so App
 * falls back to its other printers; a host that wants a terminal's printer present sets
 * libAvailable before the app opens the port. The port is then in memory: what is written to it
 * is kept in PAPER, and what the card reader board sends (a swipe's tracks) is what is put in
 * BOARD, read in order as it comes.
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

    /**
     * What the card reader board sends on the line, in order; a port reads on from where it began.
     */
    public static final ByteArrayOutputStream BOARD = new ByteArrayOutputStream();

    private final int start = BOARD.size();

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (libAvailable == 0)
            throw new IOException("Cannot open " + device + ": native serial library not available");
    }

    public InputStream getInputStream() {
        return new InputStream() {
            int position = start;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int available() {
                return BOARD.size() - position;
            }

            // Waits until the board has sent more, then returns what has come.
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (BOARD.size() <= position) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                byte[] sent = BOARD.toByteArray();
                int size = Math.min(len, sent.length - position);
                System.arraycopy(sent, position, b, off, size);
                position += size;
                return size;
            }
        };
    }

    public OutputStream getOutputStream() {
        return PAPER;
    }

    public void close() {
    }
}
