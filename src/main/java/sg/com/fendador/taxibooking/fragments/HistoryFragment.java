/*
 * Shows the user's recent bookings from a local store, with a rotating advert banner above them
 * and one-time hint overlays chosen by the fragment's title. Network replies for history, banners
 * and survey status all come back through onSuccess, which dispatches on the action ID and hands
 * anything else to the base class. A history reply does not carry the list into the view:
 * refreshHistory rereads the local store, sorts it newest first and feeds the adapter. The banner
 * slideshow runs from a Timer whose task posts to a main-thread Handler; onResume starts it and
 * onPause stops it. When created with a "push" argument, the fragment can jump straight to the
 * rating or survey screen.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.HistoryAdapter;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.AdvertBannerDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.Banner;
import sg.com.fendador.taxibooking.parser.Booking;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * The lint check for fragment constructors is suppressed because of the title constructor; a
 * fragment rebuilt by the system goes through the no-argument constructor, so its title then falls
 * back to "History".
 */
@SuppressLint("ValidFragment")
public class HistoryFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the inflated list, adapter and listeners survive the
     * fragment's view being torn down and recreated.
     */
    View rootView;
    Context context;
    /**
     * Sorted history shown by the adapter; null until the first non-empty read from the store, and
     * cleared in place on each refresh.
     */
    private List<BookingHistoryItem> bookings;
    private ListView listHistory;
    private HistoryAdapter historyAdapter;
    private TextView noRecordLabel;
    private TaskCallback responseListener;
    private ViewResultCallback surveyCallback;
    private RelativeLayout blurLayout;
    /**
     * Non-null only while the slideshow runs; onPause and each restart cancel it and set it back
     * to null.
     */
    private Timer slideTimer;
    private ImageView bannerImage;
    /**
     * Index of the banner that showNextBanner will show next, not the one currently on screen.
     */
    private int currentBannerIndex;
    private List<Banner> banners;
    private Banner currentBanner;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Created in onCreateView on the main thread, so runnables posted from the timer thread run
     * where views may be touched.
     */
    private Handler handler;
    private View loadingView;
    /**
     * Read from the "push" argument only the first time the view is built; type "1" means a rating
     * push, and any other type also triggers the survey status request.
     */
    private PushData pushData;
    private RelativeLayout firstRateLayout;
    private RelativeLayout surveyLayout;
    /**
     * Selects which first-open hint bindViews may show and is passed to HistoryAdapter.
     */
    private String title = "History";


    public HistoryFragment() {

    }

    public HistoryFragment(String title) {
        this.title = title;
    }

    @Override
    public void onResume() {
        setDayNightBackground(true);
        setHeaderBackground(true);
        setMenuVisible(true);
        openPage(1, 0, "History", false);
        setDayNightTop(false);
        // Hidden before the fetch, so the label that refreshHistory shows for an empty offline
        // history stays. When a push was passed in, onCreateView already fetched the history, so
        // it is not fetched again here.
        noRecordLabel.setVisibility(View.GONE);
        if (pushData == null) {
            fetchHistory();
        }

        // Banners kept from an earlier fetch are reused on resume; only when none are held is a
        // fresh list requested, and its reply starts the slideshow.
        if (banners != null && banners.size() > 0) {
            startBannerSlideshow();
        } else {
            fetchBanners();
        }

        super.onResume();
    }

    /**
     * Kept as a field so onPause and startBannerSlideshow can remove this same instance from the
     * handler queue.
     */
    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
        }
    };

    @Override
    public void onPause() {
        // Cancelling the timer alone would leave an already posted slide pending, so the handler
        // queue is cleared as well.
        if (slideTimer != null) {
            slideTimer.cancel();
            handler.removeCallbacks(slideRunnable);
            slideTimer = null;
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment itself is stored as the task and dialog callback, so async replies and
        // dialog results come back to its onSuccess and result handling.
        context = getActivity();
        responseListener = this;
        surveyCallback = this;
        setActivity(getActivity());

        imageLoader = ImageLoader.getInstance();
        handler = new Handler();
        // Banner images are cached in memory and on disk, so each pass through the slideshow
        // reuses the downloaded bitmaps.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // The view is built once; later calls return the cached rootView, so the argument handling
        // and first-time fetch below run only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.history_progress_list, null);
            bindViews();
            inflateLoadingView();

            if (getArguments() != null) {
                pushData = (PushData) getArguments().getSerializable("push");
                if (pushData != null) {
                    fetchHistory();
                    // A type "1" push is handled by refreshHistory once the history arrives; other
                    // types also ask the server whether a survey is pending.
                    if (!pushData.getType().equals("1")) {
                        requestSurveyStatus();
                    }
                }
            }
            trackScreen("History");
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned; adding it again while attached would throw.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onSuccess(Object json, int actionID, int responseCode) {
        if (actionID == RequestCodes.HISTORY) {

            refreshHistory();

        } else if (actionID == RequestCodes.BANNERS) {

            // A null reply leaves banners null, so nothing starts now and the next onResume
            // requests them again.
            banners = (List<Banner>) json;
            // A reply that arrives after onPause starts nothing; onResume starts the slideshow.
            if (banners != null && isResumed()) {
                startBannerSlideshow();
            }

        } else if (actionID == RequestCodes.SURVEY_STATUS) {

            if (json != null) {
                ApiResponse response = (ApiResponse) json;

                // Status "TRUE" with a non-empty title opens the survey with the push and that
                // title; "TRUE" with an empty title does nothing; any other status shows the
                // server's message, with SURVEY_MESSAGE as the dialog's action code.
                if (response.getStatus().equals("TRUE")) {
                    String title = response.getTitle();
                    if (!title.equals("")) {
                        SurveyFragment fragment = new SurveyFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("push", pushData);
                        bundle.putString("surveytitle", title);
                        fragment.setArguments(bundle);
                        navigateTo("History", fragment, false, true);
                    }
                } else {
                    new MessageDialog(context, "", response.getMessage(), ActionCodes.SURVEY_MESSAGE, this).show();
                }
            }

        } else {
            super.onSuccess(json, actionID, responseCode);
        }
    }

    public void refreshHistory() {
        // Records older than the thirty-day cutoff are purged before reading, and the read is
        // filtered by the mobile number held in MainActivity.phoneParts[1].
        FavouriteStore ds = new FavouriteStore(context);
        ds.deleteOlderThan(BookingUtils.getThirtyDaysAgoMillis(context));
        List<Booking> list = ds.getBookings(MainActivity.phoneParts[1]);
        // The list is cleared rather than replaced, so when the store returns nothing the size
        // check below sees zero and shows the no-record label.
        if (bookings != null) {
            bookings.clear();
        }

        if (list != null && list.size() > 0) {
            bookings = new ResponseParser().parseBookingHistory(list, context);
        }

        if (bookings != null && bookings.size() > 0) {

            // Newest bookings first
            Collections.sort(bookings, new Comparator() {
                                 public int compareBookings(BookingHistoryItem b1, BookingHistoryItem b2) {
                                     int comp = 0;
                                     try {
                                         // Dates are compared as milliseconds with b2 first,
                                         // giving descending order: for b1 at 1000 and b2 at 500,
                                         // comparing 500 to 1000 is negative, so b1 comes first.
                                         // If either date fails to parse, the pair is treated as
                                         // equal.
                                         Long b1Time = new Long(BookingUtils.isoToMillis(b1.getBookingDate()));
                                         Long b2Time = new Long(BookingUtils.isoToMillis(b2.getBookingDate()));
                                         comp = b2Time.compareTo(b1Time);
                                     } catch (Exception e) {

                                     }
                                     return comp;
                                 }

                                 @Override
                                 public int compare(Object obj1, Object obj2) {
                                     return compareBookings((BookingHistoryItem) obj1, (BookingHistoryItem) obj2);
                                 }
                             }
            );

            // The adapter is created once; later refreshes hand it the new list and notify it, so
            // the ListView keeps the same adapter. The user's history flag, matched against "TRUE"
            // regardless of case, is passed in at creation.
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(context, bookings, getUserInfo().getHistoryFlag().toUpperCase().equals("TRUE"), title);
                listHistory.setAdapter(historyAdapter);
            } else {
                historyAdapter.setBookings(bookings);
                historyAdapter.notifyDataSetChanged();
            }

            noRecordLabel.setVisibility(View.GONE);

            // A push of type "1" opens the rating screen for the booking it names
            if (pushData != null && pushData.getType().equals("1")
                    && bookings != null
                    && bookings.size() > 0) {
                // The do-while body runs at least once, which the non-empty check above allows; it
                // stops at the first booking whose ID equals the push's reference ID. With IDs A,
                // B, C and reference B, it checks A, then B, and exits with i at 2. With no match,
                // b stays null and nothing opens.
                boolean found = false;
                BookingHistoryItem b = null;
                int i = 0;
                do {
                    if (pushData.getRefId().equals(bookings.get(i).getBookingId())) {
                        found = true;
                        b = bookings.get(i);
                    }
                    i++;
                } while (!found && i < bookings.size());

                if (b != null) {
                    navigateTo("History", new RatingFragment(b), true, true);
                }
            }
        } else {
            noRecordLabel.setVisibility(View.VISIBLE);
        }
    }

    public void bindViews() {
        // The font is loaded from assets on each bind and applied to the no-record label, the
        // header and both hint texts.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        listHistory = (ListView) rootView.findViewById(R.id.listHistory);
        noRecordLabel = (TextView) rootView.findViewById(R.id.lblNoRecord);
        firstRateLayout = (RelativeLayout) rootView.findViewById(R.id.firstRateLayout);
        surveyLayout = (RelativeLayout) rootView.findViewById(R.id.firstSurveyLayout);
        bannerImage = (ImageView) rootView.findViewById(R.id.imgBanner);
        TextView headerLabel = (TextView) rootView.findViewById(R.id.lblHeader);
        // The header shows the trip history limit from the user info alongside the fixed
        // thirty-day window.
        headerLabel.setText("History is only available for last " + getUserInfo().getTripHistoryLatestLimit() + " bookings completed in the past 30 days");
        blurLayout = (RelativeLayout) rootView.findViewById(R.id.bgblurLayout);

        TextView firstsurvey = (TextView) rootView.findViewById(R.id.lblTextSurvey);
        TextView firstRate = (TextView) rootView.findViewById(R.id.lblTextRate);

        noRecordLabel.setTypeface(font);
        firstRate.setTypeface(font);
        firstsurvey.setTypeface(font);
        headerLabel.setTypeface(font);

        bannerImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // currentBannerIndex already points at the next banner; the one shown is currentBanner.
                logBannerAction("2", "" + currentBanner.getId());
                if (bannerImage.getId() == v.getId()) {
                    if (currentBanner != null) {
                        AdvertBannerDialog bannerDialog = new AdvertBannerDialog(context, surveyCallback, currentBanner);
                        bannerDialog.show();
                    }
                }
            }
        });

        // A first-open hint appears only for the "Survey" and "Rate Your Driver" titles, and only
        // while its preference flag is still set; other titles leave both layouts as inflated.
        if (title.equals("Survey")) {
            if (AppPrefs.isSurveyFirstOpen(context)) {
                surveyLayout.setVisibility(View.VISIBLE);
            } else {
                surveyLayout.setVisibility(View.GONE);
            }
        } else if (title.equals("Rate Your Driver")) {
            if (AppPrefs.isRateFirstOpen(context)) {
                firstRateLayout.setVisibility(View.VISIBLE);
            } else {
                firstRateLayout.setVisibility(View.GONE);
            }
        }

        surveyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a hint clears its flag, so it does not show on later visits.
                AppPrefs.setSurveyFirstOpen(context, false);
                surveyLayout.setVisibility(View.GONE);
            }
        });

        firstRateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPrefs.setRateFirstOpen(context, false);
                firstRateLayout.setVisibility(View.GONE);
            }
        });
    }

    public void startBannerSlideshow() {

        // Any running timer is stopped first, so calling this from both onResume and the banner
        // reply never leaves two timers advancing the banners.
        if (slideTimer != null) {
            slideTimer.cancel();
            handler.removeCallbacks(slideRunnable);
            slideTimer = null;
        }

        slideTimer = new Timer();

        // The task runs on the timer's own thread, so it only posts the runnable to the
        // main-thread handler.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        };

        // A zero delay shows the first banner immediately; the repeat period comes from the banner
        // interval in the user info.
        slideTimer.schedule(doAsynchronousTask,
                0,
                BookingUtils.parseSecondsToMillis(getUserInfo().getBannerInterval()));
    }

    public void inflateLoadingView() {

        // The loading view is inflated from the application context and is not attached to any
        // parent here.
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loadingView = inflater.inflate(R.layout.loading_view, null);
    }

    public void showNextBanner() {
        if (banners != null && banners.size() > 0) {
            // currentBanner records the banner being displayed, so a tap opens that one while the
            // index moves ahead below.
            currentBanner = banners.get(currentBannerIndex);
            imageLoader.displayImage(banners.get(currentBannerIndex).getImageUrl(), bannerImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The image view becomes visible only after a bitmap has loaded; a failed load
                    // leaves it as it was.
                    if (bitmap != null) {
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The index moves on after each banner is shown. After the last one, the unread
            // count is incremented and the index wraps to zero. With three banners the order is 0,
            // 1, 2, increment, 0, and so on.
            if ((currentBannerIndex + 1) <= (banners.size() - 1)) {
                currentBannerIndex++;
            } else {
                incrementUnreadCount();

                currentBannerIndex = 0;
            }
        }
    }

    public void fetchBanners() {
        String url;
        String phone = AppPrefs.getMobileNo(context);
        // The stored mobile number is expected as three space-separated parts: country code,
        // number, and a history timestamp or "nodate". Only the first two are used here.
        String parts[] = phone.split(" ");

        String params;
        if (parts != null && parts.length == 3) {
            params = "&countrycode=" + parts[0] + "&mobile=" + parts[1];
        } else {
            // When the number has another shape, the query still carries both keys, with empty
            // values.
            params = "&countrycode=&mobile=";
        }

        // The device ID sent here comes from AppPrefs, unlike the other requests in this class,
        // which send BookingUtils.getAndroidId.
        url = RequestCodes.BANNER_URL
                + "?deviceUDID="
                + AppPrefs.getDeviceId(context)
                + params;

        new ServerRequestTask(context, url, RequestCodes.BANNERS, this, false);
    }

    public void requestSurveyStatus() {
        ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));

        String phone = AppPrefs.getMobileNo(context);
        String parts[] = phone.split(" ");

        // The request is sent only when the number splits into three parts; otherwise the user is
        // told that no phone number is stored.
        if (parts != null && parts.length == 3) {
            nvp.add(new BasicNameValuePair("countrycode", parts[0]));
            nvp.add(new BasicNameValuePair("mobile", parts[1]));

            new HttpPostTask(context, nvp, RequestCodes.SURVEY_STATUS_URL, this, RequestCodes.SURVEY_STATUS, true);
        } else {
            new MessageDialog(getActivity(), "", "No Phone Number is added").show();
        }
    }

    public void fetchHistory() {
        // Without a connection only the locally stored history is shown
        if (!BookingUtils.isNetworkAvailable(context)) {
            refreshHistory();
        } else {
            ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
            String phone = AppPrefs.getMobileNo(context);
            String parts[] = phone.split(" ");
            // The third part is sent as the timestamp unless it equals "nodate"; in that case only
            // country code, mobile and device ID are posted.
            if (parts.length == 3) {
                nvp.add(new BasicNameValuePair("countrycode", parts[0]));
                nvp.add(new BasicNameValuePair("mobile", parts[1]));
                if (!parts[2].equals("nodate")) {
                    nvp.add(new BasicNameValuePair("timestamp", parts[2]));
                }
                nvp.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));

                // The callback is responseListener, which is this fragment, so the reply reaches
                // onSuccess as HISTORY and triggers refreshHistory.
                new HttpPostTask(context, nvp, RequestCodes.HISTORY_URL, responseListener, RequestCodes.HISTORY, true);

            } else {
                new MessageDialog(context, "", "No Phone Number is added").show();
            }
        }
    }

    /**
     * Posts one banner event with the count fixed at 1; the caller supplies the type, "2" for a
     * banner tap. The reply arrives as BANNER_LOG, which onSuccess passes on to the base class.
     */
    public void logBannerAction(String type, String id) {
        ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
        nvp.add(new BasicNameValuePair("type", type));
        nvp.add(new BasicNameValuePair("id", id));
        nvp.add(new BasicNameValuePair("count", "1"));

        String phone = AppPrefs.getMobileNo(context);
        String parts[] = phone.split(" ");

        if (parts != null && parts.length == 3) {
            nvp.add(new BasicNameValuePair("countrycode", parts[0]));
            nvp.add(new BasicNameValuePair("mobile", parts[1]));

            new HttpPostTask(context, nvp, RequestCodes.BANNER_LOG_URL, this, RequestCodes.BANNER_LOG, true);
        } else {
            new MessageDialog(getActivity(), "", "No Phone Number is added").show();
        }
    }
}
