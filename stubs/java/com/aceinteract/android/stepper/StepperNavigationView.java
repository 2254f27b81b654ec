package com.aceinteract.android.stepper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Stand-in for android-stepper's StepperNavigationView (com.aceinteract.android.stepper, not
 * served by any registry here): a row of numbered steps, one per destination of a nav graph in the
 * graph's order (the order of the destinations' ids), with the current one in bold.
 * goToNextStep/goToPreviousStep navigate the NavController to the next/previous destination, and
 * the listener hears of every step reached and of a Next asked for on the last step.
 * The steps come from the NavController given to setupWithNavController; asked for before that,
 * getMenu() takes them from the nearest NavHostFragment in the layout around this view.
 */
public class StepperNavigationView extends LinearLayout {

    private Menu mMenu;
    private NavController mNavController;
    private StepperNavListener mListener;
    private int mCurrentStep;

    public StepperNavigationView(Context context) {
        this(context, null);
    }

    public StepperNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One item per step, its id the destination's id and its title the destination's label. */
    public Menu getMenu() {
        if (mMenu == null) {
            NavController controller = mNavController != null ? mNavController : findNavController();
            mMenu = new PopupMenu(getContext(), this).getMenu();
            if (controller != null) {
                for (NavDestination destination : controller.getGraph()) {
                    mMenu.add(Menu.NONE, destination.getId(), Menu.NONE, destination.getLabel());
                }
            }
            showSteps();
        }
        return mMenu;
    }

    public void setupWithNavController(NavController navController) {
        mNavController = navController;
        mMenu = null;
        getMenu();
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                int step = indexOf(destination.getId());
                if (step < 0 || step == mCurrentStep) return;
                mCurrentStep = step;
                showSteps();
                if (mListener != null) mListener.onStepChanged(step);
            }
        });
    }

    public void setStepperNavListener(StepperNavListener listener) {
        mListener = listener;
    }

    public void goToNextStep() {
        if (mCurrentStep < getMenu().size() - 1) {
            mNavController.navigate(mMenu.getItem(mCurrentStep + 1).getItemId());
        } else if (mListener != null) {
            mListener.onCompleted();
        }
    }

    /**
     * On the first step, shows that step anew, so it is built again from what was loaded since.
     */
    public void goToPreviousStep() {
        if (mCurrentStep > 0) {
            int id = getMenu().getItem(mCurrentStep - 1).getItemId();
            if (!mNavController.popBackStack(id, false)) mNavController.navigate(id);
        } else {
            int id = getMenu().getItem(0).getItemId();
            mNavController.navigate(id, null, new NavOptions.Builder().setPopUpTo(id, true).build());
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).getItemId() == id) return i;
        }
        return -1;
    }

    private void showSteps() {
        removeAllViews();
        for (int i = 0; i < mMenu.size(); i++) {
            CharSequence title = mMenu.getItem(i).getTitle();
            TextView step = new TextView(getContext());
            step.setText((i + 1) + (title != null ? " " + title : ""));
            step.setTypeface(null, i == mCurrentStep ? Typeface.BOLD : Typeface.NORMAL);
            step.setPadding(8, 8, 8, 8);
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** The NavHostFragment closest to this view: first among its parent's views, then higher up. */
    private NavController findNavController() {
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) return null;
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        for (View view = this; view.getParent() instanceof View; ) {
            view = (View) view.getParent();
            NavHostFragment host = findNavHost(view, fragmentManager);
            if (host != null) return host.getNavController();
        }
        return null;
    }

    private NavHostFragment findNavHost(View view, FragmentManager fragmentManager) {
        if (view.getId() != View.NO_ID) {
            Fragment fragment = fragmentManager.findFragmentById(view.getId());
            if (fragment instanceof NavHostFragment) return (NavHostFragment) fragment;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavHostFragment host = findNavHost(group.getChildAt(i), fragmentManager);
                if (host != null) return host;
            }
        }
        return null;
    }
}
