package it.mahd.taxidriver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import camera.CameraStandIn;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;

/**
 * Full-screen QR scanner. It reads the camera frames until one holds a QR code and hands the code
 * to {@link #callBack}. Int extra "TypeThanhToan": 2 = a prepaid card, whose text is given whole as
 * a {@link QRCodeCardModel}; any other value = a payment code, whose text is
 * {"id":"&lt;transaction id&gt;","code":"&lt;code&gt;"}, given as a {@link QRCodeModel}. Closing
 * the screen without a code gives the callback null.
 */
public class FullScannerActivity extends AppCompatActivity implements CameraStandIn.FrameCallback {

    public interface CallBack {
        void onResult(QRCodeModel m);

        void onResult(QRCodeCardModel m);
    }

    /** Set by the caller before starting the scanner; the latest one set gets the result. */
    public static CallBack callBack;

    private int typeThanhToan;
    private ImageView imgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(((DDApplication) getApplication()).getRequestedOrientation());
        setContentView(R.layout.activity_full_scanner);
        typeThanhToan = getIntent().getIntExtra("TypeThanhToan", 0);
        imgPreview = findViewById(R.id.imgPreview);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraStandIn.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraStandIn.stop();
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (isFinishing()) return;
        imgPreview.setImageBitmap(frame);
        String text = decode(frame);
        // A frame without a QR code: keep scanning.
        if (text == null) return;
        if (typeThanhToan == 2) {
            finishWith(null, new QRCodeCardModel(text));
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            finishWith(new QRCodeModel(json.getString("id"), json.getString("code")), null);
        } catch (JSONException e) {
            Toast.makeText(this, "Mã QR không phải mã thanh toán, vui lòng quét lại", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(null, null);
    }

    private void finishWith(QRCodeModel code, QRCodeCardModel card) {
        setResult(code != null || card != null ? RESULT_OK : RESULT_CANCELED);
        finish();
        if (callBack == null) return;
        if (typeThanhToan == 2) {
            callBack.onResult(card);
        } else {
            callBack.onResult(code);
        }
    }

    /**
     * The text of the QR code in the frame, or null when there is none.
     */
    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
