/*
 * Shows the user's favourite locations and favourite journeys from the local FavouriteStore in two
 * tabs above a rotating promotions banner. mode records the open tab, and showLocations and
 * showJourneys rebuild the list on the UI thread. Their adapters report taps back to onResult with
 * codes 999 and 888. A picked item goes to parentListener if that is non-null, otherwise a
 * NewBookingFragment opens prefilled with it. Promotions are fetched through ServerRequestTask,
 * then a Handler runnable rotates them while the fragment is resumed. A banner tap posts a usage
 * count and opens an AdvertBannerDialog.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.FavouriteAdapter;
import sg.com.fendador.taxibooking.adapter.LocationAdapter;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.AdvertBannerDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Banner;
import sg.com.fendador.taxibooking.parser.Journey;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

@SuppressLint("ValidFragment")
public class FavouritesFragment extends BaseFragment implements ViewResultCallback {
    Context context;
    TextView lblTabLocations;
    TextView lblTabJourney;
    TextView lblTitle;
    TextView lblNoRecord;
    ListView listViewJourney;
    ListView listViewLocation;
    ImageView imgBanner;
    View rootView;
    private LinearLayout noRecordLayout;
    private LinearLayout listLayout;
    // 1 = locations tab, 2 = journeys tab
    int mode = 1;
    List<Address> locations;
    List<Journey> journeys;
    private ViewResultCallback parentListener;
    private FavouriteAdapter journeyAdapter;
    private int callbackCode;
    private List<Banner> promotions;
    private int bannerIndex;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private ViewResultCallback callback;
    private DisplayImageOptions options;
    private FavouriteStore localStore;

    /**
     * Created only when the root view is first inflated; because runnable reposts itself here,
     * removeCallbacks in onPause and onStop is what ends the rotation.
     */
    private Handler handler;
    /**
     * Shows one banner, then schedules itself again after the delay parseSecondsToMillis derives
     * from the user's banner interval. getUserInfo is read on every tick, so a changed interval
     * applies from the next one.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            rotateBanner();
            handler.postDelayed(runnable, BookingUtils.parseSecondsToMillis(getUserInfo().getBannerInterval()));

        }
    };
    /**
     * Used both as the navigation title and as the AddFavouriteFragment title when the plus button
     * opens that screen.
     */
    private String favouritesTitle = "Favourites";
    /**
     * The banner now on screen. rotateBanner sets it before bannerIndex advances, and it stays
     * null until the first rotation.
     */
    private Banner selectedBanner;

    public FavouritesFragment() {

    }

    @Override
    public void onResume() {
        // The open tab is rebuilt from the store on each resume so entries changed elsewhere
        // appear.
        if (mode == 2) {
            showJourneys();
        } else if (mode == 1) {
            showLocations();
        }
        setDayNightTop(false);
        // Promotions are requested only while the list is still null. Once they have arrived, a
        // resume just restarts the rotation from the current bannerIndex.
        if (promotions != null) {
            startBannerRotation();
        } else {
            requestPromotions();
        }

        // Both image caches are emptied on resume, pause and stop, so banners shown afterwards are
        // loaded afresh.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }

        setMenuVisible(true);
        setDayNightBackground(true);
        setHeaderBackground(true);
        openPage(1, 8, "Favourites", false);
        super.onResume();

    }

    @Override
    public void onPause() {
        // The rotation must stop here because the runnable updates imgBanner and would otherwise
        // keep reposting itself while the fragment is not visible.
        handler.removeCallbacks(runnable);
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }

        super.onPause();

    }

    @Override
    public void onStop() {
        handler.removeCallbacks(runnable);
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }

        super.onStop();

    }

    /**
     * Callers pass a null view, so each call inflates a new list_journey layout and reassigns
     * listViewJourney to its ListView. The adapter must be set after this call, not before.
     */
    public View createJourneyList(int index, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_journey, null);
        }
        listViewJourney = (ListView) view.findViewById(R.id.listJourney1);
        return view;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        callback = this;
        localStore = new FavouriteStore(context);
        setActivity(getActivity());

        // The handler is created together with the retained root view, so one Handler serves every
        // resume of this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.favourite_list, null);
            handler = new Handler();
            initViews();

            trackScreen("Favourites");
        } else {
            // rootView could be already in a parent then remove the rootView
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onSuccess(Object result, int requestCode, int status) {
        // A null result leaves rotation stopped, so the next onResume requests the promotions
        // again. A reply that arrives after onPause leaves the rotation to onResume.
        if (requestCode == RequestCodes.PROMOTIONS) {
            // The cast relies on the PROMOTIONS request delivering a List of Banner.
            promotions = (List<Banner>) result;
            if (promotions != null && isResumed()) {
                startBannerRotation();
            }
        } else {
            super.onSuccess(result, requestCode, status);
        }
    }

    @Override
    public void onResult(Object result, int code, int status, View view) {
        // 999 is the code showLocations gives LocationAdapter. The string DELETE_LOC means an
        // entry was removed, so the open tab is rebuilt; any other result is taken as the chosen
        // Address.
        if (code == 999) {
            if (result instanceof String && ((String) result).equals("DELETE_LOC")) {
                if (mode == 2) {
                    showJourneys();
                } else if (mode == 1) {
                    showLocations();
                }
            } else {
                Address selected = (Address) result;
                if (selected != null) {
                    // With a parent listener, the address goes back under callbackCode and this
                    // screen closes; without one, a new booking opens with it.
                    if (parentListener != null) {
                        parentListener.onResult(selected, callbackCode, 0, null);
                        goBack();
                        setCurrentTab("Booking");
                    } else {
                        navigateTo("Favourites", (new NewBookingFragment("Favourites", selected)), false, true);
                    }
                }
            }


        } else if (code == 888) {
            // 888 is the code showJourneys gives FavouriteAdapter, and DELETE_JOURNEY rebuilds the
            // open tab the same way.
            if (result instanceof String && ((String) result).equals("DELETE_JOURNEY")) {
                if (mode == 2) {
                    showJourneys();
                } else if (mode == 1) {
                    showLocations();
                }
            } else {
                Journey selectedJourney = (Journey) result;
                if (selectedJourney != null) {
                    if (parentListener != null) {
                        // This list is ordered drop-off first, then pickup: stops.get(0) is the
                        // destination and stops.get(1) the starting point.
                        List<Address> stops = new ArrayList<Address>();
                        stops.add(new Address("", selectedJourney.getTitle(),
                                selectedJourney.getDropOffName(), selectedJourney.getDropOffBlockNumber(),
                                selectedJourney.getDropOffUnitNumber(), selectedJourney.getDropOffAddress(),
                                selectedJourney.getDropOffLatitude(), selectedJourney.getDropOffLongitude(),
                                selectedJourney.getIconId(), "",
                                "", false,
                                selectedJourney.getDropOffPoint()));

                        stops.add(new Address("", selectedJourney.getTitle(),
                                selectedJourney.getPickupName(), selectedJourney.getPickupBlockNumber(),
                                selectedJourney.getPickupUnitNumber(), selectedJourney.getPickupAddress(),
                                selectedJourney.getPickupLatitude(), selectedJourney.getPickupLongitude(),
                                selectedJourney.getIconId(), "",
                                "", false,
                                selectedJourney.getPickupPoint()));

                        parentListener.onResult(stops, ActionCodes.JOURNEY_SELECTED, 0, null);
                        goBack();
                        setCurrentTab("Booking");
                    } else {
                        // Here the order is reversed from the listener case: pickup becomes from
                        // and drop-off becomes to for NewBookingFragment.
                        Address from = new Address("", selectedJourney
                                .getTitle(), selectedJourney.getPickupName(),
                                selectedJourney.getPickupBlockNumber(), selectedJourney.getPickupUnitNumber(),
                                selectedJourney.getPickupAddress(), selectedJourney.getPickupLatitude(),
                                selectedJourney.getPickupLongitude(), selectedJourney.getIconId(),
                                "", "",
                                false, selectedJourney.getPickupPoint());
                        Address to = new Address("", selectedJourney.getTitle(),
                                selectedJourney.getDropOffName(), selectedJourney.getDropOffBlockNumber(),
                                selectedJourney.getDropOffUnitNumber(), selectedJourney.getDropOffAddress(),
                                selectedJourney.getDropOffLatitude(), selectedJourney.getDropOffLongitude(),
                                selectedJourney.getIconId(), "",
                                "", false,
                                selectedJourney.getDropOffPoint());
                        navigateTo("Favourites", (new NewBookingFragment("Favourites", from, to)), false, true);
                    }
                }
            }
        } else {
            super.onResult(result, code, status, view);
        }
    }

    /**
     * bannerIndex always points at the next banner to show and must stay below the list size. With
     * 3 promotions it shows 0, 1 and 2, then calls incrementUnreadCount and wraps to 0.
     */
    public void rotateBanner() {
        if (promotions != null && promotions.size() > 0) {
            selectedBanner = promotions.get(bannerIndex);
            imageLoader.displayImage(promotions.get(bannerIndex).getImageUrl(), imgBanner, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // imgBanner is made visible only after a bitmap loads, so a failed image
                    // leaves its visibility unchanged.
                    if (loadedImage != null) {
                        imgBanner.setVisibility(View.VISIBLE);
                    }
                }

            });
            if (bannerIndex + 1 <= promotions.size() - 1) {
                bannerIndex = bannerIndex + 1;
            } else {
                incrementUnreadCount();
                bannerIndex = 0;
            }
        }
    }

    /**
     * Runs once per retained root view. The tab labels and banner use this fragment as their click
     * listener, so their taps arrive at onClick.
     */
    public void initViews() {
        Typeface avenir = Typeface.createFromAsset(context.getAssets(),
                "fonts/Avenir.ttc");
        RelativeLayout mainLayout = (RelativeLayout) rootView
                .findViewById(R.id.favMainLayout);
        imgBanner = (ImageView) rootView.findViewById(R.id.imgBanner);
        lblTabLocations = (TextView) rootView
                .findViewById(R.id.lblTabLocations);
        lblTabJourney = (TextView) rootView.findViewById(R.id.lblTabJourney);
        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        lblNoRecord = (TextView) rootView.findViewById(R.id.lblNoRecord);
        listLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
        lblTitle.setTypeface(avenir);
        lblTabLocations.setTypeface(avenir);
        lblTabJourney.setTypeface(avenir);
        noRecordLayout = (LinearLayout) rootView
                .findViewById(R.id.noRecordLayout);
        lblTabLocations.setOnClickListener(this);
        lblTabJourney.setOnClickListener(this);
        imgBanner.setOnClickListener(this);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The options ask the loader to cache banner images in memory and on disk, although the
        // lifecycle methods clear both caches.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .build();
        lblNoRecord.setTypeface(avenir);

        getBtnPlusFav().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mode 1 opens AddFavouriteFragment with false and mode 2 with true, matching the
                // open tab.
                if (mode == 1) {
                    navigateTo(favouritesTitle, new AddFavouriteFragment(false, favouritesTitle), true, true);
                } else {
                    navigateTo(favouritesTitle, new AddFavouriteFragment(true, favouritesTitle), true, true);
                }


            }
        });

    }

    public void showLocations() {
        // Runs on the UI thread because it swaps views, and reads the store there too. A fresh
        // list view and LocationAdapter are built on every call.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                locations = localStore.getFavouriteLocations();
                listLayout.removeAllViews();
                listLayout.addView(createLocationList(0, null, null));
                listViewLocation.setAdapter(new LocationAdapter(context,
                        locations, callback, 999));
                listViewLocation.setVisibility(View.VISIBLE);

                // The open tab is painted gray3_tran and the other white3_tran.
                lblTabJourney
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.white3_tran));
                lblTabLocations
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.gray3_tran));

                // A null or empty store result shows the no-record layout instead of the list.
                if (locations != null && locations.size() > 0) {
                    noRecordLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    noRecordLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    public void showJourneys() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                journeys = localStore.getFavouriteJourneys();
                listLayout.removeAllViews();
                listLayout.addView(createJourneyList(0, null, null));
                // 888 is the code onResult uses to recognise taps coming from this adapter.
                journeyAdapter = new FavouriteAdapter(context, journeys, callback, 888);
                listViewJourney.setAdapter(journeyAdapter);
                lblTabJourney
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.gray3_tran));
                listViewJourney.setVisibility(View.VISIBLE);
                lblTabLocations
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.white3_tran));
                lblTabJourney
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.gray3_tran));

                if (journeys != null && journeys.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    noRecordLayout.setVisibility(View.GONE);
                } else {
                    listLayout.setVisibility(View.GONE);
                    noRecordLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The stored mobile number is split on spaces and used only when it has exactly three parts,
     * of which the first two go into the query. For example, "a b c" gives
     * "&countrycode=a&mobile=b", while any other shape sends both parameters empty.
     */
    public void requestPromotions() {
        String params;
        String[] contact = AppPrefs.getMobileNo(context)
                .split(" ");
        if (contact != null && contact.length == 3) {
            params = "&countrycode=" + contact[0] + "&mobile=" + contact[1];
        } else {
            params = "&countrycode=&mobile=";
        }
        // The full request is PROMOTIONS_URL?deviceUDID=<id> followed by the two parameters, and
        // its reply is handled in onSuccess under RequestCodes.PROMOTIONS.
        params = RequestCodes.PROMOTIONS_URL + "?deviceUDID=" + BookingUtils.getAndroidId(context) + params;
        new ServerRequestTask(context, params, RequestCodes.PROMOTIONS, this, false);
    }

    /**
     * Follows the same contract as createJourneyList, rebinding listViewLocation to the newly
     * inflated list.
     */
    public View createLocationList(int index, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_location, null);
        }
        listViewLocation = (ListView) view.findViewById(R.id.listLocation);

        return view;
    }


    /**
     * Removing pending posts first keeps a single rotation chain. Since runnable reposts itself,
     * each resume would otherwise add another chain and shorten the gap between banners.
     */
    public void startBannerRotation() {
        handler.removeCallbacks(runnable);
        handler.post(runnable);

    }

    /**
     * Posts a usage count of 1 for the given type and id to BANNER_CLICK_URL. It applies the same
     * three-part mobile rule as requestPromotions, but a number of any other shape shows a message
     * and sends nothing.
     */
    public void sendUsageRequest(String type, String id) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("deviceUDID", BookingUtils
                .getAndroidId(context)));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("count", "1"));

        String[] mobile = AppPrefs.getMobileNo(context)
                .split(" ");
        if (mobile != null && mobile.length == 3) {
            params.add(new BasicNameValuePair("countrycode", mobile[0]));
            params.add(new BasicNameValuePair("mobile", mobile[1]));
        } else {
            new MessageDialog(getActivity(), "", "No Phone Number is added").show();
            return;
        }

        new HttpPostTask(context, params, RequestCodes.BANNER_CLICK_URL,
                this, RequestCodes.BANNER_CLICK, true);

    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, and mode is set before the list is shown so onResume and
        // onResult reopen the same tab.
        if (lblTabLocations.getId() == view.getId()) {
            mode = 1;
            lblTitle.setText(context.getString(R.string.tap_location_to_book));
            showLocations();
        } else if (lblTabJourney.getId() == view.getId()) {
            mode = 2;
            lblTitle.setText(context.getString(R.string.tap_journey_to_book));
            showJourneys();
        } else if (imgBanner.getId() == view.getId()) {
            // bannerIndex already points at the next banner; the one shown is selectedBanner.
            sendUsageRequest("2", selectedBanner.getId() + "");

            if (selectedBanner != null) {
                new AdvertBannerDialog(context, this, selectedBanner).show();
            }

        } else {
            super.onClick(view);
        }
    }

}
