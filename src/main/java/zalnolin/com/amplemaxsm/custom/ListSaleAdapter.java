package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.SaleDetail;
import zalnolin.com.amplemaxsm.model.SaleR;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows one SaleR per row with client names, dates, total and a three-line status text. Clicks are
 * relayed by row position to the listener set in setOnClickListener.
 */
public class ListSaleAdapter extends RecyclerView.Adapter<ListSaleAdapter.ViewHolder> implements ViewHolderEvents {
    // Variable con informacion a visualizar
    public ArrayList<SaleR> arrSale;

    // Relacion de eventos con ViewHolder
    private ViewHolderEvents listener;

    /**
     * Set in onCreateViewHolder and used in onBindViewHolder for the font and for loading the
     * client, so it must be set before any bind.
     */
    private Context contex;

    /**
     * Constructor para crear los campos de texto en cada columna y sus formato
     *
     */

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Campos a visualizar en Campos de tipo Textview
        public TextView lbl1 = null;
        public TextView lbl2 = null;
        public TextView lbl3 = null;
        public TextView lbl4 = null;
        public TextView lbl5 = null;
        public TextView lbl6 = null;


        // Relacion de eventos
        private ViewHolderEvents listener;
        /**
         * Rewritten on each bind since holders are reused. A click reports the last bound
         * position.
         */
        int idx; // Posocion donde se necuentra replicado el viewholder, posicion de la data en el arrData

        // Creamos un ViewHolder que apuntará a la información que colocamos en
        // el layout de forma individual en TextView
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.lbl1 = itemView.findViewById(R.id.listSale_lbl1);
            this.lbl2 = itemView.findViewById(R.id.listSale_lbl2);
            this.lbl3 = itemView.findViewById(R.id.listSale_lbl3);
            this.lbl4 = itemView.findViewById(R.id.listSale_lbl4);
            this.lbl5 = itemView.findViewById(R.id.listSale_lbl5);
            this.lbl6 = itemView.findViewById(R.id.listSale_lbl6);

            itemView.setOnClickListener(this);
        }

        // Evento seteado
        public void setOnClickListener(ViewHolderEvents listener){
            this.listener = listener;
        }

        // Seteamos el indice donde se encuentra replicado el viewholder = indice de lista data
        public void setIdx(int idx) {
            this.idx = idx;
        }

        @Override
        public void onClick(View v) {
            // Si tiene un controlador seteado, le vamos a notificar
            // a través de la interfaz que se hizo un click al elemento
            if(listener!=null)
                listener.onItemClick(idx);
        }
    }

    @Override
    public void onItemClick(int item) {
        if(listener != null)
            listener.onItemClick(item);
    }

    @Override
    public int getItemCount() {
        // arrSale must be assigned before the adapter is attached; a null list throws here.
        return arrSale.size();
    }

    // Cada que se cree el layout, pintara lo definido en este metodo
    @NonNull
    @Override
    public ListSaleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creamos una nueva vista
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Exportando el layout que se ha creador
        View v = inflater.inflate(R.layout.item_list_sale, parent, false);

        // Animacion de cada fila
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        // Wrapping with the ripple layout makes the whole row the click target.
        ListSaleAdapter.ViewHolder vh = new ListSaleAdapter.ViewHolder(rippleLayout);
        vh.setOnClickListener(this);

        contex = parent.getContext();

        // Retornamos la vista por defecto
        return vh;
    }

    // Visualizamos la informacion de la lista de ventas
    @Override
    public void onBindViewHolder(@NonNull ListSaleAdapter.ViewHolder holder, int position) {
        // Obtenemos el indice en la posicion recibida de la lista de ventas en memoria
        SaleR sale = arrSale.get(position);

        // Asignamos el tipo de letra
        Typeface mankalTypeFont = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");
        // Year-month-day with 24-hour time in the default time zone. A new formatter is created on
        // each bind.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Formato de decimales
        DecimalFormat decimalFormat = new DecimalFormat("$ ###,###,###.##");
        // The dollar sign and a space lead the number, with two decimals always shown: 1500
        // becomes "$ 1,500.00".
        decimalFormat.setMinimumFractionDigits(2);

        // Instanciamos el cliente
        Client client = new Client(sale.Usr_Id);
        // A client is rebuilt on every bind from the sale's Usr_Id and Cli_Id. Its name fields are
        // read only after loadByIdOnly runs.
        client.Cli_Id = sale.Cli_Id;
        client.setContext(contex);

        // Tomamos la informacion del cliente
        client.loadByIdOnly();

        // Informacion de la venta
        holder.lbl1.setText(client.Cli_Name);
        holder.lbl5.setText(client.Cli_ShortName);
        holder.lbl2.setText(dateFormatter.format(sale.Sal_Date));
        holder.lbl3.setText(dateFormatter.format(sale.Sal_RequiredDate));
        // lbl3 gets the required date, but GONE removes it and its space from the row.
        holder.lbl3.setVisibility(View.GONE);

        // Se indica el indice donde se ubica en el total, esto para efectos de realizar el onclick ↑
        holder.setIdx(position);

        // Mostrar total por venta
        StringBuilder strSale = new StringBuilder();
        // Calculo de total por la venta
        double totalSale = 0;
        for(SaleDetail saleDetail: sale.SaleDetail) {
            totalSale += saleDetail.Sdt_Amount;
        }
        holder.lbl4.setText(decimalFormat.format(totalSale));

        // Definimos el tipo de texto del registro seleccionado
        holder.lbl1.setTypeface(mankalTypeFont);
        holder.lbl2.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl3.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl4.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl5.setTypeface(mankalTypeFont);

        // Definimos el color por categorias, de acuerdo con el status de la venta
        if (sale.Sal_Status == 2 || sale.Sal_Status == 3 || sale.Sal_Status == 4){
            // Only statuses 2, 3 and 4 set a color; the other statuses set none here.
            int color = Color.parseColor("#FF7089A3");
            holder.lbl1.setTextColor(color);
            holder.lbl2.setTextColor(color);
            holder.lbl3.setTextColor(color);
            holder.lbl4.setTextColor(color);
            holder.lbl5.setTextColor(color);
        }

        // Mostraremos la descripcion del catalogo segun el valor del status de la venta
        // Sal_Status
        switch (sale.Sal_Status){
            // A status with no case, such as 1 or 4, adds nothing, and the text then begins with
            // the newline of the order line. 8 reads as 2, 9 as 3, and 10 and 11 share one label.
            case 0:
                strSale.append("Pendiente validaciones");
                break;
            case 2:
                strSale.append("Validado");
                break;
            case 3:
                strSale.append("Cancelado");
                break;
            case 5:
                strSale.append("Pendiente asignación bodega");
                break;
            case 6:
                strSale.append("Cancelado por inventario");
                break;
            case 7:
                strSale.append("Cancelado por bodega");
                break;
            case 8:
                strSale.append("Validado");
                break;
            case 9:
                strSale.append("Cancelado");
                break;
            case 10:
                strSale.append("Pendiente Liberar CxC");
                break;
            case 11:
                strSale.append("Pendiente Liberar CxC");
                break;
            case 12:
                strSale.append("Cancelado CxC");
                break;
        }

        // Mostraremos la descripcion orden segun valor del estatus orden
        // Ord_Estatus
        switch (sale.Ord_Estatus) {
            // The cases are not in numeric order. Any value other than 1, 2, 3, 5 or 6 shows a
            // dash.
            case 1:
                strSale.append("\nEstatus Orden: POR EMBARCAR");
                break;
            case 5:
                strSale.append("\nEstatus Orden: EMBARCADA");
                break;
            case 3:
                strSale.append("\nEstatus Orden: CANCELADA");
                break;
            case 2:
                strSale.append("\nEstatus Orden: PENDIENTE VALIDACIÓN COSTO ENTREGA");
                break;
            case 6:
                strSale.append("\nEstatus Orden: AUTORIZADA COSTO ENTREGA");
                break;
            default:
                strSale.append("\nEstatus Orden: -");
                break;
        }

        // Mostraremos la descripcion de entrega si la hay
        // Ord_EstatusEmbarqueDesc
        if (sale.Ord_EstatusEmbarqueDesc == null){
            // A missing delivery description shows a dash instead of the text null.
            strSale.append("\nEstatus Entrega: -");
        } else {
            strSale.append("\nEstatus Entrega: "+sale.Ord_EstatusEmbarqueDesc);
        }

        // lbl6 receives the sale status, order status and delivery status on separate lines.
        holder.lbl6.setText(strSale);
    }

    // Assign the listener implemented events interface
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }
}
