/*
 * Holds the product rows of a sale in a swipeable list and keeps each row's quantity, discount and
 * amount current. arrProducts and arrInventory are parallel lists indexed by row. The
 * ListSaleProductAdapter shows arrProducts by reference, so each change to it is followed by a
 * notify call. The adapter reports swipe actions back through the SwipeRecyclerRowListener
 * methods: plus and minus go through updateRow, which reprices the row. updateRow, onItemDelete
 * and updateData then call the host ActivitySale's setTotal.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSaleProductAdapter;
import zalnolin.com.amplemaxsm.custom.SwipeRecyclerRowListener;
import zalnolin.com.amplemaxsm.model.Inventory;
import zalnolin.com.amplemaxsm.model.Product;
import zalnolin.com.amplemaxsm.model.ProductDiscount;
import zalnolin.com.amplemaxsm.model.ProductPrice;
import zalnolin.com.amplemaxsm.model.ProductUnit;
import zalnolin.com.amplemaxsm.model.SaleDetail;
import zalnolin.com.amplemaxsm.model.User;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FragmentSaleProducts extends Fragment implements SwipeRecyclerRowListener  {

    private RecyclerView recycler;
    private ListSaleProductAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView lblHead1,lblHead2,lblHead3,lblHead4,lblProducts;
    /**
     * Row i of arrProducts pairs with entry i of arrInventory; addProduct and onItemDelete change
     * both lists so they stay aligned.
     */
    ArrayList<SaleDetail> arrProducts = new ArrayList<>();
    ArrayList<ArrayList<Inventory>> arrInventory = new ArrayList<>();
    private Product objProduct;
    private ProductPrice objProductPrice;
    private ProductUnit objProductUnit;
    private ProductDiscount objProductDiscount;
    private User objUser;

    public FragmentSaleProducts() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sale_products, container, false);

        Typeface tipo = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");
        recycler = (RecyclerView) view.findViewById(R.id.sale_recy);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListSaleProductAdapter();
        adapter.setOnSwiperRecyclerRowListener(this);
        // The adapter gets this same list object, so rows added to arrProducts show up after a
        // notify call.
        adapter.arrSaleDetail = arrProducts;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        lblHead1 = (TextView)view.findViewById(R.id.sale_lblHead1);
        lblHead2 = (TextView)view.findViewById(R.id.sale_lblHead2);
        lblHead3 = (TextView)view.findViewById(R.id.sale_lblHead3);
        lblHead4 = (TextView)view.findViewById(R.id.sale_lblHead4);

        lblProducts = (TextView)view.findViewById(R.id.sale_lblProducts);

        lblHead1.setTypeface(tipo);lblHead2.setTypeface(tipo);lblHead3.setTypeface(tipo);lblHead4.setTypeface(tipo);
        lblProducts.setTypeface(tipo);

        // objUser is set only here, so updateRow can run only after the view has been created.
        objUser  = ((ActivitySale)getActivity()).objUser;

        return view;
    }

    /**
     * When you want to add new register to recycler.
     * @param detail Object for the new regiter
     * @param inventory inventory array for this register
     */
    public void addProduct(SaleDetail detail,ArrayList<Inventory> inventory){
        // Appends to both lists at the same index, then notifies only the new last position.
        arrProducts.add(detail);
        arrInventory.add(inventory);
        adapter.notifyItemInserted(arrProducts.size()-1);
    }


    /** onItemPlus to add 1 on quantity */
    @Override
    public void onItemPlus(int position) {
        try {
            // Adds one to the current quantity and lets updateRow reprice the row; a bad position
            // is caught and printed.
            updateRow(arrProducts.get(position).Sdt_Quatity+1,position);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /** onItemMinus to substract 1 on quantity */
    @Override
    public void onItemMinus(int position) {
        try {
            double cuantity;
            cuantity = arrProducts.get(position).Sdt_Quatity;
            // Quantity never drops below 1 this way: 3 becomes 2, while 1 stays 1 and is still
            // repriced.
            if(cuantity != 1)
                cuantity = cuantity-1;
            else
                cuantity = 1.0;
            updateRow(cuantity,position);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /** onItemDelete delete the register */
    @Override
    public void onItemDelete(int position) {
        // Removes from both lists at the same index. Open swipe menus are closed, and a full
        // refresh is used because every later row shifts up.
        arrProducts.remove(position);
        arrInventory.remove(position);
        adapter.closeAllItems();
        adapter.notifyDataSetChanged();
        ((ActivitySale)getActivity()).setTotal();
        // Once the last row is gone, the activity gets setEnabledSaleCondition(true).
        if(arrProducts.size()==0){
            ((ActivitySale)getActivity()).setEnabledSaleCondition(true);
        }
    }

    /**
     * When you plus or minus 1 on register use this, recalcculate the values
     * @param quantity the new quantity
     * @param position the position in array of recycler
     */
    void updateRow(double quantity, int position){
        // Reloads the product and its discounts on every change and uses only the first discount
        // entry; a product with no entry gets no discount. If the position is bad, the exception
        // is caught and the row is left unchanged. Discounts are per unit times quantity times
        // factor. For example, price 10, quantity 3, factor 2 and offer 0.5 give a total of 60, a
        // discount of 3 and an amount of 57.
        try {
            SaleDetail objDetail = arrProducts.get(position);

            double factor = objDetail.Sdt_Factor;
            double price = objDetail.Sdt_Price;
            double discount = 0.0;

            objProduct = new Product(objUser.Usr_Id);
            objProductDiscount = new ProductDiscount(objUser.Usr_Id);

            objProduct.setContext(getActivity());
            objProductDiscount.setContext(getActivity());

            objProduct.Pro_Id = objDetail.Pro_Id;
            objProductDiscount.Pro_Id = objDetail.Pro_Id;

            objProduct.getById();
            objProduct.ProductDiscounts = objProductDiscount.getByProductId();
            if(objProduct.ProductDiscounts.isEmpty()) objProduct.ProductDiscounts.add(new ProductDiscount(objUser.Usr_Id));

            // An Aut_Id other than 0 zeroes the three discount rates on the freshly loaded first
            // entry, so the row's discount comes out as 0.
            if(objDetail.Aut_Id !=0){
                objProduct.ProductDiscounts.get(0).Pds_SaleCondition = 0;
                objProduct.ProductDiscounts.get(0).Pds_Volume = 0;
                objProduct.ProductDiscounts.get(0).Pds_Offer = 0;
            }

            // The sale-condition discount applies only when the activity's current sale condition
            // has Sco_Days of 0.
            double dscConditions = (((ActivitySale)getActivity()).getSaleCondition().Sco_Days == 0)
                    ? objProduct.ProductDiscounts.get(0).Pds_SaleCondition*quantity*factor
                    : 0.0;
            // The volume discount needs total units, quantity times factor, at or above
            // Pds_VolumeCond. For example, quantity 3 and factor 2 give 6 units, which qualifies
            // for a condition of 5 but not 7.
            double dscVolume =  (quantity*factor >= objProduct.ProductDiscounts.get(0).Pds_VolumeCond)
                    ? objProduct.ProductDiscounts.get(0).Pds_Volume*quantity*factor : 0.0;
            double dscOffers = objProduct.ProductDiscounts.get(0).Pds_Offer*quantity*factor;

            discount = dscConditions+dscVolume+dscOffers;
            double totalamount = price*quantity*factor;
            double tatalRealamount = totalamount - discount;

            // Only quantity, discount and amount are written back; price and factor keep the
            // values the row was created with.
            arrProducts.get(position).Sdt_Quatity = quantity;
            arrProducts.get(position).Sdt_Discount = discount;
            arrProducts.get(position).Sdt_Amount  = tatalRealamount;

            adapter.notifyItemChanged(position);
            // The row is reopened after the refresh so its swipe actions stay visible for the next
            // press.
            adapter.openItem(position);

            ((ActivitySale)getActivity()).setTotal();
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Update the data of recycler and the total.
     */
    public void updateData(){
        // Reassigns the same list, refreshes every row, then recomputes the total.
        adapter.arrSaleDetail = arrProducts;
        adapter.notifyDataSetChanged();
        ((ActivitySale)getActivity()).setTotal();
    }

    public boolean validateFields(){
        // The order needs at least one product row.
        return arrProducts.size() != 0;
    }

    public boolean existProduct(int id){
        boolean exists = false;
        // A linear scan by Pro_Id that stops at the first match; an empty list gives false.
        for (SaleDetail detail : arrProducts) {
            if(detail.Pro_Id == id){
                exists = true;
                break;
            }
        }
        return exists;
    }
}
