/*
 * Shows a banner advert in a title-less dialog that back presses cannot close. The constructor
 * builds the window, wires the views in initViews, then starts a blink-in animation on the
 * navigation bar. The banner image comes from the shared Universal Image Loader instance. Tapping
 * the image opens the banner's link through the hosting activity, and the close icon only
 * dismisses.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.Banner;

public class AdSplashDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private ViewResultCallback callback = null;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    private ImageView adImage = null, closeButton = null;
    private RelativeLayout navLayout = null;
    private Banner banner = null;

    public AdSplashDialog(Context mainCtx, ViewResultCallback cb, Banner banner) {
        super(mainCtx);
        this.context = mainCtx;
        this.callback = cb;
        this.banner = banner;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_banner);
        setCancelable(false);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // EXACTLY_STRETCHED scales the bitmap to the view's exact size, stretching it if needed,
        // and the caches let a repeat showing reuse the image.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // The transparent background lets the layout draw the visible shape; width fills the
        // screen while height wraps the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Must run before the animation below, since navLayout is only assigned inside initViews.
        initViews();

        Animation ani = AnimationUtils.loadAnimation(mainCtx, R.anim.ani_blink_in);
        navLayout.startAnimation(ani);
    }

    public void initViews() {
        adImage = (ImageView) findViewById(R.id.imgAdv);
        // The listener set below replaces this one, so taps on the image reach the link-opening
        // listener, not the dialog's own onClick.
        adImage.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.imgClose);
        navLayout = (RelativeLayout) findViewById(R.id.layoutNav);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSplashDialog.this.dismiss();
            }
        });

        // Opens the banner's link in a browser
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(banner.getLinkUrl()));
                ((Activity) context).startActivity(intent);
            }
        });

        // A blank or whitespace-only image URL skips loading entirely; otherwise the untrimmed URL
        // is the one loaded.
        if (!banner.getImageUrl().trim().equals("")) {
            imageLoader.displayImage(banner.getImageUrl(), adImage, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The image is made visible only when a non-null bitmap arrives, so a failed
                    // load leaves it as the layout set it.
                    if (loadedImage != null) {
                        adImage.setVisibility(View.VISIBLE);
                    }
                }

            });
        }
    }

    // Clicks are handled by the listeners set in initViews
    @Override
    public void onClick(View v) {
    }
}
