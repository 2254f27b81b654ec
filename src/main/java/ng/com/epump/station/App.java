/*
 * Keeps the app-wide printer handles and a cached subscription status. getSerialPort opens the
 * printer serial port once and records a printerAvailable code. When that fails it falls back to
 * the AidlUtil printer service. Separately, bindService looks up the Obtatec device service, and
 * once that connects printerAvailable becomes 4. onCreate loads the credentialFile preferences and
 * registers a hook that runs on every activity creation: it may show a notice from the cached
 * INVOICE_STATUS, then starts a background refresh of that cache. The refresh writes only the
 * cache, so a new status shows on the next dashboard or report creation, not the current one.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import android_serialport_api.SerialPort;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.sunmi.printerhelper.utils.AidlUtil;
import com.obtatec.cloudpos.aidl.AidlDeviceService;

import hdx.HdxUtil;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.AccountStatus;
import ng.com.epump.station.model.InvoiceStatus;
import ng.com.epump.station.model.Util;

/**
 * Application singleton that owns printer access (serial port, AidlUtil printer service, Obtatec
 * AIDL device service) and refreshes the cached invoice status whenever an activity is created.
 */
public class App extends Application {
    /**
     * Stays null until an open succeeds. getSerialPort opens a port only while this is null, and
     * closeSerialPort sets it back to null so the next call reopens.
     */
    private SerialPort mSerialPort = null;
    /**
     * Set to 0 when no serial printer opened, and to 4 once the Obtatec device service connects;
     * any other value comes from SerialPort.libAvailable.
     */
    public int printerAvailable = 0;
    public static final String OBTATEC_SERVICE_ACTION = "obtatec_cloudpos_device_service";

    /**
     * Null until onServiceConnected receives a non-null binder; onServiceDisconnected leaves the
     * last value in place.
     */
    public AidlDeviceService mserviceManager = null;

    public DeviceEngine deviceEngine;

    /**
     * Both are assigned in onCreate, so they are null before it runs. The lifecycle hook reads
     * through settings and getInvoiceStatus writes through editor.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private BranchPresenter presenter;

    /**
     * When opening fails, mSerialPort stays null, so each later call tries the port again and
     * reconnects the fallback printer service again; callers must handle a null return.
     */
    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            getSharedPreferences("android_serialport_api.sample_preferences", MODE_PRIVATE);
            String path = "/dev/ttyS0";

            // HdxUtil needs its native library and class. If either is missing, the linkage error
            // is caught and the default path is kept instead of crashing.
            try {
                // Prefer the printer port reported by the device
                path = HdxUtil.GetPrinterPort();
            } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                // Revert to Original
                path = "/dev/ttyS0";
            }

            /* Open the serial port */
            try {
                // Opens at 115200 baud with flags 0. Any exception, such as a missing device node
                // or denied access, is caught below.
                mSerialPort = new SerialPort(new File(path), 115200, 0);
                printerAvailable = SerialPort.libAvailable;
                if (printerAvailable == 2) deviceEngine = new DeviceEngine();
            } catch (Exception e) {
                // A failed open always gives code 0, whatever libAvailable holds.
                printerAvailable = 0;
            }
            // Code 0 covers both a failed open and a library that reports 0; either way the
            // AidlUtil printer service is tried instead.
            if (printerAvailable == 0) {
                AidlUtil.getInstance().connectPrinterService(this);
            }
        }
        return mSerialPort;
    }

    /**
     * If the lookup finds no single service, the helper returns null and building an Intent from
     * null throws. The catch swallows that, so nothing is bound and printerAvailable keeps its
     * value.
     */
    public void bindService() {
        Intent intent = new Intent();
        intent.setAction(OBTATEC_SERVICE_ACTION);
        // 绑定，采用隐式绑定方式
        try {
            bindService(new Intent(createExplicitFromImplicitIntent(this, intent)), conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }
    /**
     * 将隐式的Intent转换成显示的Intent，兼容android 5.0
     *
     * @param context
     * @param implicitIntent
     * @return
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // 通过getPackageManager()的queryIntentServices()方法获取到所有匹配的service
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // 判断resolveInfo是否为null或size是否等于1
        if (resolveInfo == null || resolveInfo.size() != 1) {
            // Zero matches and several matches both give null; for example, two installed packages
            // answering the action count the same as none.
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        /* 通过ResolveInfo拿到service的包名和类名，组装为ComponentName*/
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        /* 创建显示的Intent*/
        Intent explicitIntent = new Intent(implicitIntent);
        // 为Intent设置新的ComponentName
        explicitIntent.setComponent(component);
        // The copy keeps the action and extras of the implicit Intent and only adds the component.
        return explicitIntent;
    }

    /**
     * Setting the field to null after closing lets getSerialPort open a fresh port later.
     */
    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new BranchPresenter();
        settings = getApplicationContext().getSharedPreferences("credentialFile", 0);
        editor = settings.edit();

        // The hook runs for every activity in the app, not only the two checked below.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The classes must match exactly, so subclasses of these activities get no notice.
                if (activity.getClass() == DashboardActivity.class || activity.getClass() == ReportActivity.class) {
                    // The "{}" default parses to an InvoiceStatus with no due date, so nothing is
                    // shown until a first refresh has been cached.
                    String jsonInvoice = settings.getString("INVOICE_STATUS", "{}");
                    InvoiceStatus data = new Gson().fromJson(jsonInvoice, new TypeToken<InvoiceStatus>(){}.getType());

                    if (data != null && data.getDateDue() != null ) {
                        // The status is stored as an AccountStatus ordinal, so reordering that
                        // enum changes which notice a cached value triggers.
                        if (data.getStatus() == AccountStatus.Warning.ordinal()) {
                            Util.SubscriptionSuspensionNotice(activity, data.getDateDue());
                        } else if (data.getStatus() == AccountStatus.Suspended.ordinal()) {
                            Util.ExpiredSubscription(activity);
                        }
                    }
                }

                String coyId = settings.getString("COMPANY_ID", "");
                String bchId = settings.getString("BRANCH_ID", "");
                // Either id is enough, and the other may be sent as an empty string. The refresh
                // runs on every activity creation, whether or not a notice was shown.
                if ((coyId != null && !coyId.isEmpty()) || (bchId != null && !bchId.isEmpty())) {
                    getInvoiceStatus(coyId, bchId);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Errors leave the previous cached status as it is; only a non-null result replaces it.
     */
    private void getInvoiceStatus(String coyId, String bchId) {
        presenter.getInvoiceStatus(coyId, bchId, new Callbacks.OnInvoiceStatusComplete() {
            @Override
            public void onSuccess(InvoiceStatus data, String body) {
                if (data != null) {
                    editor.putString("INVOICE_STATUS", new Gson().toJson(data));
                    editor.commit();
                    editor.apply();
                }
            }

            @Override
            public void onError(String error, String body) {

            }
        });
    }

    /**
     * A null binder leaves both mserviceManager and printerAvailable unchanged.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                // Overrides whatever the serial port check set, so the Obtatec service takes
                // priority once bound.
                mserviceManager = AidlDeviceService.Stub.asInterface(service);
                printerAvailable = 4;
            }
        }
    };
}
