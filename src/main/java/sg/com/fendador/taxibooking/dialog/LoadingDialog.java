/*
 * Shows an untitled, transparent-backed dialog whose only content is a frame-animated loading
 * image. Both constructors do the same setup. They differ only in cancellation: the first always
 * blocks dismissal with the back button, and the second takes that choice from its argument.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import sg.com.fendador.taxibooking.R;

public class LoadingDialog extends Dialog {

	private ImageView loadingImage;

	public LoadingDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_progressbar);
		setCancelable(false);

		// ColorDrawable(0) is fully transparent, so only the layout's own drawing shows. The
		// window then spans the full width and fits its height to the content.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		loadingImage = (ImageView) this.findViewById(R.id.imgLoading);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.setBackgroundResource(R.drawable.ani_circle_rotate_small);

		// The start is posted to the view's queue, so it runs after construction finishes. The
		// cast holds only because the background set just above is an animation drawable.
		loadingImage.post(new Runnable() {

			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
						.getBackground();
				frameAnimation.start();
			}
		});
	}

	public LoadingDialog(Context context, boolean cancelable) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_progressbar);
		// Whether the back button may close the dialog comes from the caller here; the rest
		// matches the first constructor.
		setCancelable(cancelable);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		

		loadingImage = (ImageView) this.findViewById(R.id.imgLoading);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.setBackgroundResource(R.drawable.ani_circle_rotate_small);

		loadingImage.post(new Runnable() {

			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
						.getBackground();
				frameAnimation.start();
			}
		});
	}
}
