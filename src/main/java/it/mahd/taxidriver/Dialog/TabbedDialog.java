/*
 * Builds, in code, a white vertical layout with a title, a square QR image and an amount line. It
 * fills them from two values that DDApplication holds: the ViettelPay answer and the pending
 * online payment. The QR text goes through toQrBitmap, which copies a ZXing bit matrix into a
 * bitmap pixel by pixel. All sizes go through dp, so the QR square has the same physical size on
 * any screen. Nothing is fetched here, so both values must be stored before the dialog is shown; a
 * missing value leaves the image or the amount empty.
 */
package it.mahd.taxidriver.Dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.util.UtilView;

/**
 * Shows the saved ViettelPay answer as a QR code for the customer to scan, with the amount of the
 * pending online payment under it. The view is built in code.
 */
public class TabbedDialog extends DialogFragment {

    private static final String TAG = "TabbedDialog";
    /**
     * Side of the QR square in dp. It is used both for the ImageView and as the encode size, so
     * the bitmap fills the view without scaling; at density 2.0 this is 520 px.
     */
    private static final int QR_SIZE_DP = 260;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the data is
     * read in onCreateView instead of being passed in.
     */
    public TabbedDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getContext());
        title.setText("Quét mã QR để thanh toán ViettelPay");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        ImageView qrImage = new ImageView(getContext());
        // Fixed width and height in pixels from dp(QR_SIZE_DP); the image starts empty and is
        // filled below only when a code exists.
        root.addView(qrImage, new LinearLayout.LayoutParams(dp(QR_SIZE_DP), dp(QR_SIZE_DP)));

        TextView amount = new TextView(getContext());
        amount.setTextColor(Color.BLACK);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        amount.setGravity(Gravity.CENTER);
        root.addView(amount);

        ResQRCodeViettel info = DDApplication.getInstance().getViettelPayInfo();
        if (info != null && info.getCode() != null && !info.getCode().isEmpty()) {
            // toQrBitmap returns null when encoding fails, and setImageBitmap(null) then leaves
            // the view blank.
            qrImage.setImageBitmap(toQrBitmap(info.getCode(), dp(QR_SIZE_DP)));
        }
        // The amount is the one saved with the pending payment: the trip money, and the discount
        // on its own line when there is one.
        PayOnlineModel payOnline = DDApplication.getInstance().getPayOnlineInfo();
        if (payOnline != null) {
            String text = "Số tiền: " + UtilView.getFormatNumble().format(payOnline.getMoneyDialogPayOnline()) + " VND";
            // A discount of zero or less adds no second line.
            if (payOnline.getDiscountDialogPayOnline() > 0) {
                text += "\nKhuyến mãi: " + UtilView.getFormatNumble().format(payOnline.getDiscountDialogPayOnline()) + " VND";
            }
            amount.setText(text);
        }
        return root;
    }

    /**
     * Encodes the text as a black-on-white QR code of size x size pixels; null if it cannot be
     * encoded.
     */
    private static Bitmap toQrBitmap(String text, int size) {
        try {
            // Width and height are read back from the matrix below, not taken from size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index as setPixels expects with stride width: with width 520,
                    // point (3, 2) lands at 2 * 520 + 3 = 1043.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "QR encode failed", e);
            return null;
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and rounds, so 16 dp at density 1.5 gives
        // 24 px. It needs the fragment attached, because getResources() throws otherwise.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
