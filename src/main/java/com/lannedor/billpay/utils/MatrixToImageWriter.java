package com.lannedor.billpay.utils;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

public class MatrixToImageWriter {
  private static final int BLACK = 0xFF000000;
  private static final int WHITE = 0xFFF1F8E9;

  /**
   * Renders a {@link BitMatrix} as an ARGB bitmap, where "true" bits are
   * drawn with BLACK and "false" bits with WHITE.
   */
  public static Bitmap encodeAsBitmap(BitMatrix matrix) {
    if (matrix == null) {
      return null;
    }

    int width = matrix.getWidth();
    int height = matrix.getHeight();
    // Row-major layout: pixel (x, y) sits at y * width + x. For example, (3, 2) in a 10-wide
    // matrix is at index 23.
    int[] pixels = new int[width * height];
    int offset;

    // All are row major
    for (int y = 0; y < height; y++) {
       offset = y * width;

      for (int x = 0; x < width; x++) {
        pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

    return bitmap;
  }

}
