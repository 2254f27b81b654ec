/*
 * Resends stored sales in the background: a timer reads the JSON list under "TRANSACTIONS" in the
 * "credentialFile" preferences, posts each sale through SalesPresenter.deviceSales, and removes a
 * sale from the stored list when the post succeeds or the backend answers with an error. The timer
 * task and dropStored share the parsed list and the preferences editor, and both lock on the
 * service instance. On Android O and later the service also runs in the foreground under a silent
 * notification.
 */
package ng.com.epump.station.Service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.TreatedTransaction;

public class BackgroundService extends Service {

    private Timer timer;
    /**
     * Replaced by initializeTimerTask on every startTimer call; a cancelled TimerTask cannot be
     * scheduled again.
     */
    private TimerTask timerTask;
    long oldTime = 0;
    public int counter = 0;
    Context ctx;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    String transactions;
    Gson gson;
    /**
     * The list parsed in the latest round; dropStored removes from it and writes the whole of it
     * back as the new stored JSON.
     */
    List<TreatedTransaction> trans;
    SalesPresenter presenter;
    Payload reqPayload;
    static Activity mActivity;

    public BackgroundService() {

    }
    public BackgroundService(Activity activity)
    {
        mActivity=activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The channel and notification exist only to satisfy startForeground, so the title and
        // text are left empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", "Background Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground(1, notification);
        }
        ctx=this;
        settings = ctx.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        gson = new Gson();
        presenter = SalesPresenter.getInstance();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        //resend stored transactions every 3 minutes
        startTimer();

        // Asks the system to recreate the service after it is killed; startTimer does not read the
        // intent, so a restart with a null intent still starts resending.
        return START_STICKY;
    }

    public void startTimer() {
        // Cancelling the old timer first keeps repeated start commands from running several resend
        // loops at once.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // First round 5 seconds after start, then every 180000 ms (3 minutes), each period counted
        // from when the previous run actually began.
        timer.schedule(timerTask,  5000, 180000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                try {

                    List<TreatedTransaction> round;
                    // Holds the same lock as the synchronized dropStored, so a removal cannot
                    // interleave with this read-and-replace of trans; the copy in round lets
                    // dropStored remove from trans while the loop below goes on.
                    synchronized (BackgroundService.this) {
                        transactions=settings.getString("TRANSACTIONS","[]");
                        // A missing key yields "[]", an empty list, and the round posts nothing.
                        trans=gson.fromJson(transactions,new TypeToken<ArrayList<TreatedTransaction>>(){}.getType());
                        round = new ArrayList<>(trans);
                    }
                    for (TreatedTransaction tt : round) {
                        // Each post is fired without waiting for its answer, so all replies of a
                        // round may arrive after the loop ends.
                        salesRequest(tt);
                    }
                    Log.i("in timer", "in timer ++++  " + (counter++));

                } catch (Exception e) {
                    // Catching here keeps an exception from ending the Timer thread, which would
                    // stop every later round.
                    e.printStackTrace();
                }
            }
        };
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Takes a sent or refused sale out of the kept ones, matched by its transaction id. */
    private synchronized void dropStored(TreatedTransaction tt) {
        // Also removes any preference whose key equals the sale's tg, and flags the sale as sent
        // before it leaves the list.
        editor.remove(tt.getTg());
        tt.setSb(true);
        for (Iterator<TreatedTransaction> it = trans.iterator(); it.hasNext(); ) {
            TreatedTransaction t = it.next();
            // Matches the same object, or any entry with an equal non-null ti; e.g. with stored ti
            // values A, A, B and a sale of ti A, both A entries go and only B is written back.
            if (t == tt || (tt.getTi() != null && tt.getTi().equals(t.getTi()))) {
                it.remove();
            }
        }
        editor.putString("TRANSACTIONS", gson.toJson(trans));
        // commit writes synchronously, so the next round reads the shortened list.
        editor.commit();
    }

    public void salesRequest(TreatedTransaction tt) {

        PayloadBuilder builder=new PayloadBuilder();

        builder.setBranchId(tt.getBranchId());
        builder.setPd(tt.getPd());
        builder.setTg(tt.getTg());
        builder.setDi(tt.getDi());
        builder.setDt(tt.getDt());
        builder.setTk(tt.getTk());
        builder.setOd(tt.getOd());
        builder.setTa(tt.getTa());
        builder.setPl(tt.getPl());
        builder.setTt(tt.getTt());
        builder.setVt(tt.getVt());
        builder.setPn(tt.getPn());
        builder.setTi(tt.getTi());
        builder.setPm(tt.getPm());

        // The field is overwritten on every call; the callbacks below use the captured tt, not
        // this field.
        reqPayload=builder.deviceSalesPayload();

        presenter.deviceSales(reqPayload, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String tag, String msg) {
                dropStored(tt);
            }

            @Override
            public void onError(String errCode, String errDesc) {
                // Only a reply of the backend's (its error carries statusCode) drops the sale; a
                // post that got no answer keeps it for the next round, as the sale screen keeps it.
                if(errDesc.contains("statusCode")) {
                    dropStored(tt);
                }
            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.i("EXIT", "ondestroy!");

        // Stops the resend rounds so no posts are made after the service is destroyed.
        stoptimertask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(Service.STOP_FOREGROUND_REMOVE);

        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(Service.STOP_FOREGROUND_REMOVE);

        stopSelf(); // stops the service
    }

}
