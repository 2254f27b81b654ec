package ng.com.epump.station.TCP;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Blocking client: run connects and then loops on reads, so it must run off the main thread. The
 * address and port are fixed constants.
 */
public class TcpClient {

    private static final String TAG = TcpClient.class.getSimpleName();
    private static final String SERVER_IP = "192.168.4.1";
    private static final int SERVER_PORT = 5555;

    // message received from the server
    private String mServerMessage;
    // sends message received notifications
    private OnMessageReceived mMessageListener = null;
    //Check connection listener
    private OnConnected mConnectedListener = null;
    // while this is true, the server will continue running
    private volatile boolean mRun = false;
    // used to send messages
    private PrintWriter mBufferOut;
    // used to read messages from the server
    private BufferedReader mBufferIn;

    /**
     * Constructor of the class. OnMessageReceived listens for the messages received from server
     * and OnConnected for the connection status
     */
    public TcpClient(OnMessageReceived listener, OnConnected connectedListener) {
        mMessageListener = listener; mConnectedListener = connectedListener;
    }

    /**
     * Sends the message entered by client to the server
     * @param message text entered by client
     */
    public void sendMessage(final String message){
        // Each send gets its own thread so the caller never waits on the network; two quick sends
        // are not guaranteed to go out in order.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The writer exists only once run has connected; earlier messages are dropped.
                if (mBufferOut != null) {
                    Log.d(TAG, "Sending: " + message);
                    // println appends the platform line separator, and autoFlush is already on.
                    mBufferOut.println(message);
                    mBufferOut.flush();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Close the connection and release the members
     */
    public void stopClient() {
        // The read loop checks this flag only after a read returns, so it exits after the next
        // byte arrives, or when the socket closes underneath it.
        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void run() {
        mRun = true;

        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

            Log.d("TCP Client", "C: Connecting...");

            //create a socket to make the connection with the server
            Socket socket = new Socket(serverAddr, SERVER_PORT);

            try {

                //Check if the connection is successful
                boolean sent = false;


                // A Socket made with this constructor is already connected, so this loop ends on
                // its first pass.
                while (sent == false) {
                    if (socket.isConnected()){
                        if (mConnectedListener != null) {
                            mConnectedListener.connected();
                        }
                        sent = true;
                    }
                }

                //in this while the client listens for the messages sent by the server
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                InputStream i = socket.getInputStream();
                int c = 0;
                // One message may hold at most 1024 bytes. The 1025th byte before a "}" throws,
                // which ends the loop and closes the socket.
                byte[] bs = new byte[1024];

                while (mRun) {
                    byte[] b = new byte[1];
                    int n = i.read(b);
                    if (n == -1) {
                        break;
                    }
                    if (n == 1) {
                        bs[c] = b[0];
                        c++;
                        String str = new String(b,0,1);
                        // a closing brace ends one message
                        if (str.equals("}")){
                            // The first "}" ends the message, braces nested or not; e.g.
                            // {"a":{"b":1}} is delivered as {"a":{"b":1} and the final "}" starts
                            // the next message.
                            mServerMessage = new String(bs, 0, c);
                            if (mMessageListener != null) {
                                mMessageListener.messageReceived(mServerMessage);
                            }
                            // Only the count is reset; bs keeps old bytes, but only the first c
                            // are ever read.
                            c = 0;
                        }
                    }

                }

                // Logs only the last complete message, after the loop has ended.
                Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");

            } catch (Exception e) {

                Log.e("TCP", "S: Error", e);

            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                socket.close();
            }

        } catch (Exception e) {

            Log.e("TCP", "C: Error", e);

        }

    }

    //This method will be called every time a message is received from the server.
    public interface OnMessageReceived {
        public void messageReceived(String message);
    }

    public interface OnConnected {
        public void connected();
    }
}
