/*
 * Binds a list of product items to RecyclerView rows that show the name in upper case, the amount
 * after the currency code, the volume in litres, and an icon and name colour picked by product
 * name. The two flags given to the constructor are read by each ViewHolder when it is created, so
 * they decide for every row whether amount and volume appear, while onBindViewHolder only fills in
 * text, icon and colour. Each holder remembers the layout's own icon and name colours so a
 * recycled row can be put back to them.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ProductItem;
import ng.com.epump.station.model.Util;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    Intent intent;
    private LayoutInflater mInflater;
    private ArrayList<ProductItem> IProducts;
    private Context mContext;
    private boolean mShowAmount;
    private boolean mShowVolume;

    // data is passed into the constructor
    public ProductAdapter(Context context, List<ProductItem> products, boolean mShowVolume, boolean mShowAmount) {
        try {
            this.mContext = context;
            // The caller's list is kept by reference, not copied. A List that is not an ArrayList
            // makes this cast throw, and the catch then leaves both flags false and the inflater
            // unset.
            this.IProducts = (ArrayList<ProductItem>) products;
            this.mShowAmount = mShowAmount;
            this.mShowVolume = mShowVolume;
            this.mInflater = LayoutInflater.from(this.mContext);
        }catch(Exception e){

        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
        try {
            // A negative position skips binding and leaves the row as it was.
            if (position >= 0) {
                ProductItem prod = IProducts.get(position);
                holder.name.setText(String.valueOf(prod.getName().toUpperCase()));
                holder.amount.setText(String.format("%s %s", Constants.CURRENCY_CODE, Util.decThousand((prod.getAmount()))));
                holder.volume.setText(String.format("%s ltrs", Util.decThousand(prod.getVolume())));
                // Matching ignores case. A name outside these four gets the row's original icon and colour.
                if (prod.getName().equalsIgnoreCase("pms")) {
                    holder.image.setImageResource(R.drawable.ic_oil_pms);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.colorLightBlue));
                } else if (prod.getName().equalsIgnoreCase("ago")) {
                    holder.image.setImageResource(R.drawable.ic_oil_ago);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.colorLightGreen));
                } else if (prod.getName().equalsIgnoreCase("dpk")) {
                    holder.image.setImageResource(R.drawable.ic_oil_dpk);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.colorLightRed));
                } else if (prod.getName().equalsIgnoreCase("lpg")) {
                    holder.image.setImageResource(R.drawable.ic_oil_lpg);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.image.setImageDrawable(holder.defaultImage);
                    holder.name.setTextColor(holder.defaultNameColors);
                }
            }
        }catch(Exception e){

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return IProducts.size();
    }


    // stores and recycles views as they are scrolled off screen
     public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView volume;
        TextView amount;
        ImageView image;
        /**
         * These are captured before any bind changes the views, so they hold the layout's own icon
         * and text colours. The fallback branch in onBindViewHolder reapplies them to a recycled
         * row that last showed a known product.
         */
        Drawable defaultImage;
        ColorStateList defaultNameColors;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtProduct);
            volume = itemView.findViewById(R.id.txtVolume);
            amount = itemView.findViewById(R.id.txtAmount);
            image = itemView.findViewById(R.id.imgProd);
            defaultImage = image.getDrawable();
            defaultNameColors = name.getTextColors();

            // This runs once per holder using the adapter-wide flags. With the amount hidden, the
            // volume takes its place at 16sp bold; with the amount shown, the volume is 14sp
            // normal.
            if(!mShowAmount){
                amount.setVisibility(View.GONE);
                volume.setTextSize(16);
                volume.setTypeface(volume.getTypeface(), Typeface.BOLD);
            }else{
                amount.setVisibility(View.VISIBLE);
                volume.setTextSize(14);
                volume.setTypeface(volume.getTypeface(), Typeface.NORMAL);
            }
            // This is checked after the sizing above, so a hidden volume still gets its size and
            // style but stays GONE. With both flags false, a row shows only the icon and name.
            if(!mShowVolume)
                volume.setVisibility(View.GONE);
            else
                volume.setVisibility(View.VISIBLE);

        }
    }
}
