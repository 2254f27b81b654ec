/*
 * Tests the TCP link to a pump through TCPConnectionService. onStart starts and binds the service,
 * and the Send button passes the typed text with a trailing "\r" to the service as a message with
 * what=1. While the screen is resumed, three local-broadcast receivers forward incoming text,
 * connection changes and connect errors to the static tcpListener that onCreate installs. On
 * connect a 100 ms timer shows the elapsed time in the client fields, and each reply is parsed as
 * a SocketResp whose ct value fills the server fields. onDestroy sends what=2 to close the socket,
 * unbinds and stops the service.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import hdx.HdxUtil;

import java.io.StringReader;
import java.util.List;

import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.TCP.MTCPClient;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.SocketResp;
import ng.com.epump.station.model.Util;

public class TestingActivity extends SerialPortActivity {

    /**
     * Static, so it outlives this instance. It keeps onConnected from starting a second timer. It
     * is cleared on back, on destroy, on disconnect and on a connect error so the next connect starts the timer
     * again.
     */
    static boolean connected;

    Button btnSend,btnClear;
    EditText txtData;
    TextView txtField,txtClientHour,txtClientMinutes,txtClientSeconds,txtServerHour,txtServerMinutes,txtServerSeconds;
    /**
     * Static; created in onCreate only when the application reports a printer.
     */
    static PrinterHandler printerHandler;
    final int PRINTIT = 1;
    Context ctx;
    Activity activity;
    Gson gson;
    /**
     * Holds the first byte of the last serial read, set by onDataReceived.
     */
    int printer_status = 0;
    long timeCounter = 0;
    int counter = 0;
    /**
     * Created on connect and cancelled on disconnect, on a connect error and on destroy.
     */
    CountDownTimer countDownTimer;
    /**
     * Set and cleared by mConnection; sends are made only while mBound is true.
     */
    Messenger mService = null;
    boolean mBound;
    Message outMessage;

    static MTCPClient mTcpClient;
    int clientCount = 0;
    /**
     * Static target of all three broadcast receivers; ownTcpListener remembers which listener this
     * instance installed, so onDestroy clears the static one only if no other instance has
     * replaced it.
     */
    static Listeners.tcpListener tcpListener;
    private Listeners.tcpListener ownTcpListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        gson = new Gson();
        activity = this;
        ctx = this;
        txtField = (TextView) findViewById(R.id.txtField);
        txtData = (EditText) findViewById(R.id.txtData);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnClear = (Button) findViewById(R.id.btnClear);
        txtClientHour = (TextView) findViewById(R.id.txtClientHour);
        txtClientMinutes = (TextView) findViewById(R.id.txtClientMinutes);
        txtClientSeconds = (TextView) findViewById(R.id.txtClientSeconds);
        txtServerHour = (TextView) findViewById(R.id.txtServerHour);
        txtServerMinutes = (TextView) findViewById(R.id.txtServerMinutes);
        txtServerSeconds = (TextView) findViewById(R.id.txtServerSeconds);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String command = txtData.getText().toString();
                if(!command.isEmpty()) {
                    // A carriage return is appended; empty input is not sent, and the box is
                    // cleared only after a send.
                    sendMsg(command + "\r");
                    txtData.setText("");
                }

            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtField.setText("");
            }
        });

        // Only when a printer is present is the PrinterHandler built on the serial output stream
        // from SerialPortActivity and the serial function switched through HdxUtil.
        if(mApplication.printerAvailable == 1){
            printerHandler = new PrinterHandler(mOutputStream, ctx);
            HdxUtil.SwitchSerialFunction(0);
        }

        TCPConnectionService.setActivity(activity);

        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onMessageReceived(String c, int status) {
                // Replies forwarded by mMessageReceiver carry status 200, so they take the parse
                // branch; a status above 200 shows c in an alert instead.
                if(status > 200){
                    Util.alert("Communication Error",c,ctx);
                }else{
                    JsonReader reader = new JsonReader(new StringReader(c));
                    // Lenient, so loosely formed JSON is still accepted; text that can't be
                    // parsed, or input that gives null, is dropped with no message.
                    reader.setLenient(true);
                    SocketResp socketResp;
                    try {
                        socketResp = gson.fromJson(reader, new TypeToken<SocketResp>() {}.getType());
                    } catch (JsonParseException e) {
                        return;
                    }
                    if (socketResp == null) {
                        return;
                    }
                    // ct is in milliseconds: for 125450 the three server fields show "02" minutes,
                    // "05" seconds and "450" ms, in txtServerHour, txtServerMinutes and
                    // txtServerSeconds in that order.
                    long ct = socketResp.getCt();
                    final int seconds = (int) (ct / 1000) % 60 ;
                    final int minutes = (int) ((ct / (1000*60)) % 60);
                    final int milliSeconds = (int) (ct % 1000);
                    TestingActivity.this.txtServerHour.setText(String.format("%02d",minutes));
                    TestingActivity.this.txtServerMinutes.setText(String.format("%02d",seconds));
                    TestingActivity.this.txtServerSeconds.setText(String.format("%03d",milliSeconds));
                }
            }

            @Override
            public void onMessagesReceived(List<String> c) {

            }

            @Override
            public void onConnected() {
                // The static flag keeps repeated connect broadcasts from starting a second timer.
                if(!connected) {
                    connected = true;
                    TestingActivity.this.txtField.setText(TestingActivity.this.txtField.getText() + "\r\n" + "connected");

                    // Posted to the main looper so the CountDownTimer is created on the main
                    // thread, where its ticks run and update the views.
                    new Handler(Looper.getMainLooper()).post( new Runnable(){

                        @Override
                        public void run(){
                            counter = 0;
                            // A Long.MAX_VALUE duration keeps it running until cancelled; counter
                            // is reset so each connect starts from zero.
                            countDownTimer = new CountDownTimer(Long.MAX_VALUE , 100) {
                                // This is called every interval. (Every 100 ms)
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    ++counter;
                                    // Elapsed time is counted in ticks, not read from a clock: 615
                                    // ticks give 61500 ms, shown as "01", "01" and "500", so the
                                    // millisecond field always ends in 00.
                                    timeCounter = (counter * 100);
                                    final int seconds = (int) (timeCounter / 1000) % 60;
                                    final int minutes = (int) ((timeCounter / (1000 * 60)) % 60);
                                    final int milliSeconds = (int) (timeCounter % 1000);
                                    TestingActivity.this.txtClientHour.setText(String.format("%02d", minutes));
                                    TestingActivity.this.txtClientMinutes.setText(String.format("%02d", seconds));
                                    TestingActivity.this.txtClientSeconds.setText(String.format("%03d", milliSeconds));
                                }

                                @Override
                                public void onFinish() {
                                }
                            };

                            countDownTimer.start();
                        }

                    });


                }
            }

            @Override
            public void onDisconnected() {
                // Clearing the flag lets the next connect start a new timer.
                connected = false;
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }

            }

            @Override
            public void onConnectError(String message) {
                // Connect errors are appended to the log; the receiver has already cleared
                // connected before this runs.
                TestingActivity.this.txtField.setText(TestingActivity.this.txtField.getText() + "Connection Error: "+message+"\r\n");
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }

            }


        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The action names "tcp_message", "tcp_connection" and "tcp_connection_error" must match
        // what the service broadcasts. All three are unregistered in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("tcp_message"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectedReceiver,
                new IntentFilter("tcp_connection"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectErrorReceiver,
                new IntentFilter("tcp_connection_error"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Intent serviceIntent = new Intent(this, TCPConnectionService.class);
            // Started as well as bound, so the service keeps running between binds until onDestroy
            // stops it.
            startService(serviceIntent);
            Intent intent = new Intent(this, TCPConnectionService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }catch(Exception ex){}
    }

    @Override
    public void onBackPressed() {
        // Cleared here because the static flag would otherwise block the timer on the next visit
        // to this screen.
        connected = false;
        startActivity(new Intent(ctx,ReportActivity.class));
        finish();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    @Override
    protected void onDataReceived(final byte[] buffer, final int size,final int index) {
        // Only the first byte is kept; size and index are not read.
        printer_status = buffer[0];
    }


    /**
     * Sets both this instance's listener and the static one that the receivers call.
     */
    public void setOnTcpListener(Listeners.tcpListener listener) {
        ownTcpListener = listener;
        tcpListener = listener;
    }

    void sendMsg(String msg){
        // With no bound service the message is dropped, and a RemoteException is ignored.
        if(mBound){

            // what=1 carries the text in obj; the what=2 message in onDestroy is the close
            // request.
            outMessage = Message.obtain(null, 1, 0, 0,msg);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if(message != null) {
                if (!message.isEmpty()) {
                    // Passed on with status 200, so onMessageReceived parses it; null or empty
                    // extras are skipped.
                    tcpListener.onMessageReceived(message,200);
                }
            }
        }
    };

    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            boolean cont = intent.getBooleanExtra("connected",false);
            // A missing "connected" extra counts as a disconnect.
            if(cont){
                tcpListener.onConnected();
            }else{
                tcpListener.onDisconnected();
            }

        }
    };

    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String err_message = intent.getStringExtra("err_message");

            if(err_message != null) {
                if (!err_message.isEmpty()) {
                    // Cleared before the listener runs, so a later connect can start the timer
                    // again.
                    connected = false;
                    tcpListener.onConnectError(err_message);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        // All steps sit in one try, so a failure skips the steps after it but super.onDestroy
        // still runs.
        try {
            connected = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            // The static listener is cleared only if it is still this instance's own.
            if (tcpListener == ownTcpListener) {
                tcpListener = null;
            }
            // Leaving ends the pump link, as the other pump screens do: what=2 closes the socket
            // while still bound, then the service stops.
            if (mBound) {
                outMessage = Message.obtain(null, 2, 0, 0);
                mService.send(outMessage);
            }
            // The close message goes out while still bound, then the binding is released and the
            // started service is stopped.
            unbindService(mConnection);
            stopService(new Intent(this, TCPConnectionService.class));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }catch(Exception ex){}
        super.onDestroy();
    }
}
