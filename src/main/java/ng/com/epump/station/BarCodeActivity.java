/*
 * Scans a QR or Data Matrix code with the camera and uses its text to join a pump's Wi-Fi access
 * point. onCreate wires the custom action bar, a link to SalesPumpActivity, and swipe and button
 * handlers that flip between the front and back cameras; createCameraSource then builds a
 * BarcodeDetector and a CameraSource that feeds it. The camera starts once the preview surface
 * exists and the CAMERA permission is held, either directly from surfaceCreated or from
 * onRequestPermissionsResult. On the first frame with a code, the text is split on "|", the
 * connection details go into Constants, Util.connectAP runs on a background thread, and the
 * activity finishes with the code as an extra.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.OnSwipeTouchListener;
import ng.com.epump.station.model.Util;

public class BarCodeActivity extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 1000;
    private View lineView;
    private ImageView imgSwitchCamera;
    private Activity activity;
    private Context context;
    /**
     * Set once by claimResponse, so only one connect thread is started even though the detector
     * reports the code on many successive frames.
     */
    private boolean receivedResponse = false;
    private TextView tvAlternative;

    private SurfaceView cameraPreview;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private Camera.Parameters parameters;
    private CameraManager cameraManager;
    private Camera mCamera;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);

        activity = this;
        context = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = (LayoutInflater) ((AppCompatActivity) activity).getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.barcode_activity_actionbar, null);
            TextView txtTitle = (TextView) customView.findViewById(R.id.txtTitle);
            txtTitle.setText("Buy Fuel");

            ImageView imgView = (ImageView) customView.findViewById(R.id.imgBack);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The custom back image does the same as the system back button.
                   BarCodeActivity.super.onBackPressed();
                }
            });
            actionBar.setCustomView(customView);
        }

        tvAlternative = findViewById(R.id.tvAlternative);
        tvAlternative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SalesPumpActivity.class);
                intent.putExtra("action", Constants.ACTION);
                intent.putExtra("method", Constants.METHOD);
                // CLEAR_TOP together with the finish() below takes this scanner off the back
                // stack, so backing out of SalesPumpActivity does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        cameraPreview = findViewById(R.id.cameraPreview);
        // Swiping up or down on the preview toggles the camera, just like tapping imgSwitchCamera.
        cameraPreview.setOnTouchListener(new OnSwipeTouchListener(BarCodeActivity.this) {
            @Override
            public void onSwipeTop() {
                switchCamera();
            }

            @Override
            public void onSwipeBottom() {
                switchCamera();
            }
        });

        lineView = findViewById(R.id.lineView);

        imgSwitchCamera = findViewById(R.id.imgSwitchCamera);
        imgSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        createCameraSource();

    }

    private void createCameraSource() {
        // Only QR_CODE and DATA_MATRIX are decoded; codes in other formats are ignored.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                .build();

        // This uses the default camera facing; switchCamera reads getCameraFacing later to pick
        // the opposite one.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();


        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //Check for permission
                if (ActivityCompat.checkSelfPermission(BarCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission nothing starts here. On API 23 and up the permission
                    // is requested, and onRequestPermissionsResult starts the camera if it is
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                    }
                    return;
                } else {
                    try {
                        cameraSource.start(cameraPreview.getHolder());

                        // The line animation starts only after the camera is running, and
                        // animateLine reads the preview height at this point.
                        animateLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping closes the camera while there is no surface; surfaceCreated starts it
                // again when the surface is created anew.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // This runs on the detector's thread for each processed frame; an empty array
                // means no code was found in that frame.
                final SparseArray<Barcode> barCodes = detections.getDetectedItems();

                if (barCodes.size() > 0) {

                    Util.wifiManager(true, BarCodeActivity.this.context);


                    // The code text is split on a literal "|", which is escaped because split
                    // takes a regex. For "AP-7|Pump 1", payload[0] is "AP-7" and payload[1] is
                    // "Pump 1".
                    String[] payload = barCodes.valueAt(0).displayValue.trim().split("\\|");

                    // A code with fewer than two parts starts no connection, but the activity
                    // still returns the code and finishes below.
                    if(payload.length >= 2){
                        new Thread(() -> {
                            // Only the first qualifying detection gets true from claimResponse;
                            // later frames skip the connection.
                            if(claimResponse()) {
                                String ssid = payload[0];

                                // The access point's IP ends with the last dash-separated part of the SSID
                                String[] param = payload[0].trim().split("-");
                                // For the SSID "AP-7" the parts are "AP" and "7", so the address
                                // ends in .7. An SSID with no dash uses the whole SSID as the last
                                // part.
                                final String ipAddress = "192.168.4." + param[param.length - 1];
                                final String pumpName = payload[1];

                                // The values are stored in the static Constants fields, where code
                                // outside this activity can read the SSID, password, address and
                                // pump name.
                                Constants.SSID = ssid;
                                Constants.PASSWORD = "AP_PASSWORD_PLACEHOLDER";

                                Constants.IP_ADDRESS = ipAddress;
                                Constants.PUMPNAME = pumpName;

                                Util.connectAP(ssid, "AP_PASSWORD_PLACEHOLDER", false, activity, ipAddress, pumpName);
                            }
                        }).start();
                    }

                    // Create intent with data
                    Intent intent = new Intent();
                    // The trimmed full code text is returned under "barCode"; this runs for any
                    // detected code, whatever its number of parts.
                    intent.putExtra("barCode", barCodes.valueAt(0).displayValue.trim());
                    setResult(RESULT_CANCELED, intent);

                    finish();

                }


            }
        });

    }

    /**
     * Builds a new CameraSource on the same detector with the opposite facing and a requested
     * 1600x1024 preview, then starts it on the existing holder. A failure to start is only logged.
     */
    private void switchCamera(){
        cameraSource.stop();
        int lensFacing = cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK
                                                                    ? CameraSource.CAMERA_FACING_FRONT
                                                                    : CameraSource.CAMERA_FACING_BACK;
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setFacing(lensFacing)
                .setRequestedPreviewSize(1600, 1024)
                .build();

        try {
            cameraSource.start(cameraPreview.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera starts only when this screen's CAMERA request was granted; a denial leaves
        // the preview blank.
        if (requestCode == CAMERA_REQUEST && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraPreview.getHolder());
                animateLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves lineView from 50 px below the top of the preview to 50 px above its bottom and back
     * again, each pass taking 3 s, without end. For a 1000 px preview the line runs from 50 to
     * 950.
     */
    private void animateLine(){
        //Animate line
        TranslateAnimation animate = new TranslateAnimation(0, 0, 50, cameraPreview.getHeight() - 50);
        animate.setDuration(3000);
        animate.setRepeatCount(TranslateAnimation.INFINITE);
        animate.setRepeatMode(TranslateAnimation.REVERSE);
        lineView.startAnimation(animate);
    }

    /**
     * This is synchronized, so the check and the set happen as one step even when several threads
     * call it at once.
     */
    private synchronized boolean claimResponse() {
        if (receivedResponse) {
            return false;
        }
        receivedResponse = true;
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the camera source together with its underlying barcode detector.
        cameraSource.release();
        super.onDestroy();
    }

}
