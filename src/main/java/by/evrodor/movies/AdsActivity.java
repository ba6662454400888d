/*
 * Screen for removing ads. It signs the user in with Google, asks the server whether the
 * ad-removal product is paid for, and then lets a paid user link a TV code to this device. The ID
 * token from sign-in is stored in default shared preferences under "auth_token" and read back in
 * onCreate, so checkAuth decides at start whether to show only the sign-in button or the purchase
 * controls. With a token, setupUI(true) posts the purchase check, whose callbacks set isAlreadyPay
 * and videoPurchase and then call setupUI(false) to switch the TV code controls on or off.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import by.evrodor.movies.CustomElements.LoadButton;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.VideoPurchase;
import com.example.movieclasses.Constants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public class AdsActivity extends AppCompatActivity {
    /**
     * Product id sent as "product_id" in the purchase check.
     */
    private final String VIDEO_ADS = "remove_all_ads";
    LoadButton disableAds;
    RelativeLayout spinContainer;
    NestedScrollView contantContainer;
    private boolean isAlreadyPay = false;
    EditText tvCode, myCode;
    Button scanQr;
    /**
     * Request code for ScanningQRActivity. It differs from RC_SIGN_IN (1), so onActivityResult can
     * tell the two results apart.
     */
    int scanRequest = 9123;
    Activity activity;
    ImageView back;
    LinearLayout containerMyCode, containerTvCode;
    LoadButton save;
    VideoPurchase videoPurchase;

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_PHONE_SCANNING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsActivity.this.finish();
            }
        });

        disableAds = findViewById(R.id.disableAds);
        save = findViewById(R.id.save);
        spinContainer = findViewById(R.id.spinContainer);
        contantContainer = findViewById(R.id.contantContainer);
        tvCode = findViewById(R.id.tvCode);
        myCode = findViewById(R.id.myCode);
        scanQr = findViewById(R.id.scanQr);
        containerMyCode = findViewById(R.id.containerMyCode);
        containerTvCode = findViewById(R.id.containerTvCode);

        // The TV code field, the scanner and save start disabled. Only a successful purchase check
        // enables them through setupUI(false).
        tvCode.setEnabled(false);
        scanQr.setEnabled(false);
        save.setVisibility(View.GONE);
        this.activity = this;
        disableAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shows the same device id that both server requests send as "device_id".
        myCode.setText(App.getInstance().getDeviceId_2());

        scanQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_PHONE_SCANNING);
                } else openScanQR();
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the button into its loading state. Both the error callback and the success
                // callback call stopLoad, so the button leaves that state whichever way the
                // request ends.
                save.load();
                // Whatever is in the field is sent as is, including an empty string.
                String atv_id = tvCode.getText().toString();

                new API.Builder("https://api.movies-service.example/api/v9/purchasetv")
                        .addParam("device_id", App.getInstance().getDeviceId_2())
                        .addParam("atv_id", atv_id)
                        .setCallbackError(new API.CallbackError() {
                            @Override
                            public void exec(VolleyError error) {
                                showToast(R.string.error_fragment_message);
                                save.stopLoad();
                            }
                        })
                        .setCallback(new API.Callback() {
                            @Override
                            public void exec(String result) {
                                showToast(R.string.settings_ads_saved);
                                save.stopLoad();
                            }
                        })
                        .post();

            }
        });


        // Reads the token saved by handleSignInResult, so a user who signed in before skips the
        // sign-in button.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        editor = sharedPreferences.edit();
        auth_token = sharedPreferences.getString("auth_token", null);
        // Asks for an ID token for the server client id, because getIdToken is later used as the
        // "token" parameter of the purchase check.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        // Runs last, after every view and the sign-in client are set up, because both branches
        // touch those views.
        checkAuth();
    }

    GoogleSignInAccount googleSignInAccount;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String auth_token = null;
    static int RC_SIGN_IN = 1;
    GoogleSignInClient signInClient;
    SignInButton signInButton;

    /**
     * With no token, only the sign-in button is visible. With a token, the purchase controls
     * appear, save stays hidden until the server answers, and setupUI(true) starts the server
     * check.
     */
    private void checkAuth() {
        if (auth_token == null) {
            containerMyCode.setVisibility(View.GONE);
            containerTvCode.setVisibility(View.GONE);
            containerTvCode.setVisibility(View.GONE);
            disableAds.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        } else {
            signInButton.setVisibility(View.GONE);
            containerMyCode.setVisibility(View.VISIBLE);
            containerTvCode.setVisibility(View.VISIBLE);
            containerTvCode.setVisibility(View.VISIBLE);
            disableAds.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            setupUI(true);
        }
    }

    void openScanQR() {
        Intent intentScannerActivity = new Intent(activity, ScanningQRActivity.class);
        startActivityForResult(intentScannerActivity, scanRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in result is handled whatever the resultCode is, because
        // getSignedInAccountFromIntent reports a failure through the task, and handleSignInResult
        // catches it.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // Only a successful scan is read. The scanner returns the text under the "code" extra, and
        // it replaces the field's content.
        if (requestCode == scanRequest && resultCode == RESULT_OK) {
            String codeString = data.getStringExtra("code");
            tvCode.setText(codeString);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException if sign-in failed, so the code below runs only for a
            // completed sign-in.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                googleSignInAccount = account;
                auth_token = googleSignInAccount.getIdToken();
                editor.putString("auth_token", auth_token);
                // commit writes synchronously, so the token is stored before checkAuth starts the
                // server request.
                editor.commit();
                checkAuth();
            }

        } catch (ApiException e) {
            // A failed sign-in only logs the status code, and the sign-in button stays visible.
            Log.d("ADS", e.getStatusCode() + "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if ((requestCode == REQUEST_PERMISSION_PHONE_SCANNING)) {
            // an empty result means the request was cancelled
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        openScanQR();
                    }
                });
        }
    }


    private void showToast(int id) {

        Toast toast = Toast.makeText(getApplicationContext(), App.getStringFromSources(id), Toast.LENGTH_SHORT);
        // Horizontally centred at the bottom, 100 pixels up from the edge.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);
        toast.show();

    }


    /**
     * Posts the product id, the token and the device id. A success response marks the product as
     * paid. A 401 drops the token held in memory and, through checkAuth, shows the sign-in button
     * again; the stored preference is not changed here. A 404 marks it as unpaid. Any other status
     * goes to the app-wide error callback and closes the screen.
     */
    private void updateOnServer() {
        disableAds.load();
        API.build("https://api.movies-service.example/api/v9/purchase")
                .setTag("VALIDATE_PA")
                .addParam("product_id", VIDEO_ADS)
                .addParam("token", auth_token)
                .addParam("device_id", App.getInstance().getDeviceId_2())
                .setCallback(new API.Callback() {
                    @Override
                    public void exec(String response) {
                        // The flag is set before parsing, and setupUI(false) then reads both
                        // isAlreadyPay and videoPurchase.
                        isAlreadyPay = true;

                        disableAds.stopLoad();
                        VideoPurchase.Response tmp = new Gson().fromJson(response, VideoPurchase.Response.class);
                        videoPurchase = tmp.message;
                        // Sets the app-wide WITHOUT_ADS constant, which the 404 branch sets back
                        // to false.
                        Constants.WITHOUT_ADS = true;
                        setupUI(false);
                    }
                })
                .setCallbackError(new API.CallbackError() {
                    @Override
                    public void exec(VolleyError error) {
                        disableAds.stopLoad();
                        // no network response (e.g. no connection) falls through to the generic error handling
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                        switch (statusCode){
                            case 401:
                                auth_token = null;
                                checkAuth();
                                break;

                            case 404:
                                Constants.WITHOUT_ADS = false;
                                isAlreadyPay = false;
                                setupUI(false);
                                break;
                            default:
                                // This also covers statusCode 0, for example when there is no
                                // response at all, so the screen closes after the app-wide handler
                                // runs.
                                App.getInstance().getCallbackErrorLoading().exec(error);
                                finish();
                        }
                    }
                })
                .post();
    }

    /**
     * With true, this only starts the server check, whose callbacks call it again with false. In
     * this activity, isAlreadyPay becomes true only in the success callback, right after
     * videoPurchase is assigned, so the paid branch reads a parsed purchase.
     */
    void setupUI(boolean onServerRequest) {

        if (onServerRequest) {
            updateOnServer();
            return;
        }

        if (isAlreadyPay) {
            disableAds.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            tvCode.setEnabled(true);
            // Pre-fills the TV code that the server reports as already linked, which the user can
            // change and save.
            tvCode.setText(videoPurchase.getAtv_id());
            scanQr.setEnabled(true);
        } else {
            disableAds.setVisibility(View.VISIBLE);
            tvCode.setEnabled(false);
            scanQr.setEnabled(false);
            // Clears any code left in the field from an earlier state.
            tvCode.setText("");
            save.setVisibility(View.GONE);
        }
    }
}
