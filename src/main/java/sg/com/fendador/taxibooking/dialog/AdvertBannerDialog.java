/*
 * Shows a non-cancellable advert dialog for one Banner, either as a cached image or as a web page
 * in a WebView. The constructor sets up the window, then loadAdvert finds the views, wires the
 * close button and picks the display mode. Only after that does the constructor animate the
 * navigation layout, which loadAdvert assigns. Taps on the image, and links followed inside the
 * page, open an external VIEW intent through the context, which must be an Activity.
 */
package sg.com.fendador.taxibooking.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.Banner;

@TargetApi(7)
public class AdvertBannerDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private WebView webView;
	private ImageView advertImage;
	private RelativeLayout navLayout;
	private ImageView closeButton;
	/**
	 * Built once in the constructor; images are cached both in memory and on disk.
	 */
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private Banner advert;
	private ViewResultCallback callback;
	

	public AdvertBannerDialog(Context context,ViewResultCallback callback, Banner advert) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.advert = advert;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adv_banner);		
		setCancelable(false);
		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This must run before the animation below, because navLayout is only assigned inside
		// loadAdvert.
		loadAdvert();		
		
		
		Animation slideInAnim = AnimationUtils.loadAnimation(context, R.anim.ani_blink_in);		
		navLayout.startAnimation(slideInAnim);
	}

	/**
	 * When the banner's image URL is empty, nothing is wired except the close button, and both
	 * views keep their layout defaults.
	 */
	public void loadAdvert()
	{
		webView = (WebView) findViewById(R.id.webView);
		advertImage = (ImageView) findViewById(R.id.imgAdv);
		closeButton = (ImageView) findViewById(R.id.imgClose);
		navLayout = (RelativeLayout) findViewById(R.id.layoutNav);			

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdvertBannerDialog.this.dismiss();
				
			}
		});
			

		if(!advert.getImageUrl().equals("")){
			String adURL;
			// PDF links are shown through the Google Docs viewer
			if (advert.getLinkUrl().endsWith(".pdf")) {
				adURL = "http://docs.google.com/gview?embedded=true&url="
						+ advert.getLinkUrl();
			} else {
				if (!advert.getLinkUrl().startsWith("http"))
					adURL = "http://" + advert.getLinkUrl();
				else
					adURL = advert.getLinkUrl();
			}
			// The mode is chosen from the link URL, not the image URL. Only links ending in
			// ".jpeg" or ".png" show the image; everything else, PDF viewer links included, goes
			// to the web view.
			if (adURL.endsWith(".jpeg")||adURL.endsWith(".png")) 
				{
					// The picture comes from getImageUrl, while taps open the link URL. A fade
					// animation runs only once a bitmap has actually loaded.
					imageLoader.displayImage(advert.getImageUrl(), advertImage, imageOptions, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									Animation out = AnimationUtils.loadAnimation(context,R.anim.ani_fade_out);
									advertImage.startAnimation(out);
									advertImage.setVisibility(View.VISIBLE);
																	
								}
							}
						});
					advertImage.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					// A final copy is needed so the anonymous click listener can capture the URL.
					final String advurl = adURL;
					advertImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The cast needs the dialog to have been created with an Activity
							// context.
							Intent intent = (new Intent("android.intent.action.VIEW")).setData(Uri
											.parse(advurl));
							((Activity) context).startActivity(intent);
							
						}
					});
				} else {

					webView = (WebView) findViewById(R.id.webView);
					WebSettings webSettings = webView.getSettings();
					webSettings.setLoadWithOverviewMode(true);
					// JavaScript and DOM storage are enabled so the advert page can run its
					// scripts and store data.
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDomStorageEnabled(true);
					webSettings.setUseWideViewPort(false);
					webSettings.setBuiltInZoomControls(false);
					webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
						}

						// Every navigation the page asks for is handed to an external app.
						// Returning true stops the WebView from loading it itself.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Intent intent = new Intent("android.intent.action.VIEW")
									.setData(Uri.parse(url));
							((Activity) context).startActivity(intent);
							return true;
						}
					});
					// An exception from loadUrl is ignored, and the web view is still made visible
					// below.
					try {
						webView.loadUrl(adURL);
					} catch (Exception e) {
					}
					advertImage.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

			}

	}

	/**
	 * Clicks are handled by the anonymous listeners set in loadAdvert, not here.
	 */
	@Override
	public void onClick(View v) {
		
	}


}
