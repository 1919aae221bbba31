/*
 * Shows the user's taxi bookings as a status list and keeps it current by polling the job status
 * service on a Handler timer. When a new booking arrives in the arguments, it also submits that
 * booking, and it rotates advert banners above the list. onCreateView reads the arguments and, for
 * a new booking, inserts it locally and posts submitRunnable. Server results come back through
 * onSuccess by request code, and each job status result replaces the shared bookings map and
 * passes through refreshList. refreshList drops no-show ref ids, sorts the keys and feeds
 * BookingAdapter, whose row clicks lead to cancel, rebook, payment, detail and favourite dialogs
 * that answer in onResult. The polling flag, the handler and the bookings map are shared by all
 * these paths, and onResume relies on the handler, context and views set up in onCreateView.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.AdvertBannerDialog;
import sg.com.fendador.taxibooking.dialog.BannedDialog;
import sg.com.fendador.taxibooking.dialog.CancelBookingDialog;
import sg.com.fendador.taxibooking.dialog.FavouriteDialog;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.Banner;
import sg.com.fendador.taxibooking.parser.BookingConfig;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.parser.FareInfo;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.async.DatabaseOperationTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.network.PushCallback;
import sg.com.fendador.taxibooking.async.ResultCallback;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Implements PushCallback so push messages reach onPushReceived through the static instance field,
 * and it also acts as the task and dialog callback for every request and dialog it opens.
 */
@SuppressLint("NewApi")
public class StatusFragment extends BaseFragment implements PushCallback{
	
	/**
	 * Points at the latest created instance, because onCreateView overwrites it on every call.
	 * onDestroyView clears it again, so a page that is gone is not kept alive through it.
	 */
	public static PushCallback instance = null;

	private View rootView;
	private ListView listView;
	private LinearLayout statusLayout;
	
	private RelativeLayout bgLayout;
	private RelativeLayout blurLayout;	
	private Context context;
	/**
	 * Created in onCreateView. The status, banner, submit and cancel runnables are all posted on
	 * it, so none of them can be scheduled before that call.
	 */
	private Handler handler = null;
	private LoadingDialog loadingDialog;
	private ViewResultCallback listener;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;	
	/**
	 * The job status request in flight. Each poll cancels the previous one before storing a new
	 * one, so at most one is tracked.
	 */
	private HttpPostTask statusTask;
	private HttpPostTask cancelTask;
	
	/**
	 * The fare fields come from the arguments and are used only by submitRunnable. A fareType of 2
	 * sends the flat fare, the calculation time and this product id; any other value sends the
	 * estimated fare range.
	 */
	private String fareProductId;
	private int fareType;
	private FareInfo fareInfo;
	
	private boolean firstLoad = true;
	/**
	 * The booking handed in through the arguments. submitRunnable posts it, onError removes it on
	 * a network failure, and a confirmed rebook resubmits it.
	 */
	public BookingInfo bookingInfo;

	/**
	 * Maps a ref id to its BookingInfo. Each job status result replaces the whole map, so local
	 * edits such as a status set after a cancel last only until the next poll.
	 */
	public Hashtable bookings;
	private BookingAdapter adapter;	
	private TaskCallback callback;
	private TextView noRecordLabel;
	private Typeface fontRegular;
	private Typeface fontHeavy;
	private List<Banner> banners;
	private ImageView bannerImage;
	/**
	 * Index of the banner that showNextBanner displays next. It wraps to 0 after the last banner.
	 */
	private int bannerIndex;
	private Banner currentBanner;
	private ServerRequestTask bannerTask;
	private PushData pushInfo;
	/**
	 * Sent as the repeating parameter: "false" on the first submit from onCreateView and "true"
	 * when a rejected booking is resubmitted after confirmation.
	 */
	private String repeating;
	/**
	 * Gate read by schedulePoll and pollNow only. Once statusRunnable is queued, it reposts itself
	 * whatever this flag holds, so stopping also needs stopStatusPolling.
	 */
	private boolean polling = true;
	/**
	 * Static, so it is shared by every instance of this page. It is created only while it is still
	 * null.
	 */
	public static Hashtable bookingCache;
	/**
	 * Taken from the passed booking in onCreateView. submitRunnable sends it only when it is
	 * non-empty.
	 */
	private String promoCode;
	private OkCancelDialog confirmDialog;
	private CancelBookingDialog cancelDialog;
	private FavouriteDialog favouriteDialog;
	private MessageDialog phoneDialog;
	FavouriteStore favouriteStore=null;	

	@Override
	public void onResume() {
		// Sets up the shared page chrome first, then restarts the work that onPause stopped
		// through cancelAllRequests.
		setDayNightBackground(true, 0);        
		setHeaderBackground(true);
		setMenuVisible(true);
		openPage(1,3,"Status",false);
		setDayNightTop(false);
		// Set before schedulePoll so the first poll is actually queued. This also re-enables
		// polling after onCreateView turned it off while a fresh booking was being submitted.
		polling = true;
		
		noRecordLabel.setVisibility(View.GONE);
		
		// Banners already loaded are kept across a pause, so only the slideshow restarts.
		// Otherwise they are fetched, and the slideshow starts from onSuccess.
		if(banners!=null && banners.size() > 0){
			startBannerSlideshow();
		}else{
			fetchBanners();
		}
		
		if(bookings==null){
			showLoading();
		}
		
		sendPushRequest("1", "0");
		// Queues the first poll 5 seconds from now. After that, statusRunnable reposts itself at
		// the configured interval.
		schedulePoll();
		// Marked true here and false in onPause and onStop, so it holds true only while this page
		// is resumed.
		AppPrefs.setBgRunning(context, true);
		
		super.onResume();
	}

	@Override
	public void onPause() {

		// Stops the loader, the polls, the banner loop and the tracked requests while the page is
		// not in front.
		dismissLoading();

		cancelAllRequests();
		
		AppPrefs.setBgRunning(context, false);

		super.onPause();
	}

	@Override
	public void onStop() {

		// cancelAllRequests acts only on fields that are still set, so running it again after
		// onPause adds little beyond removing callbacks and clearing the image caches again.
		cancelAllRequests();
		
		AppPrefs.setBgRunning(context, false);

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Clears the static reference only when it still points here, so a newer instance that has
		// already replaced it keeps receiving pushes.
		if(instance==this){
			instance = null;
		}
		super.onDestroyView();
	}

	public boolean isCancelReasonPending(String refId){
		
		boolean isCancelReasonPending = false;
		String refs = AppPrefs.getCancelRefId(context);
		String delims = "@@@";
		String[] items = refs.split(delims);
		
		List<String> list = new ArrayList<String>(Arrays.asList(items));
		int index = list.indexOf(refId);
		
		if(index==-1){
			isCancelReasonPending = true;
		}else{
			isCancelReasonPending = false;
		}
		
		return isCancelReasonPending;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// context, callback, listener and instance all point at this fragment, so every task,
		// dialog and push handled below calls back into this same object.
		context = getActivity();
		callback = this;
		listener = this;
		instance = this;
		handler = new Handler();
		favouriteStore = new FavouriteStore(context);
		// The fonts must be loaded before bindViews runs, because bindViews applies fontRegular to
		// the no-record label.
		fontRegular = Typeface.createFromAsset(context.getAssets(),"fonts/Avenir.ttc");
		fontHeavy = Typeface.createFromAsset(context.getAssets(),"fonts/Avenir_Heavy.ttf");		
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Banner images are cached in memory and on disk. cancelAllRequests clears both caches.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		// With permitAll, StrictMode raises no thread policy violations, for example for disk or
		// network access on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setActivity(getActivity());
		
		// The view is inflated once per fragment instance. Later calls skip argument reading,
		// bindViews and the initial submit, and they reuse the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.status, null);
			
			bindViews();

			// Argument keys read here: "bookingInfo", "push", "FARE_PRODUCT_ID", "FARE_INFO" and
			// "FARE_TYPE". Any of them may be missing.
			if (getArguments() != null) {
				bookingInfo = (BookingInfo) getArguments().getSerializable(
						"bookingInfo");
				pushInfo = (PushData) getArguments().getSerializable(
						"push");
				
				if (bookingInfo != null)
					promoCode = bookingInfo.getPromoCode();
				
				fareProductId = getArguments().getString("FARE_PRODUCT_ID");
				fareInfo = (FareInfo) getArguments().get("FARE_INFO");
				fareType = getArguments().getInt("FARE_TYPE");				
			}

			if (bookings == null) {
				bookings = new Hashtable();
			}

			if (bookingCache == null) {
				bookingCache = new Hashtable();
			}

			// New booking path: polling stops, the booking is put into the map so it shows at
			// once, submitRunnable is posted to run after this call, and the list is drawn with
			// check false so the no-record label stays hidden.
			if (bookingInfo != null) {
				
				stopStatusPolling();
				
				bookings.put(bookingInfo.getRefId(), bookingInfo);
				polling = false;
				repeating = "false";
				submitBooking();
				refreshList(bookings,false);
			}else{
				// With no booking to submit, the loader stays up until the first status result or
				// error dismisses it.
				showLoading();
				polling = true;
			}

			trackScreen("Status");
			
			sendTrackingEvent("Status portrait will appear");
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned and attached again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onSuccess(Object result, int requestCode, int taskId) {

		if (requestCode == RequestCodes.JOB_STATUS_REQUEST) {
			
			System.out.println("PRINITNG STUFF");
			
			// Get Result from HttpTask
			bookings = (Hashtable) result;
			
			if(bookings==null){
				bookings =  new Hashtable();
			}

			BookingInfo bookingInfo;
			
			if(pushInfo!=null){
				
				System.out.println("pushInfo.getType(): "+pushInfo.getType());
			}
			
			if(pushInfo!=null)
			if(!pushInfo.getType().equals("3")){
				// Push handling runs on every status result while pushInfo is set. Type "3" is
				// ignored, type "1" moves status 1 or 3 to 2 and opens the detail page once (the
				// push is then dropped), and type "2" sets status 3 for bookings without an advance
				// date only.
				bookingInfo = (BookingInfo) bookings.get(
						pushInfo.getRefId());
				
				if(bookingInfo!=null){
					Log.d("TaxiBooking", "bookingInfo.getStatus(): "+bookingInfo.getStatus());
				
					if(pushInfo.getType().equals("1")){
						if(bookingInfo.getStatus()==1 || bookingInfo.getStatus()==3){
							bookingInfo.setStatus(2);
						}
						
						if(bookingInfo.getStatus()==2){

							cancelAllRequests();
							
							// Requests are cancelled before leaving, and pushInfo is cleared so
							// later status results do not open the detail page again.
							BookingDetailFragment nextFragment = new BookingDetailFragment(bookingInfo);
						    navigateTo("Status", nextFragment, true, true);
							pushInfo = null;
						}
						
					}else if(pushInfo.getType().equals("2") ){
						
						// An empty advance date marks an immediate booking. Only those bookings
						// are set to status 3 by a type "2" push.
						if(bookingInfo.getAdvanceDate().equals("")){
							bookingInfo.setStatus(3);
						}
					}
					
					bookings.put(bookingInfo.getRefId(), bookingInfo);
				}
			}
			
			// check is true here, so an empty server result shows the no-record label.
			refreshList(bookings,true);

		}else if(requestCode==RequestCodes.BANNER_REQUEST){
			
			// A null result leaves the slideshow stopped. An empty list starts the loop, but
			// showNextBanner then draws nothing.
			banners = (List<Banner>) result;
			
			if(banners!=null){
				startBannerSlideshow();
			}
			
		}
		else if (requestCode == RequestCodes.CANCEL_REQUEST) {

			if (result != null) {
				
				ApiResponse cancelResponse = (ApiResponse)result;
				
				// The status is compared as "TRUE" ignoring case. On success, the booking named in
				// the response is marked 4, which makes its row show the cancel layout with rebook
				// and reason options.
				if (cancelResponse.getStatus().equalsIgnoreCase("TRUE")) {
					
					if (bookings != null && bookings.size() > 0) {
						BookingInfo bookingInfo = (BookingInfo) bookings.get(cancelResponse.getRefId());
						if (bookingInfo != null) {
							bookingInfo.setStatus(4);
							bookings.put(cancelResponse.getRefId(), bookingInfo);
						}
					}

				} else {
					System.out.println("ERROR!");
					MessageDialog errorDialog = new MessageDialog(context,"",cancelResponse.getMessage());
					errorDialog.show();
				}

				// The list is redrawn after both outcomes, with check false, so the no-record
				// label is not shown by this path.
				refreshList(bookings,false);
			}
		} else if (requestCode == RequestCodes.BOOKING_REQUEST) {

			// Removes any submitRunnable still queued, so the booking is not posted again once its
			// response is in.
			handler.removeCallbacks(submitRunnable);
			
			if (result != null) {

				ApiResponse response = (ApiResponse) result;
				
				System.out.println("STATUS"+ response.getStatus().trim());
				System.out.println(response.getMessage().trim());
				
				if (response.getStatus().equalsIgnoreCase("TRUE")) {

					// An accepted booking's drop-off joins the recent destinations.
					if (!bookingInfo.getEndAddress().equals("")) {
						new DatabaseOperationTask(context, "tableRecentDropOff", 3, dropOffOf(bookingInfo), null, ActionCodes.NO_ACTION, callback);
					}
					// Accepted: polling resumes, and the first status request goes out 5 seconds
					// later.
					polling = true;
					
					schedulePoll();

				} else {

					// Rejected: polling stops, and the booking named in the response is removed
					// from the list before a dialog is chosen by error code.
					polling = false;
					stopStatusPolling();

					String refId =response.getRefId();
					removeBooking(refId,bookings);
					
					if(response.getErrorCode().equals("1")){
						
						// Error "1" offers a resubmit. The OkCancelDialog answers with
						// CONFIRM_REBOOK, and onResult resubmits when the tag is 1.
						OkCancelDialog okCancelDialog = new OkCancelDialog(context, response.getMessage(),
								StatusFragment.this, ActionCodes.CONFIRM_REBOOK,response);
						okCancelDialog.show();
						                        
					}else if(response.getErrorCode().equals("2")){
						
						// Error "2" shows the banned dialog and does not resume polling.
						BannedDialog bannedDialog = new BannedDialog(context,"","");
						bannedDialog.show();
						
					}else if(response.getErrorCode().equals("3")){
						
						// Codes "3" to "7" and any unknown code use action 201, which onResult
						// answers by resuming polling with the loader shown.
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	
					
					}else if(response.getErrorCode().equals("4")){
						
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	
					}else if(response.getErrorCode().equals("5")){
						
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	
					}
					else if(response.getErrorCode().equals("6")){
						
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	
					}else if(response.getErrorCode().equals("7")){
						
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	
					}
					// promo code error
					else if(response.getErrorCode().equals("8")){
						
						System.out.println("ERROR IN PROMOCODE");
						// Error "8" answers with ACTION_PROMO_ERROR, which marks the promo error
						// and opens the rebook page.
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),ActionCodes.ACTION_PROMO_ERROR,listener);
						errorDialog.show();	
					}
					else{
						MessageDialog errorDialog = new MessageDialog(context,"",response,response.getMessage(),201,listener);
						errorDialog.show();	

					}
				}
			}
		}else{
			// Other request codes, such as the banner log request, are handled by the base class.
			super.onSuccess(result, requestCode, taskId);
		}
	}

	/**
	 * Does nothing when refId is null. Otherwise it removes the entry if present and always
	 * redraws with check false, even when the map is empty.
	 */
	public void removeBooking(String refId,Hashtable myBookings){

		if(refId!=null){
			
			if (myBookings != null && myBookings.size() > 0) {
				BookingInfo bookingInfo = (BookingInfo) myBookings.get(refId);
				if (bookingInfo != null) {
					myBookings.remove(refId);	
				}
			}
			refreshList(myBookings,false);
		}
		
	}
	
	/**
	 * Mutates the map it is given. Every caller here passes the bookings field, so removing
	 * no-show entries changes the shared state.
	 */
	public void refreshList(Hashtable bookings,boolean check){

		String timeStamp = AppPrefs.getLastRemoveRecord(context);
		
		// Clear the no-show list 30 minutes after the last removal
		if(!timeStamp.equals("")){
			
			// The stored stamp is parsed as epoch milliseconds. getTimeInMillis is epoch based
			// whatever time zone the Calendar uses. With a stamp of 1,000,000, the list clears
			// once now passes 2,800,000, which is 30 minutes or 1,800,000 ms later.
			long lastRemove = Long.parseLong(timeStamp);
			
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			
			if(now.getTimeInMillis() > lastRemove + (1000*60*30)){
				
				AppPrefs.setNoShowRefs(context, "");
			}
		}

		// An empty stored list splits to a single empty item, and the check below treats that as
		// no entries.
		String noShowItems = AppPrefs.getNoShowRefs(context);
		String delims = "@@@";
		String[] items = noShowItems.split(delims);
		List<String> list = new ArrayList<String>(Arrays.asList(items));
		
		if(list!=null && list.size()>0 && !list.get(0).equals("")){
			
			if(bookings!=null && bookings.size()>0){
				
				// The keys are copied to a list first, so removing entries from the map inside the
				// loop does not disturb the iteration.
				List<String> keys = Collections.list(bookings.keys());
				
				for(int pos = 0 ; pos < keys.size(); pos++) {

					 String id = keys.get(pos);
					 int index = list.indexOf(id);
				
 					 if (index != -1)
 					 {
 						 bookings.remove(id);
 					 }
				}
				 
			}
		}

		// Held in a final local so the anonymous comparator can read the same map whose keys are
		// being sorted.
		final Hashtable tmp = bookings;
		// Only this key list is sorted. The map itself has no order, and the adapter reads rows in
		// key list order.
		List keys = Collections.list(tmp.keys());
		
		// Newest booking first
		if (bookings != null && bookings.size() > 0) {
			// The sort time is the advance date when one is set, else the booking time.
			// time2.compareTo(time1) orders later times first. If either date fails to parse,
			// the exception is swallowed and the pair compares as equal.
			Collections.sort(keys,new Comparator<String>() {
				  public int compare(String bookingInId1,String bookingInId2){
						int sortRef = 0;
						
						try{
							
							BookingInfo bookingInfo1 = (BookingInfo) tmp.get(bookingInId1);
							BookingInfo bookingInfo2 = (BookingInfo) tmp.get(bookingInId2);

							Long time1;
							Long time2;
							
							if(bookingInfo1.getAdvanceDate().equals("")){

								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								time1 = serverFormat.parse(bookingInfo1.getBookingTime()).getTime();
							}else{
								
								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								time1 = serverFormat.parse(bookingInfo1.getAdvanceDate()).getTime();							
							}
							
							if(bookingInfo2.getAdvanceDate().equals("")){

								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								time2 = serverFormat.parse(bookingInfo2.getBookingTime()).getTime();
							}else{
								
								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								time2 = serverFormat.parse(bookingInfo2.getAdvanceDate()).getTime();							
							}
							
							// Long.compareTo gives the reverse of the natural order here. With
							// booking A at 10:00 and B at 12:00, compare(A, B) is positive, so B
							// comes first.
							sortRef = time2.compareTo(time1);
						}catch(Exception e){
							
						}

						return sortRef;
			       }
			});
		}
        
		// The adapter is built once. Later calls swap in the new map and key list, and
		// notifyDataSetChanged redraws the rows.
		if (adapter == null) {
			adapter = new BookingAdapter(context, bookings, keys, listener,
					0);
			listView.setAdapter(adapter);
		} else {
			adapter.updateData(bookings, keys);
			adapter.notifyDataSetChanged();
		}

		if (bookings == null || bookings.size() == 0) {
			
			// With check false, an empty map leaves the label in whatever state it already had.
			// Only a status result, which passes true, shows it.
			if(check){
				 noRecordLabel.setVisibility(View.VISIBLE);
			}
	        
		} else {
			noRecordLabel.setVisibility(View.GONE);
		}

	   // Every redraw ends the loader, including the first one after onCreateView.
	   dismissLoading();
	}

	@Override
	public void onError(String result, int taskId) {

		// Only booking and status failures are handled here, and other task ids are ignored. The
		// ids are compared against request codes, which is also how the tasks are created.
		if (taskId==RequestCodes.BOOKING_REQUEST || taskId==RequestCodes.JOB_STATUS_REQUEST) {
			
			dismissLoading();
			
			// Only these two exact message texts trigger the rollback. Any other error text just
			// dismisses the loader.
			if (result.equals("Server Error. Please try later.") 
					|| result.equals("Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.")) {
				
				showMessageDialog("", result);

				// Removes the booking passed into this page, not a polled one. Polling then stops,
				// and nothing in this path resumes it.
				if(bookingInfo!=null){
					
					String refId = bookingInfo.getRefId();

					if (bookings != null && bookings.size() > 0) {
						
						BookingInfo info = (BookingInfo) bookings.get(refId);
						
						if (info != null) {
							bookings.remove(refId);
						}
					}

					polling = false;
					stopStatusPolling();
					
					refreshList(bookings,false);
					
				}

			}
		}
	}

	/**
	 * Drop-off coordinates of exactly "0.0" are given as empty strings, so the new booking page
	 * and the recent destinations treat the drop-off as having no position.
	 */
	private Address dropOffOf(BookingInfo bookingInfo) {
		return new Address("", "",BookingUtils.resolveAddressType(context, null, bookingInfo.getEndStreetNo(), bookingInfo.getEndAddress(), 2), bookingInfo.getEndStreetNo(), bookingInfo.getEndUnitNo(), 
				bookingInfo.getEndAddress(),
				bookingInfo.getEndLat().equals("0.0") ? "" : bookingInfo.getEndLat()
				,bookingInfo.getEndLong().equals("0.0") ? "" : bookingInfo.getEndLong(), "", 
				bookingInfo.getEndAddressRef(), bookingInfo.getEndTradeId(), false,"");
	}

	/**
	 * Cancels running work, rebuilds pickup and drop-off addresses from the booking, and opens the
	 * new booking page prefilled with taxi type, driver note, advance date and ref id.
	 */
	public void rebook(final BookingInfo bookingInfo) {
		
		cancelAllRequests();
		
		Address pickupAddress = new Address("", "",BookingUtils.resolveAddressType(context, null, bookingInfo.getStartStreetNo(), bookingInfo.getStartAddress(), 1), bookingInfo.getStartStreetNo(), bookingInfo.getStartUnitNo(), 
				bookingInfo.getStartAddress(), bookingInfo.getStartLat(),bookingInfo.getStartLong(), "", bookingInfo.getStartAddressRef(), bookingInfo.getStartTradeId(), false, bookingInfo.getPickupPoint());
		Address dropOffAddress = dropOffOf(bookingInfo);

		Bundle parameters = new Bundle();

		// The check uses this page's promoCode field, while the value comes from the booking being
		// rebooked. When the field is empty, an empty promo code is passed.
		if(promoCode!=null && !promoCode.equals("")){
			parameters.putString("PROMO_CODE", bookingInfo.getPromoCode());
		} else {
			parameters.putString("PROMO_CODE", "");
		}

		// True after ACTION_PROMO_ERROR has set it, so the new booking page can tell the promo
		// code was rejected.
		parameters.putBoolean("HAS_ERROR_IN_PROMO", bookingInfo.hasPromoError());

		NewBookingFragment hostPage = new NewBookingFragment("Status",pickupAddress,dropOffAddress,bookingInfo.getTaxiTypeId(),bookingInfo.getDriverNote(),bookingInfo.getAdvanceDate(),bookingInfo.getRefId());
		
		hostPage.setArguments(parameters);
		navigateTo("Status", hostPage, false,true);
	}
	
	/**
	 * Binds one row per ref id in the sorted key list. Each row shows the booking's time, its
	 * state panel, its addresses and its favourite stars.
	 */
	public class BookingAdapter extends BaseAdapter {

		Context context;
		private List<String> bookingIds;
		Hashtable bookings;
		ViewResultCallback callback;
		int mode;

		public BookingAdapter(Context context, Hashtable bookings,
				List<String> bookingIds, ViewResultCallback callback, int mode) {
			this.context = context;
			this.callback = callback;
			this.mode = mode;
			this.bookings = bookings;
			this.bookingIds = bookingIds;
		}

		/**
		 * Only swaps the references. The caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void updateData(Hashtable bookings, List<String> bookingIds) {
			this.bookings = bookings;
			this.bookingIds = bookingIds;
		}

		@Override
		public int getCount() {
			// The row count follows the sorted key list, not the map, so both must be updated
			// together.
			return bookingIds != null ? bookingIds.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return bookingIds != null ? bookingIds.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private int selectedPosition = -1;
		int offset = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Rows are recycled, so every state panel is hidden below before one is shown. Without
			// that, a reused row would keep the panel of its previous booking.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.booking_status_detail, null);
			}

			final ImageView searchImage = (ImageView)v.findViewById(R.id.imgSearchImg);
			
			// New Booking Controls
			final RelativeLayout taxiCancelLayout = (RelativeLayout) v
					.findViewById(R.id.statusTaxiCancelLayout);
			final RelativeLayout taxiDetailLayout = (RelativeLayout) v
					.findViewById(R.id.statusTaxiDetailLayout);
			final RelativeLayout noTaxiLayout = (RelativeLayout) v
					.findViewById(R.id.statusNoTaxiLayout);
			final RelativeLayout taxiSearchLayout = (RelativeLayout) v
					.findViewById(R.id.statusTaxiSearchLayout);
			final RelativeLayout taxiSearchLayoutOne = (RelativeLayout) v
					.findViewById(R.id.statusTaxiSearchLayoutOne);			
			final RelativeLayout taxiNoShowLayout = (RelativeLayout) v
					.findViewById(R.id.statusTaxiNoShowLayout);
			
			taxiSearchLayoutOne.setVisibility(View.GONE);
			taxiSearchLayout.setVisibility(View.GONE);
			taxiDetailLayout.setVisibility(View.GONE);
			taxiCancelLayout.setVisibility(View.GONE);
			noTaxiLayout.setVisibility(View.GONE);
			taxiNoShowLayout.setVisibility(View.GONE);
			
			final RelativeLayout advanceBookingTitleLayout = (RelativeLayout) v
					.findViewById(R.id.titleAdvanceBookingLayout);
			final RelativeLayout currentBookingTitleLayout = (RelativeLayout) v
					.findViewById(R.id.titleCurrentBookingLayout);

			// Additional Controls
			final LinearLayout payLayout = (LinearLayout) v
					.findViewById(R.id.payLayout);
			
			final TextView pickupAddressText = (TextView) v
					.findViewById(R.id.lblPickupAddress);
			final TextView dropOffAddressText = (TextView) v
					.findViewById(R.id.lblDropOffAddress);
			
			// getView reads the fragment's bookings field rather than the adapter's copy. After
			// refreshList, both refer to the same map.
			if (StatusFragment.this.bookings!=null && StatusFragment.this.bookings.size() > 0) {
				
				final BookingInfo booking = (BookingInfo) StatusFragment.this.bookings
						.get(bookingIds.get(position));
				
				// An immediate booking shows the current booking header with its booking time. An
				// advance booking shows the advance header with the advance date. Both are
				// formatted in GMT+8.
				if (booking.getAdvanceDate().equals("")) {
					
					TextView statusTitle = (TextView) v
							.findViewById(R.id.lblBookingStatusTitle2);
					
					TextView currentTimeText = (TextView) v
							.findViewById(R.id.lblCurrentTime);
					
					currentBookingTitleLayout.setVisibility(View.VISIBLE);
					advanceBookingTitleLayout.setVisibility(View.GONE);
					currentTimeText.setText(formatDate(booking.getBookingTime()));
					currentTimeText.setTypeface(fontRegular);
					statusTitle.setTypeface(fontHeavy);
					
				} else {
					TextView statusTitle = (TextView) v
							.findViewById(R.id.lblBookingStatusTitle);
					
					TextView advanceBookingTimeText = (TextView) v
							.findViewById(R.id.lblTime);
					
					advanceBookingTimeText.setText(formatTime(booking.getAdvanceDate()));
					advanceBookingTimeText.setVisibility(View.VISIBLE);
					advanceBookingTitleLayout.setVisibility(View.VISIBLE);
					currentBookingTitleLayout.setVisibility(View.GONE);
					advanceBookingTimeText.setTypeface(fontRegular);
					statusTitle.setTypeface(fontHeavy);
				}
				
				pickupAddressText.setTypeface(fontRegular);
				dropOffAddressText.setTypeface(fontRegular);				
				
				// Status decides the panel: 4 cancel panel, 2/6/7 taxi detail, 3 no taxi, 1
				// searching, 5 no-show. Any other value leaves all panels hidden.
				if (booking.getStatus()==4) {

					final LinearLayout rebookLayout = (LinearLayout) v
							.findViewById(R.id.rebookLayoutOnCanceled);
					
					final LinearLayout whyLayout = (LinearLayout) v
							.findViewById(R.id.whyLayout);
					
					TextView textView8 = (TextView) v
							.findViewById(R.id.txt8);
					
					TextView textView9 = (TextView) v
							.findViewById(R.id.txt9);
					
					TextView textView10 = (TextView) v
							.findViewById(R.id.txt10);
					
					textView10.setTypeface(fontRegular);
					textView8.setTypeface(fontRegular);
					textView9.setTypeface(fontRegular);					
					
					// The listener captures this row's booking, so rebook uses the booking that
					// was shown when the row was bound.
					rebookLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							rebook(booking);
						}
					});

					taxiCancelLayout.setVisibility(View.VISIBLE);
					
					whyLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// isCancelReasonPending is true when the ref id is absent from the stored
							// "@@@" list. Only then is the cancel dialog opened; otherwise a
							// thank-you message is shown.
							boolean isCancelReasonPending = isCancelReasonPending(booking.getRefId());
							
							if(isCancelReasonPending){
								
								// A second tap while the cancel dialog is open does nothing.
								if(cancelDialog!=null){
									if(cancelDialog.isShowing()){
										return;
									}
								}
								
								// Blur a snapshot of the screen behind the dialog
								View contentView = getContentView();

								if (contentView != null) {
									contentView.setDrawingCacheEnabled(true);
									contentView.buildDrawingCache(true);
	
									Bitmap bitmap = Bitmap
											.createBitmap(contentView
													.getDrawingCache());
	
									if (bitmap != null) {
										contentView.setDrawingCacheEnabled(false);
	
										// Scaling to 70% on each side leaves about 49% of the
										// pixels. A 1000x2000 capture becomes 700x1400 before it
										// is blurred.
										final Bitmap scaledBmp = Bitmap
												.createScaledBitmap(
														bitmap,
														(int) (bitmap
																.getWidth() * 0.7),
														(int) (bitmap
																.getHeight() * 0.7),
														true);
	
										if (scaledBmp != null) {
	
											final Bitmap blurBmp = BlurHelper.blur(
													context, scaledBmp, 6);
	
											if (blurBmp != null) {
												blurLayout
														.setBackgroundDrawable(new BitmapDrawable(
																blurBmp));
												blurLayout
														.setVisibility(View.VISIBLE);
												// The menu stays hidden while the blur is shown.
												// onResult restores both for SUBMIT_CANCEL.
												setMenuVisible(false);
											}
										}
									}
								}

								// Polling pauses while the reason dialog is open, and the
								// SUBMIT_CANCEL result resumes it.
								polling = false;
								stopStatusPolling();
								
								cancelDialog = new CancelBookingDialog(context,
										booking, listener,
										ActionCodes.SUBMIT_CANCEL,whyLayout);
								cancelDialog.show();
							}else{
								showMessageDialog("","You have completed the survey. Thank you for your time.");
							}
						}
					});					

				} else if (booking.getStatus()==2 || booking.getStatus()==6 || booking.getStatus()==7) {

					final LinearLayout statusLayout = (LinearLayout) v
							.findViewById(R.id.detailLayout);
					
					final ImageView statusImage = (ImageView) v
							.findViewById(R.id.imgTaxiStatus2);
					
					TextView taxiNoText = (TextView) v
							.findViewById(R.id.lblTaxiNo);
					
					TextView taxiTypeText = (TextView) v
							.findViewById(R.id.lblTaxiType);
					
					TextView estText = (TextView) v
							.findViewById(R.id.lblEST);
					TextView estText1 = (TextView) v
							.findViewById(R.id.lblEST1);
					
					TextView viewBookingStatus = (TextView) v
							.findViewById(R.id.txt1);
					
					taxiNoText.setTypeface(fontRegular);
					taxiTypeText.setTypeface(fontRegular);
					estText.setTypeface(fontRegular);
					estText1.setTypeface(fontRegular);
					viewBookingStatus.setTypeface(fontRegular);
					
					// Status 2 shows the taxi type and company, and status 6 shows "Picked Up"
					// with the smile icon. Status 7 sets neither.
					if(booking.getStatus()==2){
						
						taxiTypeText.setText(booking.getTaxiTypeName()+" " +booking.getTaxiCompanyName());
						taxiTypeText.setVisibility(View.VISIBLE);
						
					}else if(booking.getStatus()==6){
						
						taxiTypeText.setText("Picked Up");
						taxiTypeText.setVisibility(View.VISIBLE);
						
						statusImage.setBackgroundResource(R.drawable.smile);
					}
					
					taxiNoText.setTypeface(fontHeavy);
					
					payLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// With no stored card value, the user goes to the card entry page
							// first. Otherwise the payment page opens with this booking.
							if(AppPrefs.getDeleteCard(context)==null){
								
								CreditCardWebFragment nextFragment = new CreditCardWebFragment("Status");
							    navigateTo("Status", nextFragment, false, true);
							}else{
							    PaymentFragment nextFragment = new PaymentFragment("Status");

							    Bundle parameters = new Bundle();
								parameters.putSerializable("bookingInfo", booking);
								
								nextFragment.setArguments(parameters);
							    navigateTo("Status", nextFragment, false, true);
							}
							
						}
					});
					
					if(booking.getAdvanceDate().equals("")){
						
						statusImage.setBackgroundResource(R.drawable.circle_green);
						estText.setVisibility(View.VISIBLE);
						estText1.setVisibility(View.VISIBLE);
						
						// An estimate of "5" shows "5-7" with MIN, giving a two-minute band. A
						// null, empty or "0" estimate hides both labels and shows the smile icon
						// instead.
						if(booking.getEstimateMinutes()!=null && !booking.getEstimateMinutes().equals("") && !booking.getEstimateMinutes().equals("0")){

							estText.setText(booking.getEstimateMinutes()+""+"-"+(Integer.parseInt(booking.getEstimateMinutes())+2));
							estText1.setText("MIN");
						}else{
							
							estText.setVisibility(View.GONE);
							estText1.setVisibility(View.GONE);
							statusImage.setBackgroundResource(R.drawable.smile);
						}
						
					}else{
						
						estText.setVisibility(View.GONE);
						estText1.setVisibility(View.GONE);
						
						statusImage.setBackgroundResource(R.drawable.smile);
					}
					
					int bookingCount = 0;
					
					if(StatusFragment.this.bookings!=null){
						bookingCount = bookingCount + StatusFragment.this.bookings.size();
					}
					
					if(bookingCount==1){
						
					}
					
					taxiDetailLayout.setVisibility(View.VISIBLE);
					
					if(booking.getTaxiNumber()==null || booking.getTaxiNumber().equals("")){
						
						taxiNoText.setVisibility(View.GONE);
						
					}else{
						
						// Only one leading zero is stripped, so "0SH1" shows as "SH1".
						if(booking.getTaxiNumber().startsWith("0")){
							taxiNoText.setText(booking.getTaxiNumber().substring(1,booking.getTaxiNumber().length()));
						}else{
							taxiNoText.setText(booking.getTaxiNumber());	
						}
						
						taxiNoText.setVisibility(View.VISIBLE);
					}
					
					statusLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						    BookingDetailFragment nextFragment;
						    
						    // Polls and banner work stop before leaving for the detail page.
						    // onResume restarts them when the user returns.
						    cancelAllRequests();
						    
							nextFragment = new BookingDetailFragment(booking);

						    navigateTo("Status", nextFragment, true, true);
						}
					});
					
				} else if (booking.getStatus()==3) {

					final LinearLayout rebookLayout = (LinearLayout) v
							.findViewById(R.id.rebookLayout);
					
					TextView noTaxiText1 = (TextView) v
							.findViewById(R.id.txt11);
					TextView noTaxiText2 = (TextView) v
							.findViewById(R.id.txt12);
					
					noTaxiText1.setTypeface(fontRegular);
					noTaxiText2.setTypeface(fontRegular);
					
					noTaxiLayout.setVisibility(View.VISIBLE);
					rebookLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							rebook(booking);
						}
					});
					
				} else if (booking.getStatus()==1) {
					
					int bookingCount = 0;
					if (StatusFragment.this.bookings != null) {
						bookingCount = bookingCount + StatusFragment.this.bookings.size();
					}

					// When the map holds only this booking, the larger single-search panel is
					// used. Otherwise the compact one is used.
					if (bookingCount == 1) {

						final LinearLayout cancelLayout = (LinearLayout) v
								.findViewById(R.id.cancelLayoutFromSearchOne);

						TextView titleText1 = (TextView) v
								.findViewById(R.id.txt5);
						TextView titleText2 = (TextView) v
								.findViewById(R.id.txt6);
						
						titleText1.setTypeface(fontRegular);
						titleText2.setTypeface(fontRegular);						

						taxiSearchLayoutOne.setVisibility(View.VISIBLE);
						taxiSearchLayout.setVisibility(View.GONE);
						
						cancelLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								OkCancelDialog okCancelDialog = new OkCancelDialog(
										context,
										"Are you sure you want to cancel on this booking",
										listener, ActionCodes.CONFIRM_CANCEL,
										booking);
								okCancelDialog.show();
								
							}
						});

						if (!booking.getAdvanceDate().equals("")) {

							try {
								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								long bookingTime = serverFormat.parse(booking.getAdvanceDate()).getTime();

								long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis();

								// more than 10 minutes ahead of the advance booking time
								long diff = (currentTime + (1000 * 60 * 10)) - bookingTime;

								// Negative means the booking time is more than 10 minutes away.
								// For a 14:00 booking, 13:45 gives -5 min and shows "Booking
								// received", while 13:52 gives +2 min and shows the searching
								// text. A parse failure leaves the text and icon unchanged.
								if (diff < (0)) {

									titleText2.setText("Booking received");
									searchImage.setVisibility(View.GONE);

								} else {

									searchImage.setVisibility(View.VISIBLE);
									searchImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_rotate));									
									titleText2.setText("Finding you a taxi now");

								}

							} catch (Exception e) {
							}
						} else {
							
							searchImage.setVisibility(View.VISIBLE);
							searchImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_rotate));							

							titleText2.setText("Finding you a taxi now");
						}
					} else {

						final LinearLayout cancelLayout = (LinearLayout) v
								.findViewById(R.id.cancelLayout);

						final TextView statusTv1 = (TextView) v
								.findViewById(R.id.txt2);
						final TextView statusTv2 = (TextView) v
								.findViewById(R.id.txt3);
						final TextView statusTv3 = (TextView) v
								.findViewById(R.id.txt4);
						
						statusTv1.setTypeface(fontRegular);
						statusTv2.setTypeface(fontRegular);
						statusTv3.setTypeface(fontRegular);						

						taxiSearchLayoutOne.setVisibility(View.GONE);
						taxiSearchLayout.setVisibility(View.VISIBLE);

						final ImageView taxiStatusImage = (ImageView) v
								.findViewById(R.id.imgTaxiStatus1);

						taxiStatusImage.setBackgroundResource(R.drawable.ani_circle_rotate_small);
						// The frame animation is started in a post, so it begins after the row
						// view has been attached.
						taxiStatusImage.post(new Runnable() {
							@Override
							public void run() {
								((AnimationDrawable) taxiStatusImage.getBackground()).start();
							}
						});

						cancelLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								OkCancelDialog okCancelDialog = new OkCancelDialog(
										context,
										"Are you sure you want to cancel on this booking",
										listener, ActionCodes.CONFIRM_CANCEL,
										booking);
								okCancelDialog.show();
							}
						});

						if (!booking.getAdvanceDate().equals("")) {

							try {
								
								SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
								serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
								long bookingTime = serverFormat.parse(booking.getAdvanceDate()).getTime();

								long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis();

								// Same rule as the single-search panel: below zero, the booking
								// time is still more than 10 minutes away.
								long diff = (currentTime + (1000 * 60 * 10))- bookingTime;

								if (diff < (0)) {

									statusTv1.setText("Booking received");
									taxiStatusImage.setVisibility(View.INVISIBLE);

								} else {

									statusTv1.setText("Finding you a taxi now");
									taxiStatusImage.setVisibility(View.VISIBLE);

								}

							} catch (Exception e) {
							}
						} else {
							
							statusTv1.setText("Finding you a taxi now");
						}

					}
					
				} else if (booking.getStatus()==5) {

					final LinearLayout rebookLayout = (LinearLayout) v
							.findViewById(R.id.rebookLayoutOnNoShow);		
					
					TextView textView9 = (TextView) v
							.findViewById(R.id.txt17);					
					
					TextView textView10 = (TextView) v
							.findViewById(R.id.txt18);
			
					textView9.setTypeface(fontRegular);					
					textView10.setTypeface(fontRegular);					
							
					taxiNoShowLayout.setVisibility(View.VISIBLE);

					rebookLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							rebook(booking);
						}
					});
				}

				final ImageView favALayout = (ImageView) v
						.findViewById(R.id.imgFavPointA);
				final ImageView favBLayout = (ImageView) v
						.findViewById(R.id.imgPointBFav);

				// The favourite lookup is posted, so it runs after getView returns, and the stars
				// appear on a later pass of the main loop.
				final Handler handler = new Handler();

				handler.post(new Runnable() {
					@Override
					public void run() {

						final Address pointA = new Address(BookingUtils.resolveAddressType(context, null, booking.getStartStreetNo(), booking.getStartAddress(), 1), booking.getStartStreetNo(), booking.getStartUnitNo(), 
								booking.getStartAddress(), booking.getStartLat(), booking.getStartLong(), booking.getStartAddressRef(), booking.getStartTradeId(), booking.getPickupPoint());
						final Address pointB = new Address(BookingUtils.resolveAddressType(context, null, booking.getEndStreetNo(), booking.getEndAddress(), 2), booking.getEndStreetNo(), booking.getEndUnitNo(), 
								booking.getEndAddress(), booking.getEndLat(), booking.getEndLong(), booking.getEndAddressRef(), booking.getEndTradeId(),"");

						boolean isPointAFav = favouriteStore
								.isFavouriteLocation(pointA);
						boolean isPointBFav = favouriteStore
								.isFavouriteLocation(pointB);
						
						if(isPointAFav){
							favALayout.setBackgroundResource(R.drawable.star_selected);
						}else{
							favALayout.setBackgroundResource(R.drawable.star_plus);
						}

						// A drop-off of address type "1", which the click message calls a suburb,
						// gets a faded star and cannot be saved as a favourite.
						if(pointB.getAddressType().equals("1")){
							favBLayout.setBackgroundResource(R.drawable.star_fade);
						}else{
							if(isPointBFav){
								favBLayout.setBackgroundResource(R.drawable.star_selected);
							}else{
								favBLayout.setBackgroundResource(R.drawable.star_plus);
							}			
						}

						favALayout.setVisibility(View.VISIBLE);
						favBLayout.setVisibility(View.VISIBLE);

						favALayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Favourite state is checked again at click time, because it may
								// have changed since the row was bound.
								boolean isPointFav = favouriteStore.isFavouriteLocation(pointA);
								if(isPointFav){
									OkCancelDialog okCancelDialog = new OkCancelDialog(context, "Are you sure you want to remove from favourite list",listener,ActionCodes.REMOVE_FAV_A,favALayout, pointA);
									okCancelDialog.show();
								}else{

									View contentView = getContentView();

									if (contentView != null) {
										contentView.setDrawingCacheEnabled(true);
										contentView.buildDrawingCache(true);

										Bitmap bitmap = (contentView.getDrawingCache() == null) ? null : Bitmap.createBitmap(contentView.getDrawingCache());

										if (bitmap != null) {
											contentView.setDrawingCacheEnabled(false);

											final Bitmap scaledBmp = Bitmap.createScaledBitmap(
															bitmap,
															(int) (bitmap.getWidth() * 0.7),
															(int) (bitmap.getHeight() * 0.7),
															true);

											if (scaledBmp != null) {

												final Bitmap blurBmp = BlurHelper.blur(context, scaledBmp, 6);

												if (blurBmp != null) {
													blurLayout.setBackgroundDrawable(new BitmapDrawable(blurBmp));
													blurLayout.setVisibility(View.VISIBLE);
													setMenuVisible(false);
												}
											}
										}
									}
									
									if(favouriteDialog!=null){
										if(favouriteDialog.isShowing()){
											return;
										}
									}

									// The dialog receives the star view, so the ADD_FAV result can
									// refer to the same row's icon.
									favouriteDialog = new FavouriteDialog("Status",context, pointA, listener,
											ActionCodes.ADD_FAV_A, favALayout);
									favouriteDialog.show();
								}
							}
						});

						favBLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								if(pointB.getAddressType().equals("1")){
									
									MessageDialog errorDialog = new MessageDialog(context,"","Suburb cannot be saved as Favourite Location");
									errorDialog.show();
									return;		
								}else{

									boolean isPointFav = favouriteStore.isFavouriteLocation(pointB);
									if(isPointFav){
										OkCancelDialog okCancelDialog = new OkCancelDialog(context, "Are you sure you want to remove from favourite list",listener,ActionCodes.REMOVE_FAV_B,favBLayout, pointB);
										okCancelDialog.show();
									}else{

										View contentView = getContentView();

										if (contentView != null) {
											contentView.setDrawingCacheEnabled(true);
											contentView.buildDrawingCache(true);

											Bitmap bitmap = (contentView.getDrawingCache() == null) ? null : Bitmap.createBitmap(contentView.getDrawingCache());

											if (bitmap != null) {
												contentView.setDrawingCacheEnabled(false);

												final Bitmap scaledBmp = Bitmap.createScaledBitmap(
																bitmap,
																(int) (bitmap.getWidth() * 0.7),
																(int) (bitmap.getHeight() * 0.7),
																true);

												if (scaledBmp != null) {

													final Bitmap blurBmp = BlurHelper.blur(context, scaledBmp, 6);

													if (blurBmp != null) {
														blurLayout.setBackgroundDrawable(new BitmapDrawable(blurBmp));
														blurLayout.setVisibility(View.VISIBLE);
														setMenuVisible(false);
													}
												}
											}
										}
										
										if(favouriteDialog!=null){
											if(favouriteDialog.isShowing()){
												return;
											}
										}

										favouriteDialog = new FavouriteDialog
												("Status",context, pointB, listener,
												ActionCodes.ADD_FAV_B, favBLayout);
										favouriteDialog.show();
									}
								}
							}
						});
					}
				});

				// Builds "unit/street address". Unit "12-05", street "10" and "Main Rd" give
				// "12-05/10 Main Rd". With only a street it gives "10 Main Rd", and with neither
				// it gives "Main Rd".
				StringBuffer pickupFullAddress = new StringBuffer();
				if (!booking.getStartUnitNo().equals("")) {
					pickupFullAddress.append(booking.getStartUnitNo());
				}

				if (!booking.getStartStreetNo().equals("")) {
					if(!pickupFullAddress.toString().equals("")){
						pickupFullAddress.append("/");
					}
					
					pickupFullAddress.append(booking.getStartStreetNo());
				}

				if(!pickupFullAddress.toString()
						.equals("")){
					pickupFullAddress.append(" ");
				}
				
				pickupFullAddress.append(booking.getStartAddress());

				StringBuffer dropOffFullAddress = new StringBuffer();
				if (!booking.getEndUnitNo().equals("")) {
					dropOffFullAddress.append(booking.getEndUnitNo());
				}

				if (!booking.getEndStreetNo().equals("")) {
					if(!dropOffFullAddress.toString().equals("")){
						dropOffFullAddress.append("/");
					}					
					
					dropOffFullAddress.append(booking.getEndStreetNo());
				}

				if(!dropOffFullAddress.toString()
						.equals("")){
					dropOffFullAddress.append(" ");
				}
				
				dropOffFullAddress.append(booking.getEndAddress());

				pickupAddressText.setText(pickupFullAddress.toString());
				dropOffAddressText.setText(dropOffFullAddress.toString());
			}
			return v;
		}
	}

	public void bindViews(){
	      
		// The menu and plus buttons both cancel running requests before they leave the page.
		// Banner taps go to this fragment's onClick.
		bannerImage = (ImageView)rootView.findViewById(R.id.imgBanner);
		
		bgLayout = (RelativeLayout) rootView.findViewById(R.id.bgLayout);
		blurLayout = (RelativeLayout) rootView.findViewById(R.id.bgblurLayout);
		listView = (ListView) rootView.findViewById(R.id.listStatus);
		statusLayout = (LinearLayout) rootView.findViewById(R.id.statusLayout);
		noRecordLabel = (TextView)rootView.findViewById(R.id.lblNoRecord);
		noRecordLabel.setVisibility(View.GONE);
		noRecordLabel.setTypeface(fontRegular);		
         
		ImageView newBookingButton = getBtnPlus();
         
	      getBtnMenu().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel before exit
					cancelAllRequests();
					
					openMenu();
				}
			});
	      
		  newBookingButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel before exiting
					cancelAllRequests();

					NewBookingFragment nextFragment;
					nextFragment = new NewBookingFragment(false, "Status");
					navigateTo("Status", nextFragment, false, true);
				}
		  });
		  
		  bannerImage.setOnClickListener(this);
	}
	
	/**
	 * Shows one banner, then reposts itself after the configured banner interval. The loop stops
	 * only when bannerRunnable is removed, which happens in startBannerSlideshow and
	 * cancelAllRequests.
	 */
	Runnable bannerRunnable = new Runnable() {

		@Override
		public void run() {
			
			showNextBanner();
			handler.postDelayed(bannerRunnable, BookingUtils.parseSecondsToMillis(getUserInfo().getBannerInterval()));	
		}
	};

	/**
	 * Requests status, then reposts itself after the configured interval in seconds. "15" gives
	 * 15000 ms, " 20 " is trimmed to 20000 ms, and a missing or non-numeric value falls back to
	 * 30000 ms.
	 */
	Runnable statusRunnable = new Runnable() {

		@Override
		public void run() {

			requestJobStatus();
			BookingConfig config = getUserInfo();
			
			int intervalValue = 30;
			try {
				intervalValue = Integer.parseInt(config.getStatusInterval().trim());
			}catch(Exception e){}
			
			handler.postDelayed(statusRunnable, intervalValue * 1000);
		}
	};	
	
	Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			
			ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
			
			// Needs MainActivity.phoneParts to hold exactly three parts. Only the first two are
			// sent, and any other shape shows the no-number message instead of posting.
			if(MainActivity.phoneParts.length == 3){
				parameters.add(new BasicNameValuePair("countrycode", MainActivity.phoneParts[0]));
				parameters.add(new BasicNameValuePair("mobile", MainActivity.phoneParts[1]));
				
				// Drop-off reference, coordinates, trade id and distance are sent only when the
				// end latitude is non-empty. The end address itself is always sent.
				if(!bookingInfo.getEndLat().equals("")){
					parameters.add(new BasicNameValuePair("endingAddressreference", bookingInfo.getEndAddressRef()));
					parameters.add(new BasicNameValuePair("endingLat", bookingInfo.getEndLat()));
					parameters.add(new BasicNameValuePair("endingLong", bookingInfo.getEndLong()));

					parameters.add(new BasicNameValuePair("endingtradeid", bookingInfo.getEndTradeId()));
					parameters.add(new BasicNameValuePair("distance", bookingInfo.getDistance()));
				}			
				parameters.add(new BasicNameValuePair("taxitypeId", bookingInfo.getTaxiTypeId()));
				
				parameters.add(new BasicNameValuePair("startingAddressreference", bookingInfo.getStartAddressRef()));
				parameters.add(new BasicNameValuePair("startingtradeid", bookingInfo.getStartTradeId()));
				
				parameters.add(new BasicNameValuePair("startingAddress", bookingInfo.getStartAddress()));
				parameters.add(new BasicNameValuePair("startingLat", bookingInfo.getStartLat()));
				parameters.add(new BasicNameValuePair("startingLong", bookingInfo.getStartLong()));
				parameters.add(new BasicNameValuePair("endingAddress", bookingInfo.getEndAddress()));
				
				parameters.add(new BasicNameValuePair("pickupPoint", bookingInfo.getPickupPoint()));
				
				parameters.add(new BasicNameValuePair("driverNote", bookingInfo.getDriverNote()));
				
				parameters.add(new BasicNameValuePair("deviceType", "ANDROID"));
				parameters.add(new BasicNameValuePair("notificationToken", AppPrefs.getDeviceId(getActivity())));
										
				// An empty advance date sends "false" together with an empty advancebookingdate.
				parameters.add(new BasicNameValuePair("advancebooking", bookingInfo.getAdvanceDate().equals("") ? "false":"true"));
				parameters.add(new BasicNameValuePair("advancebookingdate", bookingInfo.getAdvanceDate()));
				
				parameters.add(new BasicNameValuePair("numberOfVehicles", "1"));				
				// os_version is added before the package lookup, so it is still sent if the
				// version lookup throws and is swallowed.
				try {
			        parameters.add(new BasicNameValuePair("os_version", "" + Build.VERSION.RELEASE));      
			 
			        PackageManager manager = context.getPackageManager();
			        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			        String version = info.versionName;
			        parameters.add(new BasicNameValuePair("app_version", "" + version));
				} catch (Exception e) {}				
				
				if(promoCode!=null && !promoCode.equals("")){
					parameters.add(new BasicNameValuePair("promocode",promoCode));
				}
				// No fare fields are sent when fareInfo is missing. Otherwise fareType 2 sends the
				// flat fare and product id, and any other type sends the lower and upper estimate.
				if (fareInfo!=null) {
					
					if(fareType == 2){
						
						parameters.add(new BasicNameValuePair("flatFare", "" + fareInfo.getFlatFare()));
						parameters.add(new BasicNameValuePair("fareCalculationTime", fareInfo.getFareCalculationTime()));
						parameters.add(new BasicNameValuePair("pdtId", fareProductId));
					}
					else{
						
						parameters.add(new BasicNameValuePair("estFareLower", "" + fareInfo.getEstFareLower()));
						parameters.add(new BasicNameValuePair("estFareHigher", "" + fareInfo.getEstFareHigher()));
					}	
				}
				
				parameters.add(new BasicNameValuePair("startingStreetNo", bookingInfo.getStartStreetNo()));
				parameters.add(new BasicNameValuePair("startingUnitNo", bookingInfo.getStartUnitNo()));
				parameters.add(new BasicNameValuePair("endingStreetNo", bookingInfo.getEndStreetNo()));
				parameters.add(new BasicNameValuePair("endingUnitNo", bookingInfo.getEndUnitNo()));
			
				parameters.add(new BasicNameValuePair("refId",bookingInfo.getRefId()));
				parameters.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(getActivity()).trim()));
				
				parameters.add(new BasicNameValuePair("name", AppPrefs.getTitle(context)+ " " + AppPrefs.getUserName(context)));
				
				parameters.add(new BasicNameValuePair("repeating", repeating));
				
				sendTrackingEvent("Job No"+bookingInfo.getRefId());

				// The task is not stored in a field, so cancelAllRequests cannot cancel it. Its
				// result reaches onSuccess under BOOKING_REQUEST through callback.
				new HttpPostTask(context,parameters, RequestCodes.BOOKING_URL,
						callback, RequestCodes.BOOKING_REQUEST,false);				
			}else{
				MessageDialog errorDialog = new MessageDialog(getActivity(),"","No Phone Number is added");
				errorDialog.show();			
			}
		}
	};
	
	/**
	 * Leaves the polling flag alone, and callers set it themselves. A running statusRunnable can
	 * still repost if it is mid-run, because removeCallbacks only drops queued posts.
	 */
	public void stopStatusPolling() {

		// remove the pending messages first
		handler.removeCallbacks(statusRunnable);

		if (statusTask != null) {
			statusTask.cancel(true);
			statusTask = null;
		}
	}

	public void schedulePoll() {
		// Removing first keeps at most one queued poll, however often this is called.
		handler.removeCallbacks(statusRunnable);
		if (polling)
			handler.postDelayed(statusRunnable, 5000);
	}

	public void submitBooking() {
		// Posted rather than run directly, so in onCreateView the submit runs after refreshList
		// has drawn the booking.
		handler.post(submitRunnable);
	}

	public void pollNow() {
		// Same single-poll rule as schedulePoll, but the poll runs on the next loop pass instead
		// of after 5 seconds.
		handler.removeCallbacks(statusRunnable);
		if (polling)
			handler.post(statusRunnable);
	}

	public void dismissLoading() {
		
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void startBannerSlideshow() {
		
		// Removing first stops a running loop from being doubled, which would otherwise advance
		// banners twice per interval.
		handler.removeCallbacks(bannerRunnable);
		handler.post(bannerRunnable);		
	}

	
	@Override
	public void onClick(View v) {
	    
		// A banner tap logs action "2" with the banner id and opens its dialog. It does nothing
		// until a banner has been shown. Other views go to the base class.
		if(bannerImage.getId()==v.getId()){
			
			if(currentBanner!=null){
				logBannerAction("2","" +currentBanner.getId());
				AdvertBannerDialog bannerDialog = new AdvertBannerDialog(context,listener,currentBanner);
				bannerDialog.show();	
			}
		}else{
			super.onClick(v);
		}
		
	}
	
	public void showNextBanner(){
		
		if(banners!=null && banners.size() > 0){
			
			currentBanner = banners.get(bannerIndex);
			
			  imageLoader.displayImage(banners.get(bannerIndex).getImageUrl(), bannerImage, displayOptions,
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){		
					 
					 	@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							 if(loadedImage!=null){
								 // The banner view becomes visible only once an image has actually
								 // loaded.
								 bannerImage.setVisibility(View.VISIBLE);  
							 }
						}
			  });
					
			// With 3 banners the index goes 0, 1, 2. After the last one incrementUnreadCount is called and
			// the index wraps to 0.
			if(bannerIndex+1 <= banners.size()-1){
				bannerIndex++;
			}else{
				incrementUnreadCount();
				bannerIndex = 0;
			}	
		}
	}	
	
	public void fetchBanners(){
		
		if(bannerTask!=null){
			bannerTask.cancel(true);	
			bannerTask = null;
		}
		
		// The stored number is split on spaces. With three parts, the first is sent as the country
		// code and the second as the mobile. Any other shape sends both empty.
		String[] mobile = AppPrefs.getMobileNo(context).split(" ");
		
		String params = "";
		
		if(mobile!=null && mobile.length == 3){
			params = "&countrycode="+mobile[0]+"&mobile=" + mobile[1];
		}else{
			params = "&countrycode="+""+"&mobile=" + "";			
		}
		
		String url = "";
		
		// Builds a GET URL with the device id and the phone parameters appended as query text. The
		// result returns to onSuccess as BANNER_REQUEST.
		url = RequestCodes.BANNER_LIST_URL + "?deviceUDID="
				+ BookingUtils.getAndroidId(context) + params;
		
		bannerTask = new ServerRequestTask(context, url,RequestCodes.BANNER_REQUEST, this,false);	
	}
		
	public void requestJobStatus(){
		
		if(statusTask!=null){
			statusTask.cancel(true);	
			statusTask = null;
		}
		
		// Mandatory Fields
		ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
		String[] mobile = AppPrefs.getMobileNo(context).split(" ");
		
		// The country code comes from MainActivity.phoneParts, while the mobile comes from the
		// stored number. Both must be set for a poll to be sent.
		if(mobile.length == 3){
			parameters.add(new BasicNameValuePair("countrycode", MainActivity.phoneParts[0]));
			parameters.add(new BasicNameValuePair("mobile", mobile[1]));
			sendTrackingEvent("Request job status");
			parameters.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
			statusTask = new HttpPostTask(context,parameters, RequestCodes.JOB_STATUS_URL,
					this, RequestCodes.JOB_STATUS_REQUEST, false);
		}else if(phoneDialog==null || !phoneDialog.isShowing()){
			// The poll repeats, so a new message opens only once the last one is closed.
			phoneDialog=new MessageDialog(context,"","No Phone Number is added");
			phoneDialog.show();
		}
	}
	
	/**
	 * Also removes the banner runnable and cancels a banner fetch still running, which is why
	 * onResume restarts the slideshow or fetches banners again. Every exception raised while
	 * cancelling is swallowed.
	 */
	public void cancelAllRequests(){

		try {
			handler.removeCallbacks(statusRunnable);
			handler.removeCallbacks(bannerRunnable);
			if(statusTask!=null){
				statusTask.cancel(true);
				statusTask = null;
			}
			if(cancelTask!=null){
				cancelTask.cancel(true);
				cancelTask = null;
			}
			if(bannerTask!=null){
				bannerTask.cancel(true);
				bannerTask = null;
			}
			// The image loader's caches are cleared on every cancel whenever the loader
			// exists.
			if(imageLoader!=null){
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
			}
		}catch(Exception e){}
	}
	
	public void showLoading(){
		
		// One loading dialog is reused for the life of this fragment, and it is shown only when
		// not already showing.
		if(loadingDialog==null){
			
			loadingDialog = new LoadingDialog(context,true);
		}

		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	@Override
	public void onResult(Object result, int actionCode, int tag, View v) {
		if (actionCode == ActionCodes.SUBMIT_CANCEL) {
			
			// Undoes what the reason click set up: the menu returns and the blurred snapshot is
			// hidden.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setMenuVisible(true);
					blurLayout.setVisibility(View.GONE);
				}
			});			
			
			// Polling resumes after the reason dialog closes, whatever its outcome.
			polling = true;
			schedulePoll();
		}
		else if(actionCode ==  ActionCodes.OPEN_PUSH){
			
			if(result!=null){
				
				PushData pushData = (PushData)result;
				
				BookingInfo info = null;
				
				if (bookings != null && bookings.size() > 0) {
               		
					boolean found = false;
					
					// Every pass looks up the same ref id, so the outcome equals a single get. The
					// detail page opens only when that booking is in the current map.
					for (int index = 0; index < bookings.size(); index++) {
						BookingInfo tmp = (BookingInfo) bookings.get(pushData.getRefId());
	
						if (tmp != null) {
							info = tmp;
							found = true;
						}
	
						if (found)
							break;
					}
               }
				
				if(info!=null){
					BookingDetailFragment nextFragment = new BookingDetailFragment(info);
				    navigateTo("Status", nextFragment, true, true);
				}
			}
		}
		else if(actionCode==201){
			
			// The error dialogs using action 201 resume polling with the loader shown, but only
			// when they pass back a non-null result.
			if(result!=null){

				polling = true;
				showLoading();
				schedulePoll();
			}
			
		}else if(actionCode==ActionCodes.CONFIRM_REBOOK){
			
			if(confirmDialog!=null){
				if(confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}			
			}
			
			if(result!=null){
				
				// A tag of 1 resubmits the rejected booking with a fresh request stamp and
				// repeating "true". Any other tag simply resumes polling.
				if(tag==1){
					
					String requestStamp = BookingUtils.buildRequestStamp(context).trim();
										
					bookingInfo.setRequestStamp(requestStamp);			
					
					bookings.put(bookingInfo.getRefId(), bookingInfo);
					refreshList(bookings,false);
					repeating = "true";
					submitBooking();	
					
				}else{

					showLoading();
					polling = true;	
					schedulePoll();
				}
			}
		}else if(actionCode==ActionCodes.ACTION_PROMO_ERROR){
			// Marking the error first makes rebook pass HAS_ERROR_IN_PROMO as true to the new
			// booking page.
			bookingInfo.setPromoError(true);
			rebook(bookingInfo);
		}else if(actionCode ==ActionCodes.CONFIRM_CANCEL){

			if(result!=null){
				BookingInfo bookingInfo = (BookingInfo)result;
				// The cancel is sent with cancelby "133". Its answer arrives in onSuccess as
				// CANCEL_REQUEST, which marks the booking 4 on success.
				cancelBooking(bookingInfo,"133");
			}
			
		}else if(actionCode==ActionCodes.REMOVE_FAV_A){
			favouriteStore.removeFavourite((Address)result);
			// The star view passed through the dialog is reset, so only that row's icon changes
			// without a full redraw.
			v.setBackgroundResource(R.drawable.star_plus);		
			
		}else if(actionCode==ActionCodes.REMOVE_FAV_B){
			favouriteStore.removeFavourite((Address)result);
			v.setBackgroundResource(R.drawable.star_plus);		
			
		}else if(actionCode==ActionCodes.ADD_FAV_B){
			
			if(result!=null){
				if(adapter!=null){
					// Redrawing the rows makes each star check the favourite store again, so a
					// newly saved address shows as selected.
					adapter.notifyDataSetChanged();
				}
			}
			
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setMenuVisible(true);
					blurLayout.setVisibility(View.GONE);	
				}
			});				
		}else if(actionCode==ActionCodes.ADD_FAV_A){
			
			if(result!=null){
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setMenuVisible(true);
					blurLayout.setVisibility(View.GONE);	
				}
			});				
			
		}else{
			super.onResult(result, actionCode, tag, v);
		}
	}

	@Override
	public void onPushReceived(Object result, int requestCode, int taskId) {

		if(result!=null){
			
			PushData pushData = (PushData)result;
			
			// Every push triggers an immediate poll, subject to the polling flag. Type "1" also
			// offers to open the booking, through OPEN_PUSH in onResult.
			dismissLoading();
			pollNow();
			
			if(pushData.getType().equals("1")){
				MessageDialog pushDialog = new MessageDialog(context,"",pushData.getAlert(),ActionCodes.OPEN_PUSH,listener,pushData);
				pushDialog.show();
			}else{
				MessageDialog pushDialog = new MessageDialog(context,"",pushData.getAlert());
				pushDialog.show();
			}
		}
	}

	public void cancelBooking(final BookingInfo booking,final String cancelBy) {
		
		// Built inside a handler post, so the request goes out on a later loop pass. Without the
		// stored three-part number, a message is shown and nothing is sent.
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
				parameters.add(new BasicNameValuePair("refId", booking.getRefId()));
				parameters.add(new BasicNameValuePair("cancelby", cancelBy));
				parameters.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
				parameters.add(new BasicNameValuePair("deviceType", "ANDROID"));
			
				String[] mobile = AppPrefs.getMobileNo(context).split(" ");
				
				if(mobile!=null && mobile.length == 3){
					parameters.add(new BasicNameValuePair("countrycode", mobile[0]));
					parameters.add(new BasicNameValuePair("mobile", mobile[1]));
					
					new HttpPostTask(context,parameters, RequestCodes.CANCEL_URL,
							callback,RequestCodes.CANCEL_REQUEST, false);
					
				}else{
					MessageDialog errorDialog=new MessageDialog(getActivity(),"","No Phone Number is added");
					errorDialog.show();		
				}
                
			}
		});
	}
	
	public void logBannerAction(String type, String id){
		
		// Mandatory Fields
		ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
		parameters.add(new BasicNameValuePair("type", type));
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("count", "1"));

		String[] mobile = AppPrefs.getMobileNo(context).split(" ");
		
		if(mobile!=null && mobile.length == 3){
			parameters.add(new BasicNameValuePair("countrycode", mobile[0]));
			parameters.add(new BasicNameValuePair("mobile", mobile[1]));
			// Sent with DETAIL_REQUEST. onSuccess has no branch for that code, so its result goes
			// to the base class.
			new HttpPostTask(context,parameters, RequestCodes.BOOKING_DETAIL_URL,
					StatusFragment.this, RequestCodes.DETAIL_REQUEST, false);
		}else{
			MessageDialog errorDialog = new MessageDialog(getActivity(),"","No Phone Number is added");				
			errorDialog.show();
		}
	}
	
	/**
	 * Turns a server time such as one ending in an offset into weekday, day, short month, year and
	 * 12-hour time with AM/PM in GMT+8. It returns "" when parsing fails.
	 */
	public String formatDate(String date) {

		SimpleDateFormat serverFormat;
		String newDate = "";
		try {

			serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
			serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			Date bookingTime = serverFormat.parse(date);
			
			SimpleDateFormat appFormat = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa");			
			appFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						
			newDate = appFormat.format(bookingTime);
			
		} catch (Exception e) {
		}

		return newDate;
	}

	/**
	 * Produces the same pattern as formatDate and also returns "" when the input cannot be parsed.
	 */
	public String formatTime(String date) {

		SimpleDateFormat serverFormat;
		String newDate = "";
		try {

			serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
			
			serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			Date bookingTime = serverFormat.parse(date);
			
			SimpleDateFormat appFormat = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa");
			appFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			newDate = appFormat.format(bookingTime);
			
		} catch (Exception e) {
			
			e.toString();
		}

		return newDate;
	}
}
