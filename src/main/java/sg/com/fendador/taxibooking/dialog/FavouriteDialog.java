/*
 * A modal dialog for saving an Address as a favourite. The user picks one of ten icons, enters a
 * title and a pickup point, and for some addresses a street and unit; the add label then writes
 * the Address through a DatabaseOperationTask. The address can be replaced through SearchDialog
 * (SEARCH_ADDRESS) or PickupMapFragment (MAP_ADDRESS), and both report back into onResult. Before
 * the map opens, the typed street and address are geocoded by a ServerRequestTask whose reply
 * arrives in onSuccess or onError under GEOCODE_ADDRESS. The dialog is its own click listener and
 * callback, so every path reads and updates the shared address and iconIndex fields. Closing sends
 * a null result to the caller's listener, and a successful save sends "".
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseOperationTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.fragments.PickupMapFragment;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class FavouriteDialog extends Dialog implements View.OnClickListener, TaskCallback, ViewResultCallback {

	/**
	 * Holds 1 to 10 for the chosen icon; 0 means none is chosen, which blocks saving.
	 */
	private int iconIndex = 0;
	private Context context;
	private ImageView closeButton, selectedIcon, mapButton;
	private EditText txtStreet, txtUnit;
	private CustomEditText pickupEdit;
	private TextView addressLabel;
	private TextView addLabel;
	private ImageView favIcon1, favIcon2, favIcon3, favIcon4, favIcon5;
	private ImageView favIcon6, favIcon7, favIcon8, favIcon9, favIcon10;
	private RelativeLayout mainLayout;
	private Address address;
	/**
	 * Always this dialog, and passed to the save task so its reply reaches onSuccess.
	 */
	private TaskCallback callback;
	private ViewResultCallback listener;
	private String query;
	private CustomEditText titleEdit;
	private LinearLayout addressALayout;
	/**
	 * Echoed back unchanged to listener so the caller can tell which dialog answered.
	 */
	private int requestCode;
	/**
	 * Set only by the third constructor; false elsewhere, leaving the map button at its layout
	 * default.
	 */
	private boolean showMap;
	/**
	 * Set only by the second constructor; it is switched to the selected star image after a
	 * successful save.
	 */
	private ImageView starView;

	private Typeface typeface;

	/**
	 * The three constructors differ only in starView and showMap. Each one sets the content view
	 * before bindViews, because findViewById needs the inflated layout.
	 */
	public FavouriteDialog(String query, Context context, Address address,
			ViewResultCallback listener, int requestCode) {
		super(context);
		this.context = context;
		this.address = address;
		this.query = query;
		this.listener = listener;
		this.requestCode = requestCode;
		this.callback = this;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		// Android requires window features to be requested before content is set, so this has to
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_to_fav);
		// With the dialog non-cancelable, back or outside taps do nothing; only the close button
		// or a save ends it.
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bindViews();
	}

	public FavouriteDialog(String query, Context context, Address address,
			ViewResultCallback listener, int requestCode, ImageView star) {
		super(context);
		this.context = context;
		this.address = address;
		this.query = query;
		this.listener = listener;
		this.requestCode = requestCode;
		this.starView = star;
		this.callback = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_to_fav);
		setCancelable(false);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bindViews();
	}

	public FavouriteDialog(boolean showMap, String query, Context context, Address address,
			ViewResultCallback listener, int requestCode) {
		super(context);
		this.context = context;
		this.address = address;
		this.query = query;
		this.showMap = showMap;
		this.listener = listener;
		this.requestCode = requestCode;
		this.callback = this;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_to_fav);
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bindViews();
	}

	/**
	 * Looks up the views, applies filters and the typeface, routes every clickable view to
	 * onClick, then fills the fields from any address that was passed in.
	 */
	public void bindViews() {
		pickupEdit = (CustomEditText) findViewById(R.id.lblPickupPoint);
		mapButton = (ImageView) findViewById(R.id.imgMap);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		titleEdit = (CustomEditText) findViewById(R.id.lblTitle);
		closeButton = (ImageView) findViewById(R.id.imgClose);
		txtStreet = (EditText) findViewById(R.id.txtStreet1);
		txtUnit = (EditText) findViewById(R.id.txtUnitNo1);

		this.addressALayout = (LinearLayout) findViewById(R.id.addressALayout);

		// Input is forced to upper case and capped in length: title 20, pickup point 40, street
		// and unit 6 each. Typing "home" shows "HOME".
		this.titleEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(20)});
		this.pickupEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(40)});
		this.txtStreet.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(6)});
		this.txtUnit.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(6)});

		TextView txt1 = (TextView) findViewById(R.id.txt1);
		TextView txt2 = (TextView) findViewById(R.id.txt2);
		TextView txt3 = (TextView) findViewById(R.id.txt3);
		closeButton.setOnClickListener(this);
		addressLabel = (TextView) findViewById(R.id.lblAddress);
		addLabel = (TextView) findViewById(R.id.lblAdd);
		favIcon1 = (ImageView) findViewById(R.id.favImg1);
		favIcon2 = (ImageView) findViewById(R.id.favImg2);
		favIcon3 = (ImageView) findViewById(R.id.favImg3);
		favIcon4 = (ImageView) findViewById(R.id.favImg4);
		favIcon5 = (ImageView) findViewById(R.id.favImg5);
		favIcon6 = (ImageView) findViewById(R.id.favImg6);
		favIcon7 = (ImageView) findViewById(R.id.favImg7);
		favIcon8 = (ImageView) findViewById(R.id.favImg8);
		favIcon9 = (ImageView) findViewById(R.id.favImg9);
		favIcon10 = (ImageView) findViewById(R.id.favImg10);
        addLabel.setTypeface(typeface);
        addressLabel.setTypeface(typeface);
        titleEdit.setTypeface(typeface);
        pickupEdit.setTypeface(typeface);

        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        mapButton.setOnClickListener(this);
        favIcon1.setOnClickListener(this);
        favIcon2.setOnClickListener(this);
        favIcon3.setOnClickListener(this);
        favIcon4.setOnClickListener(this);
        favIcon5.setOnClickListener(this);
        favIcon6.setOnClickListener(this);
        favIcon7.setOnClickListener(this);
        favIcon8.setOnClickListener(this);
        favIcon9.setOnClickListener(this);
        favIcon10.setOnClickListener(this);
        addressLabel.setOnClickListener(this);
        addLabel.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (address != null) {
            addressLabel.setText(address.getAddress());
            pickupEdit.setText(address.getPickupPoint());
            // The street/unit row is shown only for an address with a non-empty street (the status
            // and detail screens pass none). With a null address the row keeps its layout default.
            if (address.getStreet() != null && !address.getStreet().equals("")) {

                txtStreet.setText(address.getStreet());
                txtUnit.setText(address.getUnitNumber());
                addressALayout.setVisibility(View.VISIBLE);
            } else {
                addressALayout.setVisibility(View.GONE);
            }
        }

        // There is no else branch, so without showMap the button keeps whatever visibility the
        // layout gives it.
        if (showMap)
            mapButton.setVisibility(View.VISIBLE);

        txtStreet.setTypeface(typeface);
        txtUnit.setTypeface(typeface);
    }

    /**
     * Handles replies from both the save task and the geocode request, told apart by requestCode.
     */
    @Override
    public void onSuccess(Object result, int requestCode, int errorCode) {
        if (requestCode == RequestCodes.SAVE_FAV_LOCATION) {
            // The save reply must be non-null; any text other than "true" is shown to the user as
            // the failure message. The dialog is dismissed in both cases.
            if (result.equals("true")) {
                showMessage("", "Successfully Added to Favourite Location");
                if (starView != null)
                    starView.setBackgroundResource(R.drawable.star_selected);
                // A "" result, unlike the null sent by close, tells the caller that a favourite
                // was saved.
                listener.onResult("", this.requestCode, 0, null);
            } else {
                showMessage("", result.toString());

            }
            this.dismiss();
        } else if (requestCode == RequestCodes.GEOCODE_ADDRESS) {
            // A null result, as passed by onError, keeps the address's existing coordinates.
            if (result != null) {
                if (address != null) {
                    Address geocoded = (Address) result;
                    // Coordinates are copied as strings, and only when an address exists to
                    // receive them.
                    address.setLatitude(geocoded.getLatitude() + "");
                    address.setLongitude(geocoded.getLongitude() + "");
                }
            }

            ((MainActivity) context).switchFragment(query, new PickupMapFragment(address, this, this, ActionCodes.MAP_ADDRESS, 1), false, true);
        }
    }

    /**
     * Both branches leave the street and unit row visible and filled only when the new address's
     * type is "2"; any other type clears both fields and hides the row.
     */
    @Override
    public void onResult(Object result, int actionCode, int choice, View view) {
        if (actionCode == ActionCodes.SEARCH_ADDRESS) {
            if (result != null) {
                // A null search result skips this whole branch, leaving the address and fields as
                // they were.
                address = BookingUtils.parseAddress(context, result.toString());
                addressLabel.setText(address.getAddress());


            if (address != null && address.getAddressType().equals("2")){
                addressALayout.setVisibility(View.VISIBLE);
                txtStreet.setText(address.getStreet());
                txtUnit.setText(address.getUnitNumber());
            }else{
                txtStreet.setText("");
                txtUnit.setText("");
                addressALayout.setVisibility(View.GONE);
            }
            }
        } else if (actionCode == ActionCodes.MAP_ADDRESS) {
            // A null result keeps the previous address, whose type is still re-resolved below.
            if (result != null) {
                address = (Address) result;
                addressLabel.setText(address.getAddress());
            }
            // The type is recomputed after a map pick, so the street row follows the picked
            // location rather than any earlier search.
            if (address != null) address.setAddressType(BookingUtils.resolveAddressType(context, address, "", "", 1));
            if(address != null && address.getAddressType().equals("2")){
                addressALayout.setVisibility(View.VISIBLE);
                txtStreet.setText(address.getStreet());
                txtUnit.setText(address.getUnitNumber());
            }else{
                txtStreet.setText("");
                txtUnit.setText("");
                addressALayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String message, int requestCode) {
        // The error text is shown for every request code; only a geocode failure goes on to open
        // the map.
        showMessage("", message);
        // A failed geocode opens the map with the address unchanged, as a null result does.
        if (requestCode == RequestCodes.GEOCODE_ADDRESS)
            onSuccess(null, requestCode, 0);
    }

    public void showMessage(String title, String body) {
        MessageDialog messageDialog = new MessageDialog(context, title, body);
        messageDialog.show();
    }

    /**
     * Dispatches each click by comparing view ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            listener.onResult(null, this.requestCode, 0, null);
            dismiss();
        } else if (addLabel.getId() == v.getId()) {
            // The checks run in order (address text, then street when its row is visible, then
            // icon, then title), and the first one that fails shows its message and stops the
            // save.
            if (addressLabel.getText().toString().trim().equals("")) {
                showMessage("", "Please enter address.");
                return;
            } else if (addressALayout.getVisibility() == View.VISIBLE && txtStreet.getText().toString().equals("")) {
                showMessage("", "Please enter street.");
                txtStreet.requestFocus();
                return;
            } else if (iconIndex == 0) {
                showMessage("", "Please select an icon.");
                return;
            } else if (titleEdit.getText().toString().trim().equals("")) {
                showMessage("", "Please name your favourite.");
                return;
            }
            // Form values are copied into the address only after every check passes, so a rejected
            // save leaves the address untouched.
            address.setStreet(txtStreet.getText().toString());
            address.setUnitNumber(txtUnit.getText().toString());
            address.setIconIndex(iconIndex + "");
            address.setPickupPoint(pickupEdit.getText().toString());
            address.setName(titleEdit.getText().toString());
            new DatabaseOperationTask(context, "tableFavLocation", 3, address, null, RequestCodes.SAVE_FAV_LOCATION, callback);
        } else if (mapButton.getId() == v.getId()) {
            // With an address, the typed street is stored and then geocoded before the map opens;
            // without one, the map opens directly.
            if (address != null) {
                address.setStreet(txtStreet.getText().toString());
                geocodeAddress();
            } else
                ((MainActivity) context).switchFragment(query, new PickupMapFragment(address, this, this, ActionCodes.MAP_ADDRESS, 1), false, true);
        } else if (addressLabel.getId() == v.getId()) {
            // The search result comes back through onResult with SEARCH_ADDRESS.
            new SearchDialog(context, this, ActionCodes.SEARCH_ADDRESS, false, 1).show();
        } else if (favIcon1.getId() == v.getId()) {
            // clearSelectedIcon must run before iconIndex changes, because it reads the old index
            // to restore that icon. Going from icon 3 to icon 7 puts fav_m_3 back, then sets index
            // 7 and shows fav_sel_m_7.
            clearSelectedIcon();
            iconIndex = 1;
            selectedIcon = favIcon1;
            favIcon1.setBackgroundResource(R.drawable.fav_sel_m_1);
        } else if (favIcon2.getId() == v.getId()) {
            clearSelectedIcon();
            selectedIcon = favIcon2;
            iconIndex = 2;
            favIcon2.setBackgroundResource(R.drawable.fav_sel_m_2);
        } else if (favIcon3.getId() == v.getId()) {
            clearSelectedIcon();
            selectedIcon = favIcon3;
            iconIndex = 3;
            favIcon3.setBackgroundResource(R.drawable.fav_sel_m_3);
        } else if (favIcon4.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 4;
            selectedIcon = favIcon4;
            favIcon4.setBackgroundResource(R.drawable.fav_sel_m_4);
        } else if (favIcon5.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 5;
            selectedIcon = favIcon5;
            favIcon5.setBackgroundResource(R.drawable.fav_sel_m_5);
        } else if (favIcon6.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 6;
            selectedIcon = favIcon6;
            favIcon6.setBackgroundResource(R.drawable.fav_sel_m_6);
        } else if (favIcon7.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 7;
            selectedIcon = favIcon7;
            favIcon7.setBackgroundResource(R.drawable.fav_sel_m_7);
        } else if (favIcon8.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 8;
            selectedIcon = favIcon8;
            favIcon8.setBackgroundResource(R.drawable.fav_sel_m_8);
        } else if (favIcon9.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 9;
            selectedIcon = favIcon9;
            favIcon9.setBackgroundResource(R.drawable.fav_sel_m_9);
        } else if (favIcon10.getId() == v.getId()) {
            clearSelectedIcon();
            iconIndex = 10;
            selectedIcon = favIcon10;
            favIcon10.setBackgroundResource(R.drawable.fav_sel_m_10);
        }
    }

    /**
     * A null address is ignored. Only the label is updated; the street row and pickup point stay
     * as they are.
     */
    public void setAddress(Address address) {
        if (address != null) {
            this.address = address;
            addressLabel.setText(address.getAddress());
        }
    }

    public void geocodeAddress() {
        // With no address, or an address containing either of two fixed strings, geocoding is
        // skipped and the map opens with the address as it stands.
        if (address == null || address.getAddress().contains("575717") || address.getAddress().contains("579701")) {
            ((MainActivity) context).switchFragment(query, new PickupMapFragment(address, this, this, ActionCodes.MAP_ADDRESS, 1), false, true);
            return;
        }
        // The query joins the street field, the address and "Australia" with ", " before
        // URL-encoding. A street "12A" with address "X" becomes "12A, X, Australia".
        String requestString = RequestCodes.GOOGLE_API + "/maps/api/geocode/json?address=" + URLEncoder.encode(txtStreet.getText().toString() + ", " + address.getAddress() + ", Australia");
        // The URL is signed before it is sent; the reply arrives in onSuccess or onError under
        // GEOCODE_ADDRESS.
        requestString = BookingUtils.signUrl(requestString);
        new ServerRequestTask(context, requestString, RequestCodes.GEOCODE_ADDRESS, this, true);
    }

    // Restores the unselected image of the currently chosen icon
    public void clearSelectedIcon() {
        // An index of 0 matches no branch, so nothing is restored when no icon has been chosen
        // yet.
        if (iconIndex == 1) {
            favIcon1.setBackgroundResource(R.drawable.fav_m_1);
        } else if (iconIndex == 2) {
            favIcon2.setBackgroundResource(R.drawable.fav_m_2);
        } else if (iconIndex == 3) {
            favIcon3.setBackgroundResource(R.drawable.fav_m_3);
        } else if (iconIndex == 4) {
            favIcon4.setBackgroundResource(R.drawable.fav_m_4);
        } else if (iconIndex == 5) {
            favIcon5.setBackgroundResource(R.drawable.fav_m_5);
        } else if (iconIndex == 6) {
            favIcon6.setBackgroundResource(R.drawable.fav_m_6);
        } else if (iconIndex == 7) {
            favIcon7.setBackgroundResource(R.drawable.fav_m_7);
        } else if (iconIndex == 8) {
            favIcon8.setBackgroundResource(R.drawable.fav_m_8);
        } else if (iconIndex == 9) {
            favIcon9.setBackgroundResource(R.drawable.fav_m_9);
        } else if (iconIndex == 10) {
            favIcon10.setBackgroundResource(R.drawable.fav_m_10);
        }
    }

    /**
     * Every exit path (close, save, or either save outcome) goes through here, so the soft
     * keyboard is always hidden, using the address label's window token.
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressLabel.getWindowToken(), 0);
        super.dismiss();
    }
}
