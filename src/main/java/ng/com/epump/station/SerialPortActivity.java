package ng.com.epump.station;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the screens that print on, or read from, the device's serial port. It opens the port
 * through App, keeps its streams, and hands every read to onDataReceived on a background thread.
 * When the port can't be opened, App has already switched to another printer, so both streams
 * stay null and nothing is read.
 */
public abstract class SerialPortActivity extends AppCompatActivity {
    protected App mApplication;
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;
    private ReadThread mReadThread;

    private class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    // A port's read can't be interrupted, so it is only read once bytes wait: a
                    // stopped reader then takes nothing that the next screen's should get.
                    if (mInputStream.available() == 0) {
                        Thread.sleep(50);
                        continue;
                    }
                    int size = mInputStream.read(buffer);
                    // -1 is the end of the stream, so the port has been closed.
                    if (size < 0) return;
                    // Only the bytes read are passed on, so a one-byte read arrives as a
                    // one-byte buffer.
                    if (size > 0) onDataReceived(Arrays.copyOf(buffer, size), size, 0);
                } catch (IOException | InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (App) getApplication();
        SerialPort serialPort = null;
        try {
            // App keeps one port for all screens and returns null when it can't be opened.
            serialPort = mApplication.getSerialPort();
        } catch (IOException e) {
        }
        // The Obtatec terminal's device service, when there is one, takes over the printer once bound.
        mApplication.bindService();

        if (serialPort != null) {
            mOutputStream = serialPort.getOutputStream();
            mInputStream = serialPort.getInputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        }
    }

    /**
     * Called on the read thread with the bytes of one read, their count, and their offset in
     * buffer (always 0).
     */
    protected abstract void onDataReceived(byte[] buffer, int size, int offset);

    @Override
    protected void onDestroy() {
        // The port stays open, since App shares it with the next screen; only this screen's
        // reader stops.
        if (mReadThread != null) mReadThread.interrupt();
        super.onDestroy();
    }
}
