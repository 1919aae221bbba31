/*
 * Blurs a bitmap with a separable box filter. blur copies the pixels into an array, boxPass
 * averages along rows into a second array, then along columns back into the first, and the result
 * goes into a new ARGB_8888 bitmap.
 */
package sg.com.fendador.taxibooking.CustomView;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur for the frosted backgrounds behind dialogs.
 */
public class BlurHelper {

	/**
	 * Returns a new bitmap where each pixel is the average of the pixels within radius of it,
	 * horizontally and then vertically. The source is left unchanged.
	 */
	public static Bitmap blur(Context context, Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		boxPass(pixels, temp, w, h, radius, 1, w);
		// In this second pass len is h and step is w, so each line is a column, and lineStep 1
		// moves to the next column.
		boxPass(temp, pixels, h, w, radius, w, 1);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, w, 0, 0, w, h);
		return output;
	}

	/**
	 * Averages along lines of length len; step is the index distance between neighbours on a line,
	 * lineStep the distance between the starts of lines.
	 */
	private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends, so n shrinks there: with radius 1 the first
				// pixel averages 2 values and an inner one 3, and radius 0 copies.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = in[base + k * step];
					// The unsigned shift keeps alpha in 0..255, so 0xff alpha adds 255, not -1.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Each channel's integer division truncates, e.g. red values 10, 11 and 13 give 34
				// / 3 = 11.
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
