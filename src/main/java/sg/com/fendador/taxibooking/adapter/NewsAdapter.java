/*
 * Shows a list of announcements, each with a day number and "MONTH YY" label parsed from its
 * timestamp, a title, a description, an optional external link and an optional image. Descriptions
 * longer than 180 characters get a read-more / read-less toggle, and the expanded flag is stored
 * on the Announcement so the state is rebuilt when the row is bound again. Rows with an image URL
 * show the image area, loaded through the supplied Universal Image Loader with memory and disk
 * caching; rows without one show a text background block instead.
 */
package sg.com.fendador.taxibooking.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.parser.Announcement;

public class NewsAdapter extends BaseAdapter {
	private List<Announcement> newsItems;
	Context context;
	int  offset = 0;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	private Typeface regularFont = null;
	private Typeface boldFont = null;
	
	public NewsAdapter(Context context, List<Announcement> newsItems, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
		this.newsItems = newsItems;
		this.context = context;
		this.imageLoader = imageLoader;
		
		// These options cache every loaded image in memory and on disk, so scrolling back to a row
		// does not download the image again.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
	}
	
	
	/**
	 * Parses an ISO-like timestamp with a numeric zone offset into a Calendar set to GMT+8, so day
	 * and month come out as they fall at +8 whatever the device's zone. Returns null when the
	 * string cannot be parsed, which getView shows as empty date labels.
	 */
	public Calendar parseDate(String dateString) {
		Calendar cal = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date date = formatter.parse(dateString);
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			cal.setTime(date);
		} catch (Exception e) {
			e.toString();
		}
		return cal;
	}
	
	
	@Override
	public int getCount() {
		// Unlike the other adapters there is no null check, so the list given to the constructor
		// must not be null.
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; recycled rows are rebound in full below because no view
		// holder is kept.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.news_list_detail, null);
		}
			
			final TextView txtLink = (TextView) convertView.findViewById(R.id.txtLink);
			final ImageView imgNewsImage = (ImageView) convertView.findViewById(R.id.imgNewsImage);
			final ProgressBar imgLoading = (ProgressBar) convertView.findViewById(R.id.imgLoading);
			final RelativeLayout imgLayout = (RelativeLayout) convertView.findViewById(R.id.imgLayout);
			final ImageView imgShare = (ImageView) convertView.findViewById(R.id.imgShare);
			final TextView txtReadMore = (TextView) convertView.findViewById(R.id.txtReadMore);
			final TextView txtReadLess = (TextView) convertView.findViewById(R.id.txtReadLess);
			final TextView lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			final TextView lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
			final TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			final TextView lblShortDescription = (TextView) convertView.findViewById(R.id.lblShortDescription);
			final TextView lblLongDescription = (TextView) convertView.findViewById(R.id.lblLongDescription);
			final LinearLayout bgTextLayout = (LinearLayout) convertView.findViewById(R.id.bgTextLayout);
			
			// All toggle and link labels start hidden and are shown again below only when the
			// announcement needs them.
			txtReadMore.setVisibility(View.GONE);
			txtReadLess.setVisibility(View.GONE);
			
			Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
			txtLink.setVisibility(View.GONE);
			
			txtReadLess.setTypeface(boldFont);
			txtReadMore.setTypeface(boldFont);
			txtLink.setTypeface(boldFont);
			
			lblDate.setTypeface(regularFont);
			lblMonth.setTypeface(regularFont);
			lblTitle.setTypeface(titleFont);
			lblLongDescription.setTypeface(regularFont);
			lblShortDescription.setTypeface(regularFont);
			
			final Announcement announcement = newsItems.get(position);
			if (announcement != null) {
				// The link label is shown only for a non-null, non-empty link.
				if(announcement.getLink() != null && !announcement.getLink().equals("")) {
					txtLink.setVisibility(View.VISIBLE);
				} else {
					txtLink.setVisibility(View.GONE);
				}
				txtLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String url = announcement.getLink();
						if(!url.startsWith("http")) {
							url = "http://" + url;
						}
			            Intent i = new Intent(Intent.ACTION_VIEW)
			            .setData(Uri.parse(url));
			            ((Activity)context).startActivity(i);
					}
				});
				// The text background is set to white on every bind.
				bgTextLayout.setBackgroundResource(R.color.white);
				Calendar cal = parseDate(announcement.getDate());
				if (cal != null) {
					// Calendar.MONTH is zero-based, so it indexes the month names directly;
					// uppercasing makes the mixed spellings uniform, e.g. index 1 gives "FEB".
					lblDate.setText(cal.get(Calendar.DATE) + "");
					String[] months = {"JAN","Feb","March","April","May","June","July","August","Sept","Oct","Nov","Dec"};
					 // substring(2,4) keeps the last two digits of a four-digit year, so the label
					 // reads like "FEB" followed by two year digits.
					 String year = cal.get(Calendar.YEAR) + "";
					lblMonth.setText((months[cal.get(Calendar.MONTH)]+" " +year.substring(2,4)).toUpperCase());
				} else {
					lblDate.setText("");
					lblMonth.setText("");
				}
				lblTitle.setText(announcement.getTitle().toUpperCase());
				lblShortDescription.setText(announcement.getDescription());
				lblLongDescription.setText(announcement.getDescription());
				
				// More than 180 characters shows the short or long label according to the stored
				// expanded flag; 180 or fewer always shows the long label with no toggle.
				if(announcement.getDescription().length()>180){
					
					if(announcement.isExpanded()){
						txtReadLess.setVisibility(View.VISIBLE);
						txtReadMore.setVisibility(View.GONE);
						lblShortDescription.setVisibility(View.GONE);
						lblLongDescription.setVisibility(View.VISIBLE);
					} else {
						txtReadLess.setVisibility(View.GONE);
						txtReadMore.setVisibility(View.VISIBLE);
						lblShortDescription.setVisibility(View.VISIBLE);
						lblLongDescription.setVisibility(View.GONE);
					}
				} else {
					txtReadLess.setVisibility(View.GONE);
					txtReadMore.setVisibility(View.GONE);
					lblShortDescription.setVisibility(View.GONE);
					lblLongDescription.setVisibility(View.VISIBLE);
				}
				
				txtReadLess.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The flag is written back to the announcement and the same object is put
						// back at the same index, so list order and size stay the same.
						announcement.setExpanded(false);
						newsItems.remove(position);
						newsItems.add(position, announcement);
						lblLongDescription.setVisibility(View.GONE);
						lblShortDescription.setVisibility(View.VISIBLE);
						txtReadLess.setVisibility(View.GONE);
						txtReadMore.setVisibility(View.VISIBLE);
					}
				});

				
				// A non-empty image URL shows the image area and hides the text background;
				// getImageUrl must not return null here.
				if (announcement != null && !announcement.getImageUrl().equals("")) {
					
					imageLoader.displayImage(announcement.getImageUrl(),
							imgNewsImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									// When the bitmap arrives the progress bar is hidden and the
									// image fades in; a failed load leaves the progress bar as it
									// was.
									if (loadedImage != null) {
										imgLoading.setVisibility(View.GONE);
										Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.ani_fade_out);
										imgNewsImage.startAnimation(myFadeInAnimation);
										imgNewsImage.setVisibility(View.VISIBLE);
									}

								}
							});
						
					bgTextLayout.setVisibility(View.GONE);
					imgLayout.setVisibility(View.VISIBLE);
					imgNewsImage.setVisibility(View.VISIBLE);	
				}else {
					imgLayout.setVisibility(View.GONE);
					bgTextLayout.setVisibility(View.VISIBLE);
					imgNewsImage.setVisibility(View.GONE);
				}
				
				
				txtReadMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Mirrors the read-less handler: records expanded as true and switches to
						// the long description at once, without waiting for the list to rebind.
						announcement.setExpanded(true);
						newsItems.remove(position);
						newsItems.add(position, announcement);
						lblLongDescription.setVisibility(View.VISIBLE);
						lblShortDescription.setVisibility(View.GONE);
						txtReadLess.setVisibility(View.VISIBLE);
						txtReadMore.setVisibility(View.GONE);
					}
				});
				
				
				
			}
	
		return convertView;
	}

	
}
