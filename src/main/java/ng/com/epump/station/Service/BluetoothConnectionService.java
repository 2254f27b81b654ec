package ng.com.epump.station.Service;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.SocketResp;

public class BluetoothConnectionService {

    public Context context;
    public static ProgressDialog mProgressDialog;
    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mDevice;
    public BluetoothSocket mSocket;
    private UUID deviceUUID;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private AcceptThread mInsecureAcceptThread;
    static boolean responseFlag = false;
    static String responseText;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public static boolean connected = false;
    public static String overAllMessage="";
    public static boolean done=false;
    public static String deviceConnected ="";
    Gson gson;
    public static List<SocketResp> _bluTrans;
    public static byte[] prevMessage;

    public BluetoothConnectionService(Context context, List<SocketResp> trans) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        gson=new Gson();
        this._bluTrans=trans;
    }

    public BluetoothConnectionService(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        gson=new Gson();
    }

    /**
     * This thread runs while listening for incoming connections. It behaves
     * like a server-side client. It runs until a connection is accepted
     * (or until cancelled).
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            try {
                //create a new tmp server socket
                tmp = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("Epump Station", Constants.UUID_SECURE);
            } catch (IOException e) {

            }
            mServerSocket = tmp;
        }

        public void run() {
            BluetoothSocket socket = null;
            if (mServerSocket == null) {
                return;
            }

            //this is a blocking call and will only return on a
            //successful connection or exception
            try {
                socket = mServerSocket.accept();
            } catch (IOException e) {

            }

            if (socket != null) {
                connected(socket, socket.getRemoteDevice());
            }
        }

        public void cancel() {
            try {
                mServerSocket.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It runs straight through; the connection either
     * succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket mSocket;

        public ConnectThread(BluetoothDevice device, UUID uuid) {
            mDevice = device;
            deviceUUID = uuid;
        }

        public void run() {
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the device
            try {
                tmp = mDevice.createInsecureRfcommSocketToServiceRecord(deviceUUID);
            } catch (Exception e) {

            }

            mSocket = tmp;

            // Always cancel discovery because it will slow down a connection
            mBluetoothAdapter.cancelDiscovery();

            boolean fail=false;
            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mSocket.connect();
            } catch (Exception e) {
                fail=true;
                mProgressDialog.dismiss();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                // Close the socket
                try {
                    mSocket.close();
                } catch (IOException e1) {

                }
            }

            if(fail == false) {
                connected(mSocket, mDevice);
            }
        }

        public void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Start the service. Specifically start AcceptThread to begin a
     * session in listening (server) mode. */
    public synchronized void start() {

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = new AcceptThread();
            mInsecureAcceptThread.start();
        }
    }

    /**
     AcceptThread starts and sits waiting for a connection.
     Then ConnectThread starts and attempts to make a connection with the other devices AcceptThread.
     **/
    public void startClient(BluetoothDevice device,UUID uuid){
        // Cancel any earlier connect attempt or connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        deviceConnected=device.getAddress();

        //initprogress dialog
        mProgressDialog = ProgressDialog.show(context,"Connecting bluetooth"
                ,"Please wait.....",true);

        mConnectThread = new ConnectThread(device, uuid);
        mConnectThread.start();
    }

    /**
     Finally the ConnectedThread which is responsible for maintaining the BTConnection, Sending the data, and
     receiving incoming data through input/output streams respectively.
     **/
    private class ConnectedThread extends Thread {
        public ConnectedThread(final BluetoothSocket socket, final BluetoothDevice device) {

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            mSocket=socket;

            //dismiss the progress dialog when connection is established
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            try {

                tmpIn = mSocket.getInputStream();
                tmpOut = mSocket.getOutputStream();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, device.getName()+" connected", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (IOException e1) {

            }

            if(tmpIn == null || tmpOut == null) {
                try {

                    Log.e("", "trying fallback...");

                    mSocket =(BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device, 1);
                    mSocket.connect();

                    tmpIn = mSocket.getInputStream();
                    tmpOut = mSocket.getOutputStream();
                    Log.e("","connected");

                }
                catch (Exception e2) {
                    Log.e("", "Couldn't establish Bluetooth connection!");
                    e2.printStackTrace();
                }
            }

            mInputStream = tmpIn;
            mOutputStream = tmpOut;
        }

        public void run() {
            final BluetoothSocket socket = mSocket;
            byte[] buffer = new byte[1024];
            // A message may come in several reads, so the text is kept until its braces close.
            StringBuilder pending = new StringBuilder();

            int bytes;

            while (true) {
                try {
                    bytes = mInputStream.read(buffer);
                    pending.append(new String(buffer, 0, bytes));
                    if (!wholeMessage(pending)) continue;
                    final String incomingMessage = pending.toString();
                    pending.setLength(0);

                    responseFlag = true;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SocketResp resp=null;
                            try {
                                resp = gson.fromJson(incomingMessage, new TypeToken<SocketResp>(){}.getType());
                                if (resp != null && resp.getCm().equalsIgnoreCase("tr")) {
                                    _bluTrans.add(resp);
                                } else if (resp != null && resp.getCm().equalsIgnoreCase("pg")) {
                                    connected = true;
                                }
                            }catch(JsonSyntaxException ef){

                            }

                        }
                    });
                } catch (Exception e) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                    }

                    break;
                }
            }
        }

        /** Whether the braces of the text, outside its strings, are all closed. */
        private boolean wholeMessage(CharSequence text) {
            int depth = 0;
            boolean quoted = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (quoted && c == '\\') i++;
                else if (c == '"') quoted = !quoted;
                else if (!quoted && c == '{') depth++;
                else if (!quoted && c == '}') depth--;
            }
            return depth <= 0;
        }

        public void write(byte[] bytes)
        {
            try
            {
                mOutputStream.write(bytes);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                sleep(500);
                mOutputStream.flush();

            }
            catch(IOException e)
            {

            }
            catch(InterruptedException ex)
            {

            }
        }

        public void cancel()
        {
            try
            {
                mSocket.close();

            } catch(IOException e)
            {

            }
        }

    }

    private void connected(BluetoothSocket mSocket, BluetoothDevice mDevice) {

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(mSocket, mDevice);
        mConnectedThread.start();

    }
    /**
     Write to the ConnectedThread in an unsynchronized manner
     */
    public void write(byte[] out)
    {
        // Create temporary object
        ConnectedThread r;
        if(null!=mConnectedThread)
        {
            // Perform the write
            r = mConnectedThread;
            r.write(out);
            prevMessage=out;
        } else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Device not connected", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void setView(View vw)
    {
    }
}
