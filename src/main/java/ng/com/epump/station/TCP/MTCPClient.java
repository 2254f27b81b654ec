/*
 * Asynchronous TCP client on AndroidAsync's shared AsyncServer. It connects once to a configured
 * host and port, writes text ending in a carriage return, and passes received data, connection,
 * error and disconnect events to four listener interfaces. run schedules a single delayed connect
 * on a Timer. The connect callback passes a process-wide flag in Constants, and
 * handleConnectCompleted then stores the socket and attaches data, close and end callbacks.
 * sendMessage writes only once that socket is stored, and stopClient closes it and drops the
 * message listener.
 */
package ng.com.epump.station.TCP;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import ng.com.epump.station.model.Constants;

/**
 * Implementing Runnable lets run be handed to a thread, but run only schedules work and returns at
 * once. The connect is started from the Timer thread, on a further new thread.
 */
public class MTCPClient implements Runnable {

    /**
     * Holds the last text given to sendMessage, with its terminator. The write-completion callback
     * reads this field when it logs, rather than a copy taken at send time.
     */
    private String mMessage;
    /**
     * Each client's own, so stopClient on a replaced client leaves the new one's listener.
     */
    private OnMessageReceived mMessageListener;
    /**
     * These three listeners are set once in the constructor. stopClient clears only the message
     * listener, so these remain in place after a stop.
     */
    private OnConnected mConnectedListener = null;
    private OnConnectError mConnectErrorListener = null;
    private OnDisconnected mDisconnectedListener = null;

    //Client parameters
    static String SERVER_IP = "192.168.4.1";
    /**
     * Both endpoint fields are static, so each constructor call replaces the host and port for
     * every instance. run reads them only when the delayed connect actually starts.
     */
    static int SERVER_PORT = 5555;

    public boolean socketClosed = true;

    private OutputStream mBufferOut = null;
    private InputStream ins = null;
    private String mServerMessage = "";
    /**
     * Created per instance in the constructor. It is cancelled and nulled after the first connect
     * completion or by stopClient, and a cancelled Timer cannot schedule again.
     */
    Timer _timer;
    Socket socket = null;
    boolean mRun = true;
    private Activity mContext;

    /**
     * Non-null only from a successful connect completion until stopClient.
     */
    private AsyncSocket mSocket;

    String msg = "";


    public MTCPClient(Activity activity, String ipAddress, int port, OnMessageReceived messageReceivedListener, OnConnected connectedListener, OnConnectError connectErrorListener, OnDisconnected disconnectedListener) {
        mMessageListener = messageReceivedListener;
        mConnectedListener = connectedListener;
        mDisconnectedListener = disconnectedListener;
        mConnectErrorListener = connectErrorListener;
        mContext = activity;

        SERVER_IP = ipAddress;
        SERVER_PORT = port;
        _timer = new Timer();

        // This is a static library setting, so it applies to the whole process from the first
        // client built onward.
        Util.SUPRESS_DEBUG_EXCEPTIONS = true;
    }

    /**
     * Sends the message entered by client to the server.
     *
     * @param message text entered by client.
     */
    public void sendMessage(String message) {
        // Before a connect succeeds, or after stopClient, the message is dropped without any
        // callback.
        if (mSocket != null) {

            // The carriage return is the terminator, so "PING" goes out as five bytes, P I N G
            // then \r, when the default charset encodes ASCII one byte per character.
            mMessage = message + "\r";

            // writeAll calls back once the bytes are all written or the write fails. The
            // callback's work is moved to the main looper before any listener is touched.
            Util.writeAll(mSocket, mMessage.getBytes(), new CompletedCallback() {
                @Override
                public void onCompleted(final Exception ex) {
                    // A zero delay still defers the work to a later turn of the main loop instead
                    // of running it inline.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A failed write reports the error and tears the whole client down,
                            // including its message listener.
                            if (ex != null) {
                                mConnectErrorListener.connectionError(ex.getMessage());
                                stopClient();
                            }

                            System.out.println("[Client] Successfully sent: " + mMessage);
                        }
                    }, 0);
                }
            });
        }
    }


    @Override
    public void run() {
        try {
            // An empty IP reports an error instead of connecting. A null IP throws here and is
            // reported by the catch below.
            if (!SERVER_IP.isEmpty()) {
                // The first run comes after 1000 ms. The 3000 ms period never repeats, because the
                // task cancels itself after that run.
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // AsyncServer.getDefault() is the shared event loop, and it later invokes
                        // onConnectCompleted with either an exception or a socket.
                        new Thread(() -> AsyncServer.getDefault().connectSocket(
                                new InetSocketAddress(SERVER_IP, SERVER_PORT), new ConnectCallback() {
                                    @Override
                                    public void onConnectCompleted(final Exception ex, final AsyncSocket socket) {

                                        // Process-wide guard: only the first completion since the
                                        // last reset is handled, failures included. It is set
                                        // before handling so a second callback cannot get in. A
                                        // failed attempt clears it again; otherwise only
                                        // stopClient clears it, and only when a socket is held.
                                        if (!Constants.asyncConnectionSuccess) {
                                            Constants.asyncConnectionSuccess = true;
                                            handleConnectCompleted(ex, socket);
                                        }

                                        // The timer is discarded whatever the outcome. Calling run
                                        // again on this instance therefore fails at schedule and
                                        // is reported through the catch, instead of reconnecting.
                                        if (_timer != null) {
                                            _timer.cancel();
                                            _timer.purge();
                                            _timer = null;
                                        }
                                    }
                                })).start();

                        // TimerTask.cancel stops later runs of this periodic task, leaving one
                        // connect attempt per schedule.
                        cancel();
                    }
                }, 1000, 3000);
            } else {
                // This call runs directly on the thread that ran run. It is not posted to the main
                // looper like the listener calls made from socket callbacks.
                mConnectErrorListener.connectionError("Invalid connection parameters");
            }
        } catch (Exception e) {
            // This also catches scheduling failures, for example when stopClient has already
            // released the timer. The exception's message is passed to the listener.
            mConnectErrorListener.connectionError(e.getMessage());
        }
    }

    /**
     * Closes and ends the socket, drops its listener and marks the client closed.
     * Cancelling the timer also stops a first attempt that has not fired yet.
     */
    public void stopClient() {
        try {
            if (mSocket != null) {
                Constants.asyncConnectionSuccess = false;
                mSocket.close();
                mSocket.end();
                mSocket = null;
            }
        } catch (Exception e) {
            // An exception from close or end is printed and ignored, and the field resets below
            // still run.
            e.printStackTrace();
        }

        mMessageListener = null;
        ins = null;
        mBufferOut = null;
        mServerMessage = null;
        socketClosed = true;
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    /**
     * On success, stores the socket and reports connected; on failure, clears the connect guard
     * and reports the error.
     * Data and close callbacks are attached whenever a socket object exists.
     */
    final void handleConnectCompleted(final Exception ex, final AsyncSocket socket) {
        if (ex != null) {
            Constants.asyncConnectionSuccess = false;
        } else {
            // The socket is stored before the main-thread post, so sendMessage can already write
            // by the time connected() runs.
            mSocket = socket;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ex != null) {
                    mConnectErrorListener.connectionError(ex.getMessage());
                } else {
                    mConnectedListener.connected();
                }
            }
        });

        if (socket != null) {
            socket.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    // Each chunk is decoded on its own with the platform default charset. A
                    // message split across reads therefore arrives as several messageReceived
                    // calls, and a multibyte character cut at a chunk boundary is decoded in two
                    // halves.
                    final String received = new String(bb.getAllByteArray());

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read on the main thread at delivery time, so chunks
                            // still queued when stopClient clears it are discarded.
                            if (mMessageListener != null)
                                mMessageListener.messageReceived(received, 200);
                        }
                    }, 0);
                }
            });

            // The exception passed here is ignored, so any close is reported only as disconnected,
            // with no error detail.
            socket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(final Exception ex) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDisconnectedListener.disconnected();
                            System.out.println("[Client] Successfully closed connection");
                        }
                    }, 0);
                }
            });


            // The end callback reports to the listener in the same way as the close callback
            // above.
            socket.setEndCallback(new CompletedCallback() {
                @Override
                public void onCompleted(final Exception ex) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDisconnectedListener.disconnected();
                            System.out.println("[Client] Successfully closed connection");
                        }
                    }, 0);
                }
            });
        }
    }


    //This method will be called every time a message is received from the server.
    public interface OnMessageReceived {
        /**
         * Every call from this class passes 200 as the second argument.
         */
        public void messageReceived(String message, int reconnection);
    }

    public interface OnConnected {
        public void connected();
    }

    /**
     * Runs on the main looper for connect and write failures. For bad parameters or scheduling
     * errors it runs directly on the thread that ran run.
     */
    public interface OnConnectError {
        public void connectionError(String error);
    }

    public interface OnDisconnected {
        public void disconnected();
    }


}
