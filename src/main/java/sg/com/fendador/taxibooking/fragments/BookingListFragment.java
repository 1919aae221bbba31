/*
 * Shows the user's recent drop-offs and favourite locations from the local FavouriteStore as an
 * expandable list, and rebuilds that list on every resume and after the add-address dialog reports
 * back. onCreateView keeps one root view across re-creation, and initViews wires the plus button.
 * That button blurs a snapshot of the screen behind a FavouriteDialog, whose result returns
 * through onResult with ADDRESS_PROMPT. loadData builds a new adapter each time and hands it the
 * listener and code from the constructor, so this fragment never forwards picked addresses itself.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.adapter.AddressExpandableAdapter;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.FavouriteDialog;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.Address;

@SuppressLint("ValidFragment")
public class BookingListFragment extends BaseFragment implements ViewResultCallback {
    private int selected = 0;
    private String title;
    private View rootView;
    private TextView noRecordLabel;
    private Context context;
    private Typeface typeface;
    private List<Address> recentDestinations;
    private List<Address> favourites;
    private ExpandableListView addressList;
    private LoadingDialog loadingDialog;
    /**
     * Used only when loadData builds each AddressExpandableAdapter, together with callbackCode.
     */
    private ViewResultCallback parentListener;
    private LinearLayout listLayout;
    private int callbackCode;
    private RelativeLayout blurLayout;
    /**
     * Set to this fragment in onCreateView so the anonymous click listener can pass the fragment
     * to FavouriteDialog as its result target.
     */
    private ViewResultCallback callback;

    public BookingListFragment() {
    }

    /**
     * The listener and code go to the adapter, which reports a picked address with them. The
     * FavouriteDialog opens its map on the current tab.
     */
    public BookingListFragment(String title, ViewResultCallback parentListener, int callbackCode) {
        this.parentListener = parentListener;
        this.callbackCode = callbackCode;
        this.title = title;
    }

    @Override
    public void onResume() {
        // The list is reloaded on every resume so changes made elsewhere show up. loadData posts
        // its work, so it runs only after this method and super.onResume return.
        setDayNightBackground(true);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        openPage(2, 9, "Address List", false);

        loadData();
        super.onResume();
    }

    /**
     * Every caller passes a null view, so each call inflates a fresh layout and points addressList
     * at its new ExpandableListView. An adapter must be set on addressList only after this call.
     */
    public View createAddressList(int index, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.expandable_list, null);
            addressList = (ExpandableListView) view.findViewById(R.id.listAddress);
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        callback = this;
        setActivity(getActivity());
        // rootView outlives view destruction, so views are looked up and listeners wired only
        // once. On later calls the view is detached from its old parent, because a view can have
        // only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookinglist_1, null);

            initViews();

            trackScreen("Booking List");
        } else {
            // rootView could be already in a parent then remove the rootView
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // A new LoadingDialog is made on each call, bound to the current activity context.
        loadingDialog = new LoadingDialog(context, true);

        return rootView;
    }

    @Override
    public void onResult(final Object result, int code, int status, View view) {
        // ADDRESS_PROMPT comes from the FavouriteDialog opened by the plus button. The overlay and
        // menu changed there are restored on the UI thread, then the list is reloaded in case an
        // address was added; other codes go to BaseFragment.
        if (code == ActionCodes.ADDRESS_PROMPT) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setMenuVisible(true);
                    blurLayout.setVisibility(View.GONE);
                }
            });
            loadData();
        } else {
            super.onResult(result, code, status, view);
        }
    }

    public void initViews() {
        listLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
        blurLayout = (RelativeLayout) rootView.findViewById(R.id.bgblurLayout);
        noRecordLabel = (TextView) rootView.findViewById(R.id.lblNoRecord);
        noRecordLabel.setTypeface(typeface);

        getBtnPlusBooking().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show a blurred snapshot of the current screen behind the dialog
                View contentView = getContentView();
                if (contentView != null) {
                    Bitmap bitmap;
                    contentView.setDrawingCacheEnabled(true);
                    contentView.buildDrawingCache(true);
                    // The drawing cache is copied because the view owns and reuses it. If no cache
                    // exists, the blur is skipped and the dialog still opens.
                    bitmap = (contentView.getDrawingCache() == null) ? null : Bitmap.createBitmap(contentView.getDrawingCache());
                    if (bitmap != null) {
                        contentView.setDrawingCacheEnabled(false);
                        // Scaling to 70% first gives the blur fewer pixels: a 1080 by 1920
                        // snapshot becomes 756 by 1344 before BlurHelper.blur receives it with 6.
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), true);
                        bitmap = (bitmap == null ? null : BlurHelper.blur(context, bitmap, 6));
                        if (bitmap != null) {
                            // The menu and overlay change only when a blurred bitmap exists;
                            // onResult reverses both when the dialog reports back.
                            setMenuVisible(false);
                            blurLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            blurLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }


                new FavouriteDialog(true, MainActivity.currentTab, context, null, callback, ActionCodes.ADDRESS_PROMPT).show();
            }
        });


    }

    public void loadData() {
        // Posting through a new Handler defers the work to a later pass of the calling thread's
        // message queue, and the store is read there.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                loadingDialog.show();
                FavouriteStore store = new FavouriteStore
                        (context);
                recentDestinations = store.getRecentDropOffs();
                favourites = store.getFavouriteLocations();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                List<String> groupTitles = new ArrayList<String>();
                List<List<Address>> addressLists = new ArrayList<List<Address>>();

                // Only non-empty lists become groups, so group positions shift: with no recent
                // destinations, favourites is group 0. Titles and lists are added in pairs and
                // must stay index-aligned for the adapter.
                if (recentDestinations != null && recentDestinations.size() > 0) {
                    groupTitles.add("RECENT DESTINATIONS");
                    addressLists.add(recentDestinations);
                }

                if (favourites != null && favourites.size() > 0) {
                    // The title carries the count, so 4 favourites gives "FAVOURITES (4)".
                    groupTitles.add("FAVOURITES" + " (" + favourites.size() + ")");
                    addressLists.add(favourites);
                }

                View list;
                if (groupTitles.size() == 0) {
                    noRecordLabel.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                } else {
                    // A freshly inflated list replaces whatever listLayout held, so the previous
                    // adapter and view are dropped on each load.
                    list = createAddressList(0, null, null);
                    AddressExpandableAdapter exp = new AddressExpandableAdapter(context, groupTitles, addressLists, addressList, parentListener, callbackCode);
                    addressList.setAdapter(exp);

                    // Every group is expanded so all addresses show without a tap.
                    for (int i = 0, n = exp.getGroupCount(); i < n; i++) {
                        addressList.expandGroup(i);
                    }

                    noRecordLabel.setVisibility(View.GONE);
                    listLayout.removeAllViews();
                    listLayout.addView(list);
                    // A cache colour hint of 0 is transparent, so the list does not paint a solid
                    // colour behind its rows while scrolling.
                    addressList.setCacheColorHint(0);
                    listLayout.setVisibility(View.VISIBLE);
                }
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }
        });

    }

    @Override
    public void onClick(View v) {

    }


}
