/*
 * Shows products as rows with a title, description and price, and reports row clicks to a
 * ProductListAdapterListener. The constructor stores the caller's list, listener and context.
 * onBindViewHolder reads that list by position on each bind.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.shop.ProductModel;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder> {

    /**
     * The constructor overwrites this empty list with the caller's list, which is then read
     * directly, so the caller's later changes appear after a notify call.
     */
    private List<ProductModel> productModels = new ArrayList<>();
    private ProductListAdapterListener listener;
    private Context context;
    private Language language;

    public ProductListAdapter(List<ProductModel> productModels, Context context, ProductListAdapterListener listener) {
        this.productModels = productModels;
        this.listener = listener;
        this.context = context;
        this.language = Language.getInstance(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ProductModel productModel = productModels.get(position);
        // Title and description are treated as language keys, so getText returns their translated
        // text.
        holder.tvTitle.setText(language.getText(productModel.getTitle()));
        holder.tvDescriptions.setText(language.getText(productModel.getDescriptions()));
        // The "format_toomans" language text is the format template, so it has to hold a specifier
        // that accepts the price's type, or String.format throws.
        holder.tvPrice.setText(String.format(language.getText("format_toomans"), productModel.getPrice()));
        // The listener is set again on each bind so it captures the product now in this row; a
        // null listener makes clicks do nothing.
        holder.lytRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(productModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return productModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTitle;
        protected TextView tvDescriptions;
        protected TextView tvPrice;
        protected View lytRoot;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDescriptions = (TextView) view.findViewById(R.id.tvDescriptions);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            lytRoot = view.findViewById(R.id.lytRoot);
        }
    }

    public interface ProductListAdapterListener {
        void onItemClick(ProductModel productModel);
    }
}
