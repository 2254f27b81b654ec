/*
 * Keeps one TCP client to a pump whose ip, port, name and state are held in static fields, and
 * reports its events to the app through local broadcasts. Each start command waits one second,
 * stops any earlier client and runs a new MTCPClient on its own thread. On connection it sends a
 * "cn" handshake carrying a payment channel letter, a hash and a connection id, and it
 * acknowledges every incoming message that carries a tick. Bound components reach the client
 * through a Messenger, sending text with what 1 or closing the connection with what 2.
 */
package ng.com.epump.station.Service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.R;
import ng.com.epump.station.TCP.MTCPClient;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.SocketResp;

public class TCPConnectionService extends Service {

    /**
     * Message.what codes for the Messenger; SEND_MESSAGE expects the text to send as a String in
     * obj.
     */
    private static final int SEND_MESSAGE=1;
    private static final int CLOSE_CONNECTION=2;
    static Activity mActivity;
    /**
     * Static, so the current client outlives any single service instance and the static
     * IncomingHandler can reach it.
     */
    static MTCPClient mTcpClient;
    static String mIp, pumpName;
    static int mPort;
    static Boolean mState;
    /**
     * True from a successful connection until an error or a disconnect; setActivity replays it to
     * a newly attached activity.
     */
    public static boolean connected=false;
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    public TCPConnectionService(){}
    /**
     * Only writes static fields; the system creates the running service through the no-argument
     * constructor, and the values reach it through these statics.
     */
    public TCPConnectionService(Activity mAct,String ip, int port, String pname,Boolean state){
        this.mActivity=mAct;
        this.mIp=ip;
        this.mPort=port;
        this.pumpName=pname;
        this.mState=state;
    }

    /** The hash that the "cn" handshake with the current pump carries; a sale's "at" to it carries the same. */
    public static String handshakeHash(){
        // Depends on CONNECTION_ID, so it has to be called after that id is set, as the connect
        // handler does before building the handshake.
        return Hash.getHashSHA1(Constants.SERVER_KEY + "080" + Constants.PUMPNAME + Constants.CONNECTION_ID);
    }

    public static void setActivity(Activity activity){

        mActivity=activity;
        // Only a live connection is replayed; a disconnected state is not broadcast here.
        if(connected){
            Intent i = new Intent("tcp_connection");
            i.putExtra("connected", connected);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
            manager.sendBroadcast(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Background Service",
                    NotificationManager.IMPORTANCE_NONE);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Epump")
                    .setContentText("Epump is currently running")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_ep_sales)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);
            startForeground(1, notification);
        }
            // A null intent skips connecting altogether, and the START_NOT_STICKY return below
            // means the system will not recreate the service after it is killed.
            if (intent != null) {
                super.onStartCommand(intent, flags, startId);

                // The Handler is bound to the looper of the calling thread, and the client is only
                // built once the 1 second delay has passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTcpClient != null) {
                            mTcpClient.stopClient();
                        }
                        // The one-element array gives the callbacks a final reference to this
                        // exact client, so disconnected can tell whether it has since been
                        // replaced.
                        final MTCPClient[] client = new MTCPClient[1];
                        mTcpClient = client[0] = new MTCPClient(mActivity, mIp, mPort, new MTCPClient.OnMessageReceived() {

                            @Override
                            public void messageReceived(String message,int messageSource) {
                                //send message to activity
                                Intent i = new Intent("tcp_message");
                                // The raw text is broadcast before any parsing, so receivers still
                                // get messages that fail to parse as SocketResp.
                                i.putExtra("message", message);
                                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
                                manager.sendBroadcast(i);

                                Gson gson=new Gson();
                                SocketResp resp=null;
                                try {
                                    JsonReader reader = new JsonReader(new StringReader(message));
                                    // Lenient mode also accepts text that strict JSON would
                                    // reject, such as single-quoted values; any parse failure is
                                    // swallowed by the catch below.
                                    reader.setLenient(true);
                                    resp = gson.fromJson(reader, new TypeToken<SocketResp>(){}.getType());
                                    if(resp!=null) {
                                        // A tick of 0 or -1 is never acknowledged.
                                        if (resp.getTk() != -1 && resp.getTk() != 0) {
                                            //acknowledge the received tick back to the pump
                                            serialResponse(resp.getTk());
                                        }
                                    }

                                }catch (Exception e){
                                }
                            }
                        }, new MTCPClient.OnConnected() {
                            @Override
                            public void connected() {
                                connected=true;

                                if(mState==null){
                                    mState=Constants.PUMP_STATE;
                                }

                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once set, the id is kept for later reconnections and
                                        // only changes if something resets it to 0.
                                        if (Constants.CONNECTION_ID == 0) {
                                            Constants.CONNECTION_ID = Integer.parseInt(new RandomGenerator(6).nextString());
                                        }

                                        int channel = 0;
                                        // Maps the payment method, case-insensitively, to one
                                        // letter; e.g. METHOD "Card" lowers to "card", gives 'c',
                                        // and the handshake carries "ch":'c'. Any other method
                                        // sends a space (char 32).
                                        switch (Constants.METHOD.toLowerCase()) {
                                            case "voucher":
                                                channel = 'v';
                                                break;
                                            case "card":
                                                channel = 'c';
                                                break;
                                            case "phone":
                                                channel = 'p';
                                                break;
                                            default:
                                                channel = 32;
                                                break;
                                        }

                                        Constants.TRANS_HASH = handshakeHash();

                                        // Produces text like
                                        // {"cm":"cn","ch":'v',"sh":"<hash>","sid":<id>,"tg":"080","pn":"<pump>"},
                                        // where ch is single-quoted and sid is an unquoted number.
                                        String msg = "{\"cm\":\"cn\",\"ch\":" + "'" + (char) channel + "',\"sh\":\"" + Constants.TRANS_HASH + "\",\"sid\":" + Constants.CONNECTION_ID + ",\"tg\":\"080\",\"pn\":\"" + Constants.PUMPNAME + "\"}";
                                        // Runs 50 ms after the connection on the main looper and
                                        // sends through whatever client the field holds at that
                                        // moment.
                                        mTcpClient.sendMessage(msg);
                                    }
                                }, 50);


                                // Broadcast straight away, before the delayed handshake has been
                                // sent.
                                Intent i = new Intent("tcp_connection");
                                i.putExtra("connected", connected);
                                if (mActivity != null) {
                                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
                                    manager.sendBroadcast(i);
                                }
                            }
                        }, new MTCPClient.OnConnectError() {
                            @Override
                            public void connectionError(String msg) {
                                connected=false;
                                Intent i = new Intent("tcp_connection_error");
                                i.putExtra("err_message", msg);
                                if (mActivity != null) {
                                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
                                    manager.sendBroadcast(i);
                                }
                            }
                        }, new MTCPClient.OnDisconnected() {
                            @Override
                            public void disconnected() {
                                connected=false;
                                Intent i = new Intent("tcp_disconnection");
                                i.putExtra("connected", connected);
                                // The close of a client that a new one replaced is not reported.
                                if (mActivity != null && client[0] == mTcpClient) {
                                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
                                    manager.sendBroadcast(i);
                                }
                            }
                        });
                        // MTCPClient is a Runnable; its connection work runs on this new thread,
                        // not on the main looper.
                        new Thread(mTcpClient).start();
                    }
                }, 1000);

            }

            return START_NOT_STICKY;
    }

    /**
     * Replies to a tick 50 ms later; e.g. tick 42 sends {"tk":42,"st":0}, and nothing is sent once
     * the client is null.
     */
    void serialResponse(final long tick) {
        //send message
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String message = "{\"tk\":" + tick + ",\"st\":0}";
                if(mTcpClient!=null) {
                    mTcpClient.sendMessage(message);
                }
            }
        },50);

    }

    static class IncomingHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_MESSAGE:
                    String message = (String) msg.obj;
                    // Empty text is dropped, and so is any message sent while no client exists,
                    // with nothing reported back.
                    if (mTcpClient!=null && !message.equals("")) {
                        mTcpClient.sendMessage(message);
                    }
                    break;
                case CLOSE_CONNECTION:
                    if(mTcpClient!=null)
                        mTcpClient.stopClient();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears this shared flag so other code does not treat the connection as still up once the
        // service is gone.
        Constants.asyncConnectionSuccess=false;

        if (mTcpClient != null) {
            // Stops the client so its thread ends with the service; the static reference itself is
            // kept.
            mTcpClient.stopClient();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(Service.STOP_FOREGROUND_REMOVE);

        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(Service.STOP_FOREGROUND_REMOVE);

        stopSelf();
    }

}
