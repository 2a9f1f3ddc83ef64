/*
 * Supplies the rows of UsRecyclerView: each row is inflated from sample_layout and shows a
 * product's style, color and size in three TextViews. The class extends ListAdapter and forwards
 * submitList, but the row count and each bound row come from the ProductList given to the
 * constructor, indexed by adapter position.
 */
package com.ixmenex.common.views.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmenex.R;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;

import java.util.List;

public class UsRecyclerViewAdapter<T> extends ListAdapter<ProductList<T>, RecyclerView.ViewHolder> {
    public static final String TAG = UsRecyclerView.class.getSimpleName();
    private UsDiffUtilCallbacks mCallbacks;
    private ProductList<T> mProductList;

    /**
     * The diff callback must be a UsDiffUtilCallbacks, because it is cast to that type here and
     * any other ItemCallback would throw ClassCastException.
     */
    public UsRecyclerViewAdapter(DiffUtil.ItemCallback<ProductList<T>> diffCallback, ProductList<T> productList) {
        super(diffCallback);
        this.mCallbacks = (UsDiffUtilCallbacks) diffCallback;
        mProductList = productList;
    }

    @Override
    public void submitList(@Nullable List<ProductList<T>> list) {
        super.submitList(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.from(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each adapter position maps one-to-one onto mProductList, which getItemCount also reads,
        // so both must use the same list for positions to stay in range.
        Product product = mProductList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.styleText.setText(product.style);
        viewHolder.colorText.setText(product.color);
        viewHolder.sizeText.setText(product.size);
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    @SuppressWarnings({"unchecked"})
    static class UsDiffUtilCallbacks<T> extends DiffUtil.ItemCallback<ProductList<T>> {
        static UsDiffUtilCallbacks create() {
            return new UsDiffUtilCallbacks();
        }

        @Override
        public boolean areItemsTheSame(@NonNull ProductList<T> oldItem, @NonNull ProductList<T> newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProductList<T> oldItem, @NonNull ProductList<T> newItem) {
            return false;
        }
    }

    /**
     * Holds the three TextViews found by id in the inflated row, so binding does not search the
     * view tree each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView styleText;
        public TextView colorText;
        public TextView sizeText;

        public ViewHolder(View iv) {
            super(iv);
            styleText = iv.findViewById(R.id.a);
            colorText = iv.findViewById(R.id.b);
            sizeText = iv.findViewById(R.id.c);
        }

        /**
         * Inflates with attachToRoot set to false because RecyclerView attaches the row to the
         * parent itself.
         */
        static ViewHolder from(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_layout, parent, false);
            return new ViewHolder(view);
        }

        private void bind() {

        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View iv) {
            super(iv);
        }

        static HeaderViewHolder from(ViewGroup parent) {
            return new HeaderViewHolder(parent);
        }
    }
}
