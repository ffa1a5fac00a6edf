/*
 * Shows sale lines as a swipeable RecyclerView list. Each row displays a SaleDetail from
 * arrSaleDetail plus a short code picked from its product key, and dragging from the row's right
 * edge reveals a delete action. onCreateViewHolder inflates the row and keeps the parent Context
 * in contex for the font loaded at bind. onBindViewHolder fills the labels, saves the row position
 * in the holder, sets up the swipe layout and hands the row to the swipe library's item manager.
 * Delete taps go to the SwipeRecyclerRowListener given through setOnSwiperRecyclerRowListener, and
 * row taps go to a ViewHolderEvents listener set on the holder.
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

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListSaleProductAdapter extends RecyclerSwipeAdapter<ListSaleProductAdapter.ViewHolder> {

    /**
     * Must be assigned before the list is shown, because getItemCount reads its size directly.
     */
    public ArrayList<SaleDetail> arrSaleDetail;
    private Context contex;
    private SwipeRecyclerRowListener listener;

    /**
     * Tells the swipe library which view id in each row is the SwipeLayout it manages. The same id
     * is looked up in the ViewHolder constructor.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return  R.id.listSaleProdcut_swipe;
    }

    public void setOnSwiperRecyclerRowListener( SwipeRecyclerRowListener listener){
        this.listener   =   listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater Inflate = LayoutInflater.from(parent.getContext());

        View       view = Inflate.inflate(R.layout.item_list_saleproduct, parent, false);

        contex = parent.getContext();


        return ( new ViewHolder(view) );
    }

    @Override
    public int getItemCount() {
        return arrSaleDetail.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SaleDetail Item = arrSaleDetail.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // The dollar sign is a literal prefix and two fraction digits are always shown, so 1234.5
        // becomes "$1,234.50". formatter2 and formatter3 differ only by the "-" prefix and the
        // leading space.
        DecimalFormat formatter = new DecimalFormat("$###,###,###.##");
        formatter.setMinimumFractionDigits(2);

        DecimalFormat formatter2 = new DecimalFormat("-$###,###,###.##");
        formatter2.setMinimumFractionDigits(2);

        DecimalFormat formatter3 = new DecimalFormat(" $###,###,###.##");
        formatter3.setMinimumFractionDigits(2);

        try {
            holder.lbl1.setText( Item.Pro_Name );
            holder.lbl2.setText( String.format("%.0f", Item.Sdt_Quatity) );
            holder.lbl3.setText( Item.Sdt_Unit );
            // The shown price is unit price times factor: a price of 10 with factor 12 shows as "
            // $120.00".
            holder.lbl4.setText( formatter3.format(Item.Sdt_Price * Item.Sdt_Factor) );
            holder.lbl5.setText( formatter2.format(Item.Sdt_Discount) );
            holder.lbl6.setText( formatter.format(Item.Sdt_Amount) );

            // This is inside the try, so a label that throws earlier leaves idx at the holder's
            // previous position.
            holder.setIdx(position);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Short product code shown for each known product key
        String key  =   Item.Pro_Key.trim();
        switch ( key ){
            case "PROD-01885":
            case "PROD-01851":
                holder.lbl7.setText("DH");
                break;

            case "PROD-01884":
            case "PROD-01850":
                holder.lbl7.setText("DG");
                break;

            case "PROD-01871":
            case "PROD-01841":
                holder.lbl7.setText("RH");
                break;

            case "PROD-01870":
            case "PROD-01840":
                holder.lbl7.setText("RG");
                break;

            case "PROD-04506":
            case "PROD-04507":
                holder.lbl7.setText("DP");
                break;

            case "PROD-07630":
                holder.lbl7.setText("RG");
                break;

            case "PROD-08813":
            case "PROD-08814":
                holder.lbl7.setText("RH");
                break;

            case "PROD-08815":
                holder.lbl7.setText("RG");
                break;

            case "PROD-01897":
            case "PROD-01903":
                holder.lbl7.setText("RH");
                break;

            case "PROD-01902":
                holder.lbl7.setText("RG");
                break;

            case "PROD-01854":
            case "PROD-01906":
            case "PROD-01888":
            case "PROD-01874":
            case "PROD-01866":
            case "PROD-01863":
            case "PROD-01844":
                holder.lbl7.setText("RS");
                break;

            case "PROD-01861":
            case "PROD-01864":
                holder.lbl7.setText("RH");
                break;

            case "PROD-04332":
            case "PROD-04339":
                holder.lbl7.setText("RG");
                break;

            // Holders are reused across rows, so an unknown key must clear the label rather than
            // keep the code from a previous item.
            default:
                holder.lbl7.setText("");
                break;

        }

        holder.lbl1.setTypeface(font, Typeface.BOLD);
        holder.lbl2.setTypeface(font, Typeface.BOLD);
        holder.lbl3.setTypeface(font, Typeface.BOLD);
        holder.lbl4.setTypeface(font, Typeface.BOLD);
        holder.lbl5.setTypeface(font, Typeface.BOLD);
        holder.lbl6.setTypeface(font, Typeface.BOLD);



        // PullOut slides the bottom wrapper in beside the row content as the row is dragged from
        // its right edge.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.listSaleProdcut_bottom_wrapper));
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onOpen(SwipeLayout layout) {
            }

        });

        // Reads holder.idx when tapped, so the delete reports the position from the latest bind.
        // The call has no null check, so setOnSwiperRecyclerRowListener must be called before any
        // delete tap.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(holder.idx);
            }
        });

        // Registers the row and its position with the library's item manager, which keeps the open
        // or closed state per position.
        mItemManger.bindView(holder.itemView, position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        private ViewHolderEvents listener;
        public TextView lbl1;
        public TextView lbl2;
        public TextView lbl3;
        public TextView lbl4;
        public TextView lbl5;
        public TextView lbl6;
        public TextView lbl7;
        /**
         * Found by the same id that getSwipeLayoutResourceId returns, so the library and this
         * holder work on the same view.
         */
        SwipeLayout swipeLayout;
        TextView txtDelete;

        int idx;

        public ViewHolder(View itemView) {
            super(itemView);

            lbl1 = (TextView) itemView.findViewById(R.id.listSaleProdcut_lbl1);
            lbl2 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl2);
            lbl3 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl3);
            lbl4 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl4);
            lbl5 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl5);
            lbl6 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl6);
            lbl7 =(TextView) itemView.findViewById(R.id.listSaleProdcut_lbl7);

            swipeLayout     =   (SwipeLayout)   itemView.findViewById( R.id.listSaleProdcut_swipe );
            txtDelete       = (TextView)      itemView.findViewById( R.id.listSaleProdcut_txtDelete);

            itemView.setOnClickListener(this);
        }

        public void setOnClickListener( ViewHolderEvents listener ){
            this.listener = listener;
        }

        public void setIdx( int c ){
            this.idx = c;
        }

        /**
         * Reports idx, the position saved at the last bind, to the holder's own listener. Taps
         * before one is set do nothing.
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
