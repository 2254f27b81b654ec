/*
 * Builds the end-of-day summary step from the shared wizard data in Constants.STEPPER_DATA, all
 * inside onCreateView. Pump readings are folded into one sales volume per fuel product for a
 * horizontal product list, and pump and tank readings also feed two paging carousels. POS
 * transactions are summed, and expenses are combined with the separately held Constants.EXPENSE.
 * Branch settings read from shared preferences decide whether a mobile money card is shown. The
 * screen reflects the data as it stands when the view is created, and nothing here refreshes it
 * later.
 */
package ng.com.epump.station.steps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;

import ng.com.epump.station.R;
import ng.com.epump.station.adapter.ProductAdapter;
import ng.com.epump.station.adapter.PumpSummaryAdapter;
import ng.com.epump.station.adapter.TankSummaryAdapter;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ProductItem;
import ng.com.epump.station.model.Util;

public class SummaryFragment extends Fragment {
    Activity activity;
    Context context;

    ViewPager pumpReadingPager, tankReadingPager;
    RecyclerView productRecycler;
    TextView txtPOS, txtExpense, txtMobileMoney;
    LinearLayout layoutOtherSummary, layoutExpense, layoutPOS, layoutMoMo;

    SharedPreferences settings;
    BranchSettings branchSettings;

    /**
     * One accumulator per product, created as new ProductItem instances in onCreateView, so
     * volumes are rebuilt each time the view is created.
     */
    ProductItem pms, ago, dpk, lpg;


    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        EODSummaryDTO dto = Constants.STEPPER_DATA;
        activity = getActivity();
        context = activity;
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        // A missing BRANCH_SETTINGS entry falls back to an empty JSON object, so Gson still
        // produces a BranchSettings with field defaults instead of null.
        branchSettings = new Gson().fromJson(settings.getString("BRANCH_SETTINGS", "{}"), BranchSettings.class);

        layoutOtherSummary = view.findViewById(R.id.layoutOtherSummary);
        layoutExpense = view.findViewById(R.id.layoutExpense);
        layoutPOS = view.findViewById(R.id.layoutPOS);
        layoutMoMo = view.findViewById(R.id.layoutMoMo);

        txtExpense = view.findViewById(R.id.txtExpense);
        txtPOS = view.findViewById(R.id.txtPOS);
        txtMobileMoney = view.findViewById(R.id.txtMobileMoney);

        productRecycler = view.findViewById(R.id.productRecycler);
        productRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        pms = new ProductItem("PMS");
        ago = new ProductItem("AGO");
        dpk = new ProductItem("DPK");
        lpg = new ProductItem("LPG");

        ArrayList<ProductItem> items = new ArrayList<>();

        double difference;
        for (PumpReadingDTO pumpReadingDTO : dto.getPumpReading()) {
            String product = pumpReadingDTO.getProduct();
            // Sold volume for one pump is the meter movement less rtt; e.g. opening 1000, closing
            // 1500 and rtt 20 add 480 to that product. Products other than the four names,
            // compared case-insensitively, are dropped.
            difference = ((pumpReadingDTO.getClosingRead() - pumpReadingDTO.getOpeningRead()) - pumpReadingDTO.getRtt());
            if (product.equalsIgnoreCase("pms")) {
                pms.setVolume(pms.getVolume() + difference);
            } else if (product.equalsIgnoreCase("ago")) {
                ago.setVolume(ago.getVolume() + difference);
            } else if (product.equalsIgnoreCase("dpk")) {
                dpk.setVolume(dpk.getVolume() + difference);
            } else if (product.equalsIgnoreCase("lpg")) {
                lpg.setVolume(lpg.getVolume() + difference);
            }
        }

        // The order PMS, AGO, LPG, DPK is the display order, and all four appear even when no pump
        // sold them.
        items.add(pms);
        items.add(ago);
        items.add(lpg);
        items.add(dpk);


        ProductAdapter productAdapter = new ProductAdapter(context, items, true, false);
        productRecycler.setAdapter(productAdapter);


        pumpReadingPager = view.findViewById(R.id.pumpReadingPager);
        PumpSummaryAdapter pumpReadingAdapter = new PumpSummaryAdapter(context, dto.getPumpReading());
        pumpReadingPager.setAdapter(pumpReadingAdapter);
        // With clipping off, the 40-pixel right padding lets the next page show beside the current
        // one.
        pumpReadingPager.setClipToPadding(false);
        pumpReadingPager.setPadding(10,0,40,0);
        pumpReadingPager.setPageMargin(40);
        pumpReadingPager.setOffscreenPageLimit(1);

        tankReadingPager = view.findViewById(R.id.tankReadingPager);
        TankSummaryAdapter tankSummaryAdapter = new TankSummaryAdapter(context, dto.getTankDip());
        tankReadingPager.setAdapter(tankSummaryAdapter);
        tankReadingPager.setClipToPadding(false);
        tankReadingPager.setPadding(10,0,40,0);
        tankReadingPager.setPageMargin(40);
        tankReadingPager.setOffscreenPageLimit(1);

        double totalPOS = 0;
        // A null or empty POS list leaves the total at 0.
        if (dto.getPosTrans() != null && dto.getPosTrans().size() > 0){
            for (PosDTO _pos: dto.getPosTrans()) {
                totalPOS += _pos.getAmount();
            }
        }

        txtPOS.setText(Util.decThousand(totalPOS));

        // The expense shown is this step's recorded expense amount plus the running
        // Constants.EXPENSE value.
        double totalExpenses = dto.getExpense().getAmount() + Constants.EXPENSE;
        txtExpense.setText(Util.decThousand(totalExpenses));


        // The weight sum is 3 when the mobile money card is visible and 2 when it is gone,
        // matching the number of cards left to share the row.
        if (branchSettings.isShowMobileMoney()){
            layoutOtherSummary.setWeightSum(3);
            layoutMoMo.setVisibility(View.VISIBLE);
            txtMobileMoney.setText(Util.decThousand(Constants.STEPPER_DATA.getMobileMoney()));
        }else{
            layoutOtherSummary.setWeightSum(2);
            layoutMoMo.setVisibility(View.GONE);
        }


        return view;
    }
}
