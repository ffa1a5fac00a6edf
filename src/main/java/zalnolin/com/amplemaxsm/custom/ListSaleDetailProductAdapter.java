/*
 * Shows the lines of a sale as a RecyclerView list, one row per SaleDetail in arrSaleDetail, with
 * each row wrapped in a ripple touch effect. onCreateViewHolder inflates the row and stores the
 * parent's Context in contex, which onBindViewHolder needs to load the font. RecyclerView creates
 * a holder before it binds it, so contex is set by the first bind. Binding fills six labels from
 * the item and saves the row position in the holder. The holder's click handler reports that
 * position to a ViewHolderEvents listener set on the holder.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.SaleDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListSaleDetailProductAdapter extends  RecyclerView.Adapter <ListSaleDetailProductAdapter.ViewHolder>  {

    /**
     * Must be assigned before the list is shown, because getItemCount reads its size directly.
     */
    public ArrayList<SaleDetail> arrSaleDetail;
    private Context contex;

    @Override
    public ListSaleDetailProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater Inflate = LayoutInflater.from(parent.getContext());

        // The holder receives the ripple wrapper as its itemView, and its findViewById calls still
        // reach the labels inside the inflated layout.
        ListSaleDetailProductAdapter.ViewHolder		mViewHolder	= new ListSaleDetailProductAdapter.ViewHolder(MaterialRippleLayout.on(Inflate.inflate(R.layout.item_list_sale_detail_product, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create());

        contex = parent.getContext();
        return ( mViewHolder );

    }

    @Override
    public int getItemCount() {
        return arrSaleDetail.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SaleDetail Item = arrSaleDetail.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // The dollar sign is a literal prefix. The pattern allows at most two fraction digits and
        // setMinimumFractionDigits forces two, so 1234.5 becomes "$1,234.50".
        DecimalFormat formatter = new DecimalFormat("$###,###,###.##");
        formatter.setMinimumFractionDigits(2);

        // Adds a minus before the dollar sign, so a discount of 12.5 shows as "-$12.50".
        DecimalFormat formatter2 = new DecimalFormat("-$###,###,###.##");
        formatter2.setMinimumFractionDigits(2);

        DecimalFormat formatter3 = new DecimalFormat(" $###,###,###.##");
        formatter3.setMinimumFractionDigits(2);

        try {
            holder.lbl1.setText(Item.Pro_Name);
            // Rounds the quantity to a whole number, so 2.0 shows as "2".
            holder.lbl2.setText(String.format("%.0f", Item.Sdt_Quatity));
            holder.lbl3.setText(Item.Sdt_Unit );
            // The shown price is unit price times factor: a price of 10 with factor 12 shows as "
            // $120.00", with the leading space from formatter3.
            holder.lbl4.setText(formatter3.format( Item.Sdt_Price * Item.Sdt_Factor) );
            holder.lbl5.setText( formatter2.format(Item.Sdt_Discount) );
            holder.lbl6.setText( formatter.format(Item.Sdt_Amount) );

            // This is inside the try, so if an earlier label throws, idx keeps the position from
            // this holder's previous bind and a click reports that position.
            holder.setIdx(position);
        } catch (Exception e){
            e.printStackTrace();
        }

        holder.lbl1.setTypeface(font, Typeface.BOLD);
        holder.lbl2.setTypeface(font, Typeface.BOLD);
        holder.lbl3.setTypeface(font, Typeface.BOLD);
        holder.lbl4.setTypeface(font, Typeface.BOLD);
        holder.lbl5.setTypeface(font, Typeface.BOLD);
        holder.lbl6.setTypeface(font, Typeface.BOLD);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        private ViewHolderEvents listener;
        public TextView lbl1;
        public TextView lbl2;
        public TextView lbl3;
        public TextView lbl4;
        public TextView lbl5;
        public TextView lbl6;

        int idx;

        public ViewHolder(View itemView) {
            super(itemView);

            lbl1 = (TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl1);
            lbl2 =(TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl2);
            lbl3 =(TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl3);
            lbl4 =(TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl4);
            lbl5 =(TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl5);
            lbl6 =(TextView) itemView.findViewById(R.id.listSaleDetailProd_lbl6);


            itemView.setOnClickListener(this);
        }

        public void setOnClickListener( ViewHolderEvents listener ){
            this.listener = listener;
        }

        public void setIdx( int c ){
            this.idx = c;
        }

        /**
         * Reports idx, the position saved at the last bind. Taps before a listener is set on the
         * holder do nothing.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
            {
                listener.onItemClick(idx);
            }
        }

    }

}
