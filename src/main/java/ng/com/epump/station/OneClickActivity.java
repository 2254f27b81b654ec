/*
 * Runs a voucher-pin sale over a pump's Wi-Fi link, built on the shared transaction screen logic
 * it inherits. Pressing verify joins the configured access point, binds, and then starts the sale
 * with the pin. A socket connection handler stores the socket, forwards every incoming message to
 * the TCP listener, and replies to messages that carry a positive ticket number. sendMessage
 * writes only after a socket has been stored by a successful connect.
 */
package ng.com.epump.station;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.io.StringReader;

import ng.com.epump.station.TCP.MTCPClient;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.SocketResp;
import ng.com.epump.station.model.Util;

public class OneClickActivity extends TransactionCoreActivity {

    /**
     * Static fields are shared by every instance of this screen.
     */
    static boolean connected;
    static MTCPClient mTcpClient;
    Button btnVerify;
    /**
     * Records whether a sale was attempted, which decides where back navigation goes.
     */
    boolean tStart = false;
    int counter = 0;
    EditText txtVoucher;
    AsyncSocket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_test);
        // The inherited activity and context fields must be set before onCreateCore runs.
        activity = this;
        ctx = this;

        txtVoucher = findViewById(R.id.txtVoucher);
        btnVerify = findViewById(R.id.btnVerify);

        super.onCreateCore(savedInstanceState);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tStart = true;
                String voucher = txtVoucher.getText().toString();
                if (voucher.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input Voucher Pin to continue.", ctx);
                } else {

                    // The voucher is read before the field is cleared. The sale starts 500 ms
                    // after bind(), on the chosen pump's link, joined as the voucher sale does.
                    Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                    bind();

                    // Disabling the button stops repeated taps from starting overlapping sales
                    // while the first one loads.
                    btnVerify.setText("Loading Pumps...");
                    btnVerify.setEnabled(false);
                    txtVoucher.setText("");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doSale("v", "voucher", voucher);
                        }
                    }, 500);

                }

            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent i;
        // After an attempt, back opens a fresh copy of this screen; before any attempt it returns
        // to the report screen.
        if (tStart) {
            i = new Intent(ctx, OneClickActivity.class);
        } else {
            i = new Intent(ctx, ReportActivity.class);
        }
        startActivity(i);
        finish();
    }

    @Override
    public void setOnTcpListener(Listeners.tcpListener listener) {
        tcpListener = listener;
    }

    /**
     * Only a successful connect notifies the listener and stores the socket that sendMessage
     * depends on.
     */
    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        if (ex == null) {
            tcpListener.onConnected();
            mSocket = socket;
        }

        socket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {

                // Bytes are decoded with the platform default charset. Each chunk is handled on
                // its own.
                String d = new String(byteBufferList.getAllByteArray());

                try {
                    Gson gson = new Gson();
                    JsonReader j = new JsonReader(new StringReader(d));
                    // Lenient parsing accepts loosely formed JSON from the pump.
                    j.setLenient(true);

                    SocketResp socketResp = gson.fromJson(j, new TypeToken<SocketResp>() {}.getType());

                    if (socketResp != null) {

                        // For example, a reply with tk 7 sends back {"tk":7,"st":0}. Replies with
                        // a zero or negative ticket get no answer.
                        if (socketResp.getTk() > 0) {

                            // Acknowledge the received ticket
                            String res = "{\"tk\":" + socketResp.getTk() + ",\"st\":" + 0 + "}";

                            sendMessage(res);

                        }

                    }

                } catch (Exception e) {}

                // Runs whether or not parsing succeeded. Parse errors are swallowed, and the raw
                // text is always passed on with code 200.
                tcpListener.onMessageReceived(d, 200);
                System.out.println("[Client] Received Message " + d);
            }
        });

        socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                // Closing or ending with an error rethrows it as an unchecked exception on the
                // socket's callback thread.
                if (ex != null)
                    throw new RuntimeException(ex);
                System.out.println("[Client] Successfully closed connection");
            }
        });
        socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null)
                    throw new RuntimeException(ex);
                System.out.println("[Client] Successfully end connection");
            }
        });
    }

    /**
     * Does nothing until a socket has been stored. Each message is framed by carriage returns, so
     * "abc" is sent as "\rabc\r".
     */
    void sendMessage(String txt) {
        if (mSocket != null) {
            String data = "\r" + txt + "\r";
            com.koushikdutta.async.Util.writeAll(mSocket, data.getBytes(), new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    if (ex != null)
                        throw new RuntimeException(ex);
                    System.out.println("[Client] Successfully wrote message");
                }
            });
        }
    }

}
