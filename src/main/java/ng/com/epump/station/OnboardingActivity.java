/*
 * Acts as the entry screen. It first checks the "credentialFile" preferences for a saved
 * authorized session and, if one exists, routes straight to a screen chosen by the stored role.
 * Otherwise it shows a paged introduction that advances by itself every few seconds and offers a
 * login button. The auto-advance loop is a self-rescheduling runnable on a Handler: it starts in
 * onResume and stops in onPause, and it shares the current page index with the page-change
 * listener.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ng.com.epump.station.adapter.OnboardingAdapter;
import ng.com.epump.station.model.Constants;

public class OnboardingActivity extends AppCompatActivity {

    ViewPager viewPager;
    Button btnLogin;
    Context context;
    TabLayout pageSelector;

    private OnboardingAdapter onboardingAdapter;

    private Handler handler;
    /**
     * delay is the auto-advance interval in milliseconds. page is the index of the page currently
     * shown.
     */
    private int delay = 5000, page = 0;

    boolean authorized;
    String role;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        context = this;

        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();

        authorized = settings.getBoolean("AUTHORIZED", false);
        role = settings.getString("ROLE", "");
        Constants.ACCESS_TOKEN = settings.getString("ACCESS_TOKEN", "");

        // A session counts only if the AUTHORIZED flag is set and a non-empty access token was
        // stored. The token is copied into the global Constants before this check.
        if (authorized && !Constants.ACCESS_TOKEN.isEmpty()) {
            Constants.firstAuthorizedRequest = true;
            Constants.AUTHORIZED = true;

            Intent i;

            // Roles are compared without regard to case. Both "branch" and "sub branch manager"
            // open the report screen.
            if (role.equalsIgnoreCase("residential")) {
                i = new Intent(this, TankActivity.class);
            } else if (role.equalsIgnoreCase("company")) {
                editor.putString("PREV_ACTIVITY", "");
                editor.putString("VIEW", "COMPANY");
                editor.apply();
                i = new Intent(this, DashboardActivity.class);
            } else if (role.equalsIgnoreCase("branch") || role.equalsIgnoreCase("sub branch manager")) {
                i = new Intent(this, ReportActivity.class);
            } else if (role.equalsIgnoreCase("supervisor")) {
               i = new Intent(this, HomeActivity.class);
            } else if (role.equalsIgnoreCase("driver")) {
                i = new Intent(this, ProductOrdersActivity.class);
            } else {
                // An unrecognized role wipes every stored preference synchronously with commit(),
                // forcing a fresh login.
                i = new Intent(this, LoginActivity.class);
                editor.clear();
                editor.commit();
            }

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        handler = new Handler();

        btnLogin = findViewById(R.id.btnLogin);

        viewPager = findViewById(R.id.viewPager);
        onboardingAdapter = new OnboardingAdapter(context);
        viewPager.setAdapter(onboardingAdapter);

        pageSelector = findViewById(R.id.pageSelector);
        pageSelector.setupWithViewPager(viewPager, true);

        // The TabLayout's first child is the strip that holds the tab views. Each dot gets 10 px
        // of horizontal margin.
        for(int i = 0; i < pageSelector.getTabCount(); i++) {
            View tab = ((ViewGroup)pageSelector.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(10, 0, 10, 0);
            tab.requestLayout();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeping page in step with manual swipes means the timer advances from the page
                // the user is looking at, not from where it last left off.
                page = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        btnLogin.setOnClickListener(view -> {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        });

    }

    Runnable runnable = new Runnable() {
        public void run() {
            // Wraps around after the last page. For example, with 3 pages, page 2 goes back to 0;
            // otherwise page 1 goes to 2.
            if (onboardingAdapter.getCount()-1 == page) {
                page = 0;
            } else {
                page++;
            }

            viewPager.setCurrentItem(page, true);
            // Re-posts itself, so the loop runs until removeCallbacks in onPause.
            handler.postDelayed(this, delay);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the loop runs only while the screen is visible. Each resume
        // starts exactly one chain.
        handler.postDelayed(runnable, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

}
