/*
 * Encodes text with ZXing's MultiFormatWriter into a bit matrix and paints one ARGB pixel per
 * module. The matrix's own width and height size both the pixel buffer and the bitmap.
 */
package com.pelvivia.coders.OneTapContact;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/** Draws a text as a black on white code of the given format and size. */
public class QrCodeGenerator {
    // Throws WriterException where the text doesn't fit the format.
    public Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        // Pixels are stored row by row: with a width of 200, module (3, 2) lands at index 2 * 200
        // + 3 = 403.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
