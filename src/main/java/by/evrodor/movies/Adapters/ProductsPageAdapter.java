/*
 * Renders each Product as a title and a price line. Whether the price or the paid label appears
 * depends only on isCan_pay. The adapter sets no click handlers, so the rows are for display only.
 */
package by.evrodor.movies.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Product;

import java.util.List;

/**
 * List of products: title and price, or "bought" when the product can no longer be paid for.
 */
public class ProductsPageAdapter extends RecyclerView.Adapter<ProductsPageAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<Product> products;
    /**
     * The activity is used only to resolve the products_paid string resource.
     */
    private Activity activity;

    public ProductsPageAdapter(LayoutInflater inflater, List<Product> products, Activity activity) {
        this.inflater = inflater;
        this.products = products;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both text views are set on every bind, in either branch, so a recycled holder never
        // keeps the previous product's text.
        Product product = products.get(position);
        holder.title.setText(product.getTitle());
        // Example: a product with isCan_pay true and price "5" shows "5". With isCan_pay false the
        // price is ignored and the products_paid string is shown instead.
        holder.price.setText(product.isCan_pay() ? product.getPrice() : activity.getString(R.string.products_paid));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.productTitle);
            price = view.findViewById(R.id.productPrice);
        }
    }
}
