/*
 * Restricts the decoder to QR codes and asks for a single decode. On the first result it returns
 * the text with RESULT_OK and closes. Backing out without a scan leaves the default canceled
 * result.
 */
package by.evrodor.movies;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

/**
 * Scans one QR code with the camera and returns its text in the "code" extra.
 */
public class ScanningQRActivity extends AppCompatActivity {

    /**
     * This package-private field is set in onCreate, and onResume and onPause rely on it being set
     * first.
     */
    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_qr);

        barcodeView = findViewById(R.id.barcodeView);
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // decodeSingle stops after the first successful decode, so the callback runs at most once.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent intent = new Intent();
                intent.putExtra("code", result.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview runs only between resume and pause, which ties it to the activity's
        // visibility.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
