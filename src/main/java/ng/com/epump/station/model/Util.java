/*
 * Static helpers for the app's screens: dialogs, date-picker fields, number and date formatting,
 * input checks, and Wi-Fi and service tasks. Every alert overload ends in the eight-argument
 * alert, which builds a non-cancelable AlertDialog, shows it and only then attaches click
 * listeners. The date helpers pass through parse and parseDate, reading backend
 * yyyy-MM-dd'T'HH:mm:ss text or picked MM/dd/yyyy text, and give an empty string instead of
 * throwing on null or unreadable input. connectAP combines the Wi-Fi helpers with a restart of
 * TCPConnectionService on the main thread.
 */
package ng.com.epump.station.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ng.com.epump.station.Service.TCPConnectionService;

public class Util {

    // Dates from the backend (C#), e.g. 2021-03-04T05:06:07.123; fraction and zone are ignored.
    private static final String CS_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    // Dates the app picks and sends, e.g. 03/04/2021.
    private static final String JAVA_DATE = "MM/dd/yyyy";
    // Display and receipt formats.
    private static final String DATE = "EEE MMM dd, yyyy";
    /**
     * 12-hour clock with AM/PM in Locale.US, so 14:30 shows as 02:30 PM.
     */
    private static final String TIME = "hh:mm aa";
    // WifiManager.WIFI_AP_STATE_FAILED (hidden constant).
    private static final int WIFI_AP_STATE_FAILED = 14;

    // Filled by dateSearchBox/dateBox; start and end hold the last picked dates.
    public static EditText startDate, endDate;
    /**
     * Static, so one set serves every screen: building a new box replaces startDate and endDate
     * for all readers, and start and end are not reset by it.
     */
    public static String start, end;

    // ---------- dialogs ----------

    public static AlertDialog alert(String title, String message, Context context) {
        return alert(title, message, context, null, "Ok", null, null, null);
    }

    public static AlertDialog alert(String title, String message, Activity activity, View.OnClickListener ok, boolean success) {
        return icon(alert(title, message, activity, null, "Ok", null, ok, null), success);
    }

    public static AlertDialog alert(String title, String message, Activity activity, View.OnClickListener ok, View.OnClickListener cancel) {
        // Ok and Cancel, each with the caller's listener; a null listener keeps that button's
        // default dismiss.
        return alert(title, message, activity, null, "Ok", "Cancel", ok, cancel);
    }

    public static AlertDialog alert(String title, String message, Activity activity, View view, View.OnClickListener ok) {
        return alert(title, message, activity, view, "Ok", null, ok, null);
    }

    public static AlertDialog alert(String title, String message, Activity activity, View view, View.OnClickListener ok,
                                    View.OnClickListener cancel, boolean... success) {
        AlertDialog dialog = alert(title, message, activity, view, "Ok", "Cancel", ok, cancel);
        // success is varargs so it can be left off: with no value no icon is set, and only the
        // first value is read.
        return success.length > 0 ? icon(dialog, success[0]) : dialog;
    }

    public static AlertDialog alert(String title, String message, Activity activity, View view, String okText, View.OnClickListener ok) {
        return alert(title, message, activity, view, okText, null, ok, null);
    }

    /**
     * Shows the dialog at once. A given listener replaces the button's default dismiss, so the
     * listener decides when the dialog closes.
     */
    public static AlertDialog alert(String title, String message, Context context, View view, String okText, String cancelText,
                                    View.OnClickListener ok, View.OnClickListener cancel) {
        // setCancelable(false) blocks the back key and outside taps, so only a button closes the
        // dialog; null listeners here keep each button's default dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(okText, null);
        // The negative button exists only when cancelText is given, so a cancel listener must come
        // with cancelText or getButton returns null.
        if (cancelText != null)
            builder.setNegativeButton(cancelText, null);
        AlertDialog dialog = builder.create();
        // Showing comes first because getButton returns null until the dialog has been shown.
        dialog.show();
        if (ok != null)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ok);
        if (cancel != null)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
        return dialog;
    }

    private static AlertDialog icon(AlertDialog dialog, boolean success) {
        dialog.setIcon(success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        return dialog;
    }

    /** A progress dialog that is not shown yet; callers show and dismiss it. */
    public static AlertDialog loader(String message, Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        // LinearLayout is horizontal by default, so the spinner sits left of the message, both
        // centred vertically; padding values are raw pixels.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(48, 0, 0, 0);
        layout.addView(text);
        // Not cancelable, so the caller must dismiss it.
        return new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
    }

    public static LinearLayout dateSearchBox(Activity activity) {
        startDate = dateField(activity, "Start Date", true);
        endDate = dateField(activity, "End Date", false);
        return box(activity, startDate, endDate);
    }

    public static LinearLayout dateBox(Activity activity) {
        // Only startDate is replaced, and its pick goes to start; endDate keeps whatever it held.
        startDate = dateField(activity, "Date", true);
        return box(activity, startDate);
    }

    private static LinearLayout box(Activity activity, EditText... fields) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 16, 48, 0);
        for (EditText field : fields)
            layout.addView(field);
        return layout;
    }

    /** A read-only field that opens a date picker and takes the picked date as MM/dd/yyyy. */
    private static EditText dateField(final Activity activity, String hint, final boolean isStart) {
        final EditText field = new EditText(activity);
        field.setHint(hint);
        // Not focusable, so a tap opens the picker instead of the keyboard and only picked dates
        // get in.
        field.setFocusable(false);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New Calendar per tap, so the picker opens on today, not on the date already
                // shown.
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar's: picking 4 March 2021
                        // gives month 2 and the text 03/04/2021.
                        c.set(year, month, day);
                        String date = parseDate(c.getTime(), JAVA_DATE);
                        field.setText(date);
                        if (isStart)
                            start = date;
                        else
                            end = date;
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return field;
    }

    public static void SubscriptionSuspensionNotice(Activity activity, Date dateDue) {
        // dateDue is shown as EEE MMM dd, yyyy, e.g. Thu Mar 04, 2021; a null date leaves a blank
        // in the sentence.
        alert("Subscription Notice", "Your subscription is due on " + parseDate(dateDue, DATE)
                + ". Kindly renew it to avoid suspension of service.", activity);
    }

    /** Cannot be dismissed; its only button closes the screen. */
    public static void ExpiredSubscription(final Activity activity) {
        final AlertDialog dialog = alert("Subscription Expired", "Your subscription has expired. Kindly renew it to continue.",
                activity, null, "Exit", null, null, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog window from outliving the closing
                // activity.
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    // ---------- numbers ----------

    /**
     * The number that the text holds, or 0 when it is empty or not a number (such as "." or "-").
     */
    public static double parseOrZero(String text) {
        try {
            // parseDouble trims surrounding spaces, so " 12.5 " gives 12.5, while "1,500" gives 0
            // because of the comma; null throws NullPointerException, which this catch does not
            // take.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1234567.891 gives "1,234,567.89". */
    public static String decThousand(double value) {
        // Locale.US symbols give comma grouping and a dot for decimals whatever the device locale;
        // rounding is half-even, so 0.125 gives 0.12 and -1500 gives -1,500.00.
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String decThousand(String value) {
        // Unlike parseOrZero, bad text throws NumberFormatException, and text already grouped,
        // like 1,500, fails to parse.
        return decThousand(Double.parseDouble(value));
    }

    /** 1500 gives "1,500". */
    public static String thousand(double value) {
        // No decimals; half-even rounding makes 2.5 give 2 and 3.5 give 4.
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    // ---------- dates ----------

    /** Parses a backend date, or a picked MM/dd/yyyy date; null when it is neither. */
    public static Date csDateToJava(String date) {
        return parse(date, CS_DATE, JAVA_DATE);
    }

    private static Date parse(String date, String... patterns) {
        if (date == null)
            return null;
        for (String pattern : patterns) {
            try {
                // A fresh formatter each call, as SimpleDateFormat is not thread-safe. It reads in
                // the device time zone, ignores trailing text, so 2021-03-04T05:06:07.123Z parses,
                // and is lenient, so 13/40/2021 rolls over to 9 February 2022. 03/04/2021 fails
                // the backend pattern at the first slash, then matches MM/dd/yyyy.
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Formats the date with the pattern; "" when there is no date. */
    public static String parseDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String parseDate(String date, String pattern) {
        // Accepts either input form, so 03/04/2021 and 2021-03-04T00:00:00 format alike;
        // unreadable text gives an empty string.
        return parseDate(csDateToJava(date), pattern);
    }

    public static String csDateToJString(String date) {
        return parseDate(date, DATE);
    }

    public static String csDateToTimeString(String date) {
        return parseDate(date, TIME);
    }

    public static String csDateToJavaString(String date) {
        return parseDate(date, JAVA_DATE);
    }

    public static String jvDateToJString(String date) {
        // Only MM/dd/yyyy input is read; backend text does not match and gives an empty string.
        return parseDate(parse(date, JAVA_DATE), DATE);
    }

    /** Formats as a backend date, so the csDateTo* helpers can read it. */
    public static String formatDate(Date date) {
        // Device time zone, no milliseconds or zone: 4 March 2021 05:06:07.123 gives
        // 2021-03-04T05:06:07.
        return parseDate(date, CS_DATE);
    }

    /** The pump's clock counts seconds from the start of the given year. */
    public static Date GetDateFromDevice(long seconds, int year) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the base is midnight on 1 January in the device time
        // zone, not the current time of day.
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        // seconds is long, so seconds * 1000 is long arithmetic; year 2021 with 86400 seconds
        // gives 2 January 2021 00:00.
        return new Date(c.getTimeInMillis() + seconds * 1000);
    }

    /** How long ago the date was, e.g. "5 minutes ago". */
    public static String timeDifference(String date) {
        Date parsed = csDateToJava(date);
        // Measured against the current clock with minute resolution; null or unreadable text gives
        // an empty string.
        return parsed == null ? "" : DateUtils.getRelativeTimeSpanString(parsed.getTime()).toString();
    }

    /** How long until the date, e.g. "In 2 hours". */
    public static String ETA(String date) {
        // Delegates entirely to timeDifference, so a date already past reads as time ago, not as
        // an arrival time.
        return timeDifference(date);
    }

    // ---------- validation ----------

    public static boolean validate(String email) {
        // matches() needs the whole string to be an address, so a trailing space fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isUserNameValid(String username) {
        return validate(username);
    }

    public static boolean isPasswordValid(String password) {
        // At least 6 characters: abcde fails, abcdef passes; there is no other rule.
        return password.length() > 5;
    }

    public static boolean isTextValid(String text) {
        return !text.trim().isEmpty();
    }

    // ---------- device ----------

    /** Removes the zero bytes that pad the end of a read buffer. */
    public static byte[] trim(byte[] bytes) {
        int length = bytes.length;
        // Only trailing zeros go: {65, 0, 66, 0, 0} becomes {65, 0, 66}, an all-zero buffer
        // becomes empty, and a real 0 ending the data is dropped too.
        while (length > 0 && bytes[length - 1] == 0)
            length--;
        return Arrays.copyOf(bytes, length);
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Assumes the query found a row; the path comes from its DATA column.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void wifiManager(boolean enable, Context context) {
        wifi(context).setWifiEnabled(enable);
    }

    /** Joins the WPA network; true when it was enabled. */
    public static boolean switchAP(String ssid, String password, Context context) {
        WifiManager wifiManager = wifi(context);
        WifiConfiguration config = new WifiConfiguration();
        // Both values are wrapped in double quotes, as WifiConfiguration expects for a plain-text
        // SSID and passphrase; unquoted they are read as hex.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int id = wifiManager.addNetwork(config);
        wifiManager.disconnect();
        // Disconnect first, then enable with disableOthers true so the device moves to this
        // network, and reconnect to start joining.
        boolean enabled = wifiManager.enableNetwork(id, true);
        wifiManager.reconnect();
        return enabled;
    }

    /** The hotspot state, as WifiManager.WIFI_AP_STATE_* (12 enabling, 13 enabled). */
    public static int checkApWifiState(Context context) {
        WifiManager wifiManager = wifi(context);
        try {
            // getWifiApState is hidden from the SDK, so it is called by reflection; any failure,
            // including a missing method, reports 14.
            return (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Exception e) {
            return WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Joins the pump's access point (when SSID and password are given) and restarts the pump's
     * TCP service for ip and pumpName. The work runs on the main thread (the service's handler
     * needs its looper), at once when called there.
     */
    public static void connectAP(String ssid, String password, boolean state, Activity activity, String ip, String pumpName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiManager(true, activity);
                // Both values must be non-empty to switch networks; otherwise Wi-Fi is only turned
                // on and the current network kept.
                if (!ssid.isEmpty() && !password.isEmpty())
                    switchAP(ssid, password, activity);

                // The constructor keeps the pump's address in the service's static fields.
                new TCPConnectionService(activity, ip, Constants.TCP_SERVER_PORT, pumpName, state);
                Intent intent = new Intent(activity, TCPConnectionService.class);
                // startService on a running service only calls onStartCommand again, so the
                // service is stopped first to make it start over with the values just set.
                if (isMyServiceRunning(TCPConnectionService.class, activity))
                    activity.stopService(intent);
                activity.startService(intent);
            }
        });
    }
}
