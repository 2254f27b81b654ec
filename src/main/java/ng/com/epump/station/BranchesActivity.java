/*
 * Shows the company's branches, lets the user filter and sort them, and saves the chosen branch as
 * the active one. onCreate first fills the list from the "BRANCHES" JSON cached in settings, then
 * request() fetches a fresh list through BranchPresenter. On success that list is sorted by name,
 * written back to the cache and shown through a new BranchAdapter. Tapping a branch stores its id,
 * address, name, time zone and currency in preferences and in Constants, then opens ReportActivity
 * and closes this screen. The menu toggles an animated filter field and can re-sort the list by
 * three other comparators.
 */
package ng.com.epump.station;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.BranchAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class BranchesActivity extends SideBarActivity {

    Branch branch;
    ListView lvBranch;
    Payload reqPayload;
    List<Branch> branches;
    Gson gson;
    BranchAdapter branchAdapter;

    Dialog alert;
    BranchPresenter presenter;
    /**
     * This becomes true only when the open animation ends and false when the close animation ends,
     * so a tap during an animation repeats the same direction.
     */
    boolean filterOpened = false;

    EditText txtFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches);

        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;

        lvBranch = findViewById(R.id.lvBranch);


        gson = new Gson();
        presenter = BranchPresenter.getInstance();


        // With no cache, the default "[]" yields an empty list, so the adapter already exists
        // before the network reply and the filter watcher can use it.
        String branchesJson = settings.getString("BRANCHES", "[]");
        Type type = new TypeToken<List<Branch>>() {}.getType();
        branches = gson.fromJson(branchesJson, type);
        populateBranches();


        PayloadBuilder builder = new PayloadBuilder();
        builder.setCompanyId(companyId);
        reqPayload = builder.branchesPayload();

        // The same alert field later holds the error dialog that request() creates on failure.
        alert = Util.loader("Fetching Branches...", activity);

        request();

        lvBranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                branch = (Branch) lvBranch.getItemAtPosition(i);
                // Each value is put into the editor and all of them are saved together by commit()
                // before the screen changes.
                editor.putString("BRANCH_ID", branch.getId().toString());

                // Null parts become empty strings, so a branch with a null city and the state "S"
                // gets the address " S".
                String address = (branch.getCity() == null ? "" : branch.getCity()) + " " +
                        (branch.getState() == null ? "" : branch.getState());
                editor.putString("BRANCH_ADDRESS", address);
                editor.putString("BRANCH_NAME", branch.getName());
                editor.putString("VIEW", "BRANCH");

                editor.putFloat("TIME_ZONE", branch.getTimeZone());
                editor.putString("CURRENCY", branch.getCurrency());
                editor.putString("CURRENCY_CODE", branch.getCurrencyCode());

                editor.commit();

                // The values are also copied into Constants, so code reading those fields sees the
                // new branch without reading preferences.
                Constants.TIME_ZONE = branch.getTimeZone();
                Constants.CURRENCY = branch.getCurrency();
                Constants.CURRENCY_CODE = branch.getCurrencyCode();

                Intent intent = new Intent(BranchesActivity.this, ReportActivity.class);
                BranchesActivity.this.startActivity(intent);

                // Finishing means that going back from ReportActivity does not return to this
                // list.
                BranchesActivity.this.finish();
            }
        });

        txtFilter = findViewById(R.id.txtFilter);
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke passes the whole text to the filter of whichever adapter is set
                // at that moment.
                branchAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The field starts fully transparent; the first filter tap fades it in, and the close
        // animation later hides it with GONE.
        txtFilter.setAlpha(0);
    }

    private void populateBranches(){
        branchAdapter = new BranchAdapter(context, branches);
        lvBranch.setAdapter(branchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.filter:
                if (filterOpened) {
                    txtFilter.animate()
                            .translationX(0)
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    txtFilter.setVisibility(View.GONE);
                                    filterOpened = false;
                                }
                            });
                } else {
                    txtFilter.setVisibility(View.VISIBLE);
                    txtFilter.animate()
                            .translationX(1)
                            .alpha(1.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    filterOpened = true;
                                    txtFilter.findFocus();
                                    txtFilter.requestFocus();
                                }
                            });
                }
                break;

            case R.id.sortAgo:
                // The sort reorders the activity's list, and notifyDataSetChanged makes the
                // ListView redraw, so the branch shown at a given position can change.
                Collections.sort(branches, Branch.branchAgoComparator);
                branchAdapter.notifyDataSetChanged();
                break;

            case R.id.sortdpk:
                Collections.sort(branches, Branch.branchDpkComparator);
                branchAdapter.notifyDataSetChanged();
                break;

            case R.id.sortpms:
                Collections.sort(branches, Branch.branchPmsComparator);
                branchAdapter.notifyDataSetChanged();
                break;
        }
        // Every handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void request(){
        // Without a company id no branches are requested.
        if (companyId == null) return;
        alert.show();
        presenter.branches(companyId.toString(), new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> branches, String error) {
                alert.dismiss();

                // A null list signals failure. error is parsed as JSON and its lowercase "message"
                // key is shown, or the parse exception's message if parsing fails.
                if(branches == null){

                    try{
                        JSONObject obj = new JSONObject(error);
                        alert = Util.alert("Error", obj.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }catch (Exception e){
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);

                    }

                }else{
                    // The list is sorted by name before caching, so the cached list shown on the
                    // next start is in name order too.
                    Collections.sort(branches, Branch.branchNameComparator);

                    String branchesJson = gson.toJson(branches);
                    editor.putString("BRANCHES", branchesJson);
                    editor.commit();

                    // This replaces the field so later sorts act on the new list, and
                    // populateBranches builds a fresh adapter for it.
                    BranchesActivity.this.branches = branches;
                    populateBranches();
                }

            }

            @Override
            public void onError(String title, String message) {
                alert.dismiss();
                // The dialog shows the first callback argument, title, as its message text.
                alert = Util.alert("Error", title, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

}
