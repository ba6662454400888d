/*
 * Screen listing purchasable products, with a dialog to restore earlier purchases by code. The
 * adapter is bound once in onCreate to the productList field, and loadData refills that same list
 * in place and then notifies the adapter. onResume calls loadData, so the list reloads on first
 * start and every time the screen comes back. Loading also turns on feature flags in Constants for
 * products whose isCan_pay is false, and a successful restore reloads the list and closes the
 * dialog.
 */
package by.evrodor.movies;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.Adapters.ProductsPageAdapter;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Product;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ProductsActivity extends AppCompatActivity {
    ImageView back;
    ImageView restore;
    RecyclerView recyclerProducts;
    RelativeLayout spinContainer;
    RelativeLayout contentContainer;
    ProductsPageAdapter productsPageAdapter;
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled rather than
     * reassigned.
     */
    ArrayList<Product> productList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        back = findViewById(R.id.back);
        restore = findViewById(R.id.restore);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinContainer = findViewById(R.id.spinContainer);
        contentContainer = findViewById(R.id.contentContainer);


        recyclerProducts = findViewById(R.id.recyclerProducts);
        // The adapter is created empty here; rows appear once loadData has filled the list and
        // notified it.
        productsPageAdapter = new ProductsPageAdapter(LayoutInflater.from(this), productList, App.getCurrentActivity());
        recyclerProducts.setAdapter(productsPageAdapter);
        recyclerProducts.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        LinearLayoutManager.VERTICAL,
                        false
                )
        );

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticeDialog();
            }
        });
    }

    public void showNoticeDialog() {
        // Inflated with no parent because the dialog supplies the container through setView.
        final View content = LayoutInflater.from(this).inflate(R.layout.dialog_products_restore, null);
        final EditText userinput = content
                .findViewById(R.id.item_added);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content)
                .setTitle(
                        App.getStringFromSources(R.string.product_restore_ok_full)
                );

        // The positive button gets no listener here; one is attached once the dialog is shown,
        // because getButton returns the button only after show.
        builder.setPositiveButton(
                App.getStringFromSources(R.string.product_restore_ok),
                    null
                )
                .setNegativeButton(
                App.getStringFromSources(R.string.product_restore_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Own listener so the dialog stays open until the code is accepted
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Input is upper-cased first. Codes shorter than four characters are
                        // ignored with no request and no message, so "ab1" does nothing while
                        // "ab12" is sent as "AB12".
                        String code = userinput.getText().toString().toUpperCase();
                        if(code.length() < 4) return;

                        // Sends the code as the "code" parameter to the restore endpoint.
                        new API.Builder("https://api.movies.example/api/v16/products-restore")
                                .addParam("code", code)
                                .setCallbackError(new APIService.CallbackError(){
                                    @Override
                                    public void exec(VolleyError error) {
                                        // On failure only a toast is shown, and the dialog stays
                                        // open so the code can be edited and retried.
                                        Toast toast = Toast.makeText(
                                                App.getCurrentActivity(),
                                                App.getStringFromSources(R.string.product_restore_error),
                                                Toast.LENGTH_SHORT
                                        );
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                                        toast.show();
                                    }
                                })
                                .setCallback(new APIService.Callback() {
                                    @Override
                                    public void exec(String data) {
                                        Toast toast = Toast.makeText(
                                                App.getCurrentActivity(),
                                                App.getStringFromSources(R.string.product_restore_success),
                                                Toast.LENGTH_SHORT
                                        );
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                                        toast.show();
                                        // Reloads the products so the restored purchases show in
                                        // the list and their flags are set, then closes the
                                        // dialog.
                                        loadData();
                                        d.dismiss();
                                    }
                                })
                                .get();

                    }
                });
            }
        });

        // Showing the dialog fires the show listener above, which attaches the code handler to the
        // positive button.
        d.show();
    }

    private void loadData(){
        // The spinner replaces the list while the request is pending.
        spinContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        // Emptied before the request so the response replaces the list rather than adding to it.
        productList.clear();
        new API.Builder("https://api.movies.example/api/v16/all-products")
            .setCallbackError(App.getInstance().getCallbackErrorLoading())
            .setCallback(new APIService.Callback() {
                @Override
                public void exec(String data) {
                    Gson gson = new Gson();
                    Product.Response res = gson.fromJson(data, Product.Response.class);
                    productList.addAll(res.message);
                    for (int i = 0; i < productList.size(); i++){
                        // Only products with isCan_pay false change the flags, and only to true;
                        // nothing here resets a flag. Unknown slugs are ignored. For example, a
                        // product with slug "ads" and isCan_pay false sets WITHOUT_ADS.
                        if(!productList.get(i).isCan_pay()){
                            switch (productList.get(i).getSlug()){
                                case "chromecast":
                                    Constants.CHROMECAST = true;
                                    break;
                                case "downloading":
                                    Constants.DOWNLOADING = true;
                                    break;
                                case "ads":
                                    Constants.WITHOUT_ADS = true;
                                    break;
                            }
                        }
                    }
                    spinContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    // The adapter is told only after the list has been refilled.
                    productsPageAdapter.notifyDataSetChanged();
                }
            })
            .get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first load happens.
        loadData();
    }
}
