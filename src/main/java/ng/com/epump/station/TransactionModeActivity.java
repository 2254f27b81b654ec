/*
 * Lets the user choose a voucher or a card transaction, opening VoucherActivity with action 1 or
 * CardActivity with action 2 and closing this screen. It binds to TCPConnectionService on each
 * resume so that, on back, it can send the pump a JSON command naming PUMP_NAME from preferences,
 * then a what=2 message. The activity, context, settings and editor fields are inherited from
 * SideBarActivity.
 */
package ng.com.epump.station;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ng.com.epump.station.Service.TCPConnectionService;

public class TransactionModeActivity extends SideBarActivity {

    ImageView imgVoucher,imgCard;
    /**
     * 1 for voucher, 2 for card, passed on as the "action" extra.
     */
    int action;

    Messenger mService = null;
    boolean mBound;
    /**
     * True once any bindService call has been accepted; onDestroy unbinds only then.
     */
    boolean mBindRequested;
    Message outMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_mode);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;

        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();

        imgCard = (ImageView) findViewById(R.id.imgCard);
        imgVoucher = (ImageView) findViewById(R.id.imgVoucher);

        imgVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = 1;
                Intent intent = new Intent(context,VoucherActivity.class);
                intent.putExtra("action",action);
                startActivity(intent);
                finish();
            }
        });

        imgCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = 2;
                Intent intent = new Intent(context,CardActivity.class);
                intent.putExtra("action",action);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound on each resume. onDestroy unbinds if a bind request was accepted.
        Intent intent = new Intent(context, TCPConnectionService.class);
        // bindService is on the left of the OR, so it runs on every resume; the OR keeps the flag
        // true once any call succeeded, e.g. true on the first resume and false later still leaves
        // true.
        mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE) || mBindRequested;
    }

    @Override
    public void onBackPressed() {
        // The pump name comes from preferences, empty if unset, and is placed into the JSON text
        // as it is.
        String message = "{\"cm\":\"sv\",\"pn\":\""+settings.getString("PUMP_NAME","")+
                "\",\"au\":true}";

        sendMsg(message);

        try{
            // Pauses the UI thread for 500 ms between the command and the what=2 message; an
            // interrupt only ends the wait early.
            Thread.sleep(500);
        }catch(InterruptedException ex){}

        // If the service isn't bound yet, both the command and the what=2 message are dropped.
        if(mBound){
            outMessage = Message.obtain(null, 2, 0, 0);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }
        super.onBackPressed();
    }

    void sendMsg(String msg){
        if(mBound){
            // what=1 carries the text as obj, the same code TestingActivity uses for its sends.
            outMessage = Message.obtain(null, 1, 0, 0,msg);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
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
    public void onDestroy() {
        // Unbinds when a bind request was accepted, then clears the flags.
        if (mBindRequested) {
            // Unbinds once, then resets both flags so neither reads true after the binding is
            // released.
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


}
