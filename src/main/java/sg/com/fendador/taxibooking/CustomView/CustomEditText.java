/*
 * Lets a screen see keys before the input method acts on them. onKeyPreIme passes each key to the
 * one registered listener and then does the default handling, whose result it returns.
 */
package sg.com.fendador.taxibooking.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports keys seen before the IME handles them, such as the back key that
 * closes the keyboard.
 */
public class CustomEditText extends EditText {

	public interface KeyImeChangeListener {
		public void onKeyIme(int keyCode, KeyEvent event);
	}

	private KeyImeChangeListener keyImeChangeListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is held: a new call replaces it, and null stops the forwarding.
	 */
	public void setKeyImeChangeListener(KeyImeChangeListener listener) {
		keyImeChangeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyImeChangeListener != null) {
			keyImeChangeListener.onKeyIme(keyCode, event);
		}
		// The listener returns nothing, so it cannot consume the key, and the result is always the
		// default handling's.
		return super.onKeyPreIme(keyCode, event);
	}
}
