package barcode;

import encoder.MatrixWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;

import java.util.EnumMap;

/**
 * Turns text into a barcode bitmap in the set format. Returns null when disabled or when encoding
 * fails.
 */
public final class BarcodeRenderer {
    public BarcodeFormat format;
    public String text;
    public boolean enabled;
    public final Bitmap render() {
        if (!this.enabled) {
            return null;
        }
        try {
            // Content is always encoded as UTF-8, whatever characters the text holds.
            EnumMap map = new EnumMap(EncodeHintType.class);
            map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix bitMatrix = new MatrixWriter(1).encode(this.text, this.format, map);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                int offset = row * width;
                for (int j = 0; j < width; j++) {
                    // Set modules become opaque black (0xFF000000); clear modules become opaque
                    // white (-1, that is 0xFFFFFFFF).
                    pixels[offset + j] = bitMatrix.get(j, row) ? -16777216 : -1;
                }
            }
            // ARGB_8888 holds the full 32-bit colour values written above.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
