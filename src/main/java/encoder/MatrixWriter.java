package encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Encodes text as a square barcode matrix of the given size through ZXing's MultiFormatWriter; a
 * size smaller than the code needs gives the code at its natural size.
 */
public final class MatrixWriter {

    private final int size;

    public MatrixWriter(int size) {
        this.size = size;
    }

    public BitMatrix encode(String text, BarcodeFormat format, Map<EncodeHintType, ?> hints)
            throws WriterException {
        return new MultiFormatWriter().encode(text, format, size, size, hints);
    }
}
