/*
 * Clickable text span that draws its text without an underline and does nothing when clicked.
 */
package sg.com.fendador.taxibooking.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineClickSpan extends ClickableSpan {
	@Override
	public void onClick(View v) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
