/*
 * Renders the public text field as a black-and-white bitmap in the chosen barcode format, one
 * pixel per module. It returns null when disabled or when encoding throws.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;

public final class BarcodeRenderer {
    public BarcodeFormat format;
    public String text;
    public boolean enabled;
    public final Bitmap render() {
        // A disabled renderer skips encoding entirely, so callers see the same null as on failure.
        if (!this.enabled) {
            return null;
        }
        try {
            EnumMap map = new EnumMap(EncodeHintType.class);
            map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Asking for a 1 by 1 size lets the writer fall back to its own minimum dimensions, so
            // the matrix is as small as the format allows.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(this.text, this.format, 1, 1, map);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                // Pixels are stored row by row, so cell (j, row) lands at row * width + j.
                int offset = row * width;
                for (int j = 0; j < width; j++) {
                    // Set modules become opaque black; clear modules become opaque white.
                    pixels[offset + j] = bitMatrix.get(j, row) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
