/*
 * Holds the app's shared settings: fixed strings and numbers, plus mutable public static fields
 * that any class can read or overwrite, so they act as process-wide state with no locking and no
 * change notice. The reference fields, such as the lists and the report and order objects, are
 * null until some caller assigns them. The mutable strings start empty, the flags false, and the
 * numbers at zero, except the float, which starts at 1. The nested class only groups order status
 * labels.
 */
package ng.com.epump.station.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.steps.EODSummaryDTO;

public class Constants {
    public static final String BASE_URL = "https://api.fuelyard.example";
    /**
     * Parsed once, when the class is first loaded; the literal is well formed, so class setup does
     * not throw here.
     */
    public static final UUID UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Null until assigned, since nothing here creates an instance, so readers must check for null
     * first.
     */
    public static EODSummaryDTO STEPPER_DATA;
    /**
     * These lists start as null, not empty, so code that only adds items must first assign a list.
     */
    public static List<PumpRTT> RTTs;
    public static List<String> POSTerminals;
    public static List<TankFilled> TanksFilled;
    public static ArrayList<Dipping> MANUAL_TANK_DIPPING;
    public static ArrayList<ManualPumpTrans> MANUAL_PUMP_TRANS;
    public static double EXPENSE;
    public static final String CREDENTIALS = "credentialFile";
    public static final String TAG = "BluetoothConnectionService";
    public static final String DRIVER = "driver";
    public static final String appName = "Fuelyard";
    public static final String CUSTOMER = "customer";
    public static String SSID = "";
    public static String PASSWORD = "";
    public static String IP_ADDRESS = "";
    public static String PUMPNAME = "";
    public static float TIME_ZONE = 1;
    public static String CURRENCY = "";
    public static String CURRENCY_CODE = "";
    public static String ACTION = "";
    public static String METHOD = "";
    public static int CONNECTION_ID = 0;
    public static String TRANS_HASH = "";
    public static final String PAYSTACK_PUBLIC_KEY = "PAYSTACK_PUBLIC_KEY";
    public static boolean PUMP_STATE = false;
    public static String SERVER_KEY = "";
    public static boolean asyncConnectionSuccess = false;
    public static boolean firstAuthorizedRequest = false;
    public static String ACCESS_TOKEN = "";
    public static ProductOrder PRODUCT_ORDER;
    public static boolean AUTHORIZED = false;
    public static final String COMPANY_ADMIN = "company";
    public static final String BRANCH_MANAGER = "branch";
    public static final String SUB_BRANCH_MANAGER = "sub branch manager";
    public static final String SUPERVISOR = "supervisor";
    public static final String RESIDENTIAL = "residential";

    /**
     * This inner class is not static, yet its members can be read as Constants.OrderStatus.X
     * without an instance, because each is a compile-time constant.
     */
    public class OrderStatus {

        public static final String OrderAccepted = "Order Accepted";
        public static final String Assigned = "Driver Assigned";
        public static final String Processing = "Processing";
        public static final String InTransit = "In Transit";
        public static final String Arrived = "Arrived";
        public static final String OwnerAccepted = "Owner Accepted";
        public static final String FillStarted = "Fill Started";
        public static final String FillEnded = "Fill Ended";
        public static final String PaymentPending = "Payment Pending";
        public static final String PaymentConfirmed = "Payment Confirmed";
        public static final String OrderCompleted = "Order Completed";
        public static final String OrderRejected = "Order Rejected";
        public static final String ReviewSubmitted = "Review Submitted";
        public static final String PaymentCompleted = "Payment Completed";

    }

    // Tcp Server params
    public static final String TCP_SERVER_IP = "192.168.4.1";
    public static final int TCP_SERVER_PORT = 5555;
    public static final String RAVE_SECRET_KEY = "RAVE_SECRET_KEY";
    public static final String RAVE_PUBLIC_KEY = "RAVE_PUBLIC_KEY";
}
