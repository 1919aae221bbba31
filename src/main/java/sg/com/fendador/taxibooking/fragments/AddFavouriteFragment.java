/*
 * Lets the user save either a favourite location or a favourite journey, with a title and one of
 * ten icons; a journey also has a destination section. The constructors seed the pickup and
 * destination addresses and the flags (expanded, editing, fromJourney, hideAddresses), and
 * initViews applies them to the layout. Addresses chosen in search dialogs and map screens come
 * back through onResult. Geocode replies arrive in onSuccess, which then opens the map screen. On
 * Save, onClick validates the fields in order, then either updates a stored record through
 * FavouriteStore and goes back, or starts a DatabaseOperationTask whose reply reaches onSuccess
 * and shows a dialog that ends in goBack.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.DatabaseOperationTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.SearchDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Journey;
import sg.com.fendador.taxibooking.util.BookingUtils;

@SuppressLint("ValidFragment")
public class AddFavouriteFragment extends BaseFragment {

    /**
     * When true the destination section is shown and Save builds a journey; when false Save stores
     * only the pickup as a location. The title row and the container clicks toggle it, and
     * fromJourney forces it true in initViews.
     */
    private boolean location2Expanded = false;

    View view;

    private TextView addressLabel, address2Label, saveLabel;

    private EditText street1Input, street2Input, unit1Input, unit2Input;

    private CustomEditText titleInput, pickupInput;

    private Typeface typeface;

    private RelativeLayout location2TitleLayout, location2Container;

    private LinearLayout location2Layout, addressBLayout, addressALayout;

    private ScrollView scrollView;

    private String name;

    private Address pickupAddress, destinationAddress;

    /**
     * When fromJourney is set, this supplies the journey id kept on update; Save replaces it with
     * a newly built Journey.
     */
    private Journey journey;

    /**
     * iconViewN matches selectedIconIndex N for N from 1 to 10. Each icon has a plain fav_m_N and
     * a selected fav_sel_m_N drawable.
     */
    private ImageView iconView1,iconView2,iconView3,iconView4,iconView5,iconView6,iconView7,iconView8,iconView9,iconView10,mapImage,mapImage2;

    private boolean fromJourney;

    /**
     * 0 means no icon is chosen, and Save then refuses to continue. Values 1 to 10 map to
     * iconView1 to iconView10; any other value matches no branch in the background helpers.
     */
    public int selectedIconIndex;

    public ImageView selectedIcon;

    Context context;

    /**
     * When true, saving a location updates the stored favourite directly through FavouriteStore
     * instead of inserting it through DatabaseOperationTask.
     */
    private boolean editing;

    /**
     * Hides both the collapsed title row and the expanded destination section. It is applied last
     * in initViews, so it overrides the expanded and fromJourney settings.
     */
    private boolean hideAddresses;

    /**
     * Leaves both addresses null and every flag false, so the screen starts empty in location
     * mode.
     */
    public AddFavouriteFragment() {}

    @SuppressLint("ValidFragment")
    public AddFavouriteFragment(boolean expand, String name) {
        this.location2Expanded = expand;
        this.name = name;
    }

    /**
     * Opens with both addresses filled in. With fromJourney true, Save keeps journey's id and
     * updates that stored journey instead of inserting a new one.
     */
    @SuppressLint("ValidFragment")
    public AddFavouriteFragment(boolean expand, Address pickup,
                                Address destination, Journey saveJourney, boolean fromJourney) {

        this.pickupAddress = pickup;
        this.destinationAddress = destination;
        this.location2Expanded = expand;
        this.journey = saveJourney;
        this.fromJourney = fromJourney;
    }

    @SuppressLint("ValidFragment")
    public AddFavouriteFragment(boolean expand, Address pickup,
                                Address destination, Journey saveJourney, boolean fromJourney,
                                boolean hideAddresses) {
        this.pickupAddress = pickup;
        this.destinationAddress = destination;
        this.location2Expanded = expand;
        this.journey = saveJourney;
        this.fromJourney = fromJourney;
        this.hideAddresses = hideAddresses;
    }

    /**
     * Keeps the supplied pickup, whose favourite id is copied onto any replacement address, so an
     * edit keeps pointing at the same stored record.
     */
    public AddFavouriteFragment(boolean expand, Address pickupAddress2,
                                boolean editing) {
        this.location2Expanded = expand;
        this.pickupAddress = pickupAddress2;
        this.editing = editing;
    }

    /**
     * Refreshing both address views on every resume makes addresses that onResult stored from a
     * map screen, while this fragment was hidden, appear when it returns.
     */
    @Override
    public void onResume() {
        setDayNightBackground(false);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);

        openPage(2,0,"Add A Favourite",false);

        updatePickupView();
        updateDestinationView();

        super.onResume();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard through the window token of a view in this fragment, since the
        // call needs a token from the window that holds the focused field.
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager
                .hideSoftInputFromWindow(addressLabel.getWindowToken(), 0);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {

        context = getActivity();

        setActivity(getActivity());

        // The view is built once and reused. Later calls only detach it from its old parent, so
        // typed text and the selected icon survive navigating away and back.
        if (view == null) {
            // The typeface must exist before initViews, which applies it to every field and label.
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Avenir.ttc");

            view = layoutInflater.inflate(R.layout.add_favourite, null);

            initViews();
            trackScreen("Add A Favourite");
        } else {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onSuccess(Object response, int requestCode, int responseCode) {
        // For a save, the string "true" means the insert succeeded. The dialog then shown reports
        // back with FAVOURITE_SAVED, which onResult turns into goBack; any other reply is shown as
        // the error text.
        if (requestCode == RequestCodes.SAVE_FAV_LOCATION) {
            // The editing and adding branches differ only in the wording of the success message.
            if (editing) {
                if (response.equals("true")) {
                    new MessageDialog(context, "", "Successfully Edited to Favourite Location",
                            ActionCodes.FAVOURITE_SAVED, this).show();

                } else {

                    // db error
                    showMessageDialog("",response.toString());
                }
            } else {
                if (response.equals("true")) {
                    new MessageDialog(context, "", "Successfully Added to Favourite Location",
                            ActionCodes.FAVOURITE_SAVED, this).show();

                } else {

                    // db error
                    showMessageDialog("",response.toString());
                }
            }
        } else if (requestCode == RequestCodes.GEOCODE_DESTINATION) {
            // Only latitude and longitude are copied into the existing address, so its favourite
            // id, street and other fields stay as they are. A null reply keeps the old
            // coordinates.
            if (response != null && destinationAddress != null) {
                Address geoAddress = (Address) response;

                destinationAddress.setLatitude(geoAddress.getLatitude() + "");
                destinationAddress.setLongitude(geoAddress.getLongitude() + "");
            }

            // The map screen opens whether or not geocoding returned a result, starting from
            // whatever coordinates the address now holds.
            navigateTo(getCurrentTitle(), new PickupMapFragment(
                            destinationAddress, this, ActionCodes.DESTINATION_MAP, 1),
                    false, true);

        } else if (requestCode == RequestCodes.GEOCODE_PICKUP) {
            // Same flow as the destination branch, for the pickup address and PICKUP_MAP.
            if (response != null && pickupAddress != null) {
                Address geoAddress = (Address) response;

                pickupAddress.setLatitude(geoAddress.getLatitude() + "");
                pickupAddress.setLongitude(geoAddress.getLongitude() + "");
            }

            navigateTo(getCurrentTitle(), new PickupMapFragment(pickupAddress, this,
                    ActionCodes.PICKUP_MAP, 1), false, true);

        }else if (requestCode == RequestCodes.SAVE_FAV_JOURNEY) {
            // Same success and error handling as the location save, with the journey wording.
            if (response.equals("true")) {
                new MessageDialog(context, "", "Successfully Added to Favourite Journey List",
                        ActionCodes.FAVOURITE_SAVED, this).show();

            } else {

                // db error
                showMessageDialog("",response.toString());
            }
        } else {
            // Request codes not handled here are passed on to BaseFragment.
            super.onSuccess(response, requestCode, responseCode);
        }
    }

    @Override
    public void onResult(final Object response, int requestCode, int resultCode, View viewSrc) {
        // A search reply is a string that BookingUtils.parseAddress turns into a new Address. The
        // old address's favourite id is copied onto it before it replaces the field, so editing
        // keeps the same stored record.
        if (requestCode == ActionCodes.PICKUP_SEARCH) { // pickup
            if (response != null) {
                Address newPickupAddress = BookingUtils.parseAddress(context, response.toString());
                if(pickupAddress != null){
                    newPickupAddress.setFavouriteId(pickupAddress.getFavouriteId());
                }
                pickupAddress = newPickupAddress;

                updatePickupView();
            }

        } else if (requestCode == ActionCodes.FAVOURITE_SAVED) {
            // Sent by the success dialog from onSuccess, this closes the screen after a save.
            goBack();

        } else if (requestCode == ActionCodes.DESTINATION_SEARCH) { // destination
            if (response != null) {
                Address newDestinationAddress = null;
                // A destination reply can be either a string to parse or a ready Address object,
                // so both forms are accepted.
                if (response instanceof String) {
                    newDestinationAddress = BookingUtils
                            .parseAddress(context, response.toString());
                } else {
                    newDestinationAddress = (Address) response;
                }

                if (destinationAddress != null) {
                    newDestinationAddress.setFavouriteId(destinationAddress.getFavouriteId());
                }

                destinationAddress = newDestinationAddress;

                updateDestinationView();
            }

        } else if (requestCode == ActionCodes.PICKUP_MAP) {

            // Map replies are Address objects. The view is not refreshed here but in onResume,
            // when this fragment is shown again.
            if (response != null) {
                Address specifiedPickupAddress = (Address) response;

                if (pickupAddress != null) {
                    specifiedPickupAddress.setFavouriteId(pickupAddress.getFavouriteId());
                }

                pickupAddress = specifiedPickupAddress;

            }
        } else if (requestCode == ActionCodes.DESTINATION_MAP) {
            if (response != null) {
                Address specifiedDestinationAddress = (Address) response;

                if (destinationAddress != null) {
                    specifiedDestinationAddress.setFavouriteId(destinationAddress.getFavouriteId());
                }
                destinationAddress = specifiedDestinationAddress;
            }

        } else {
            // Action codes not handled here are passed on to BaseFragment.
            super.onResult(response, requestCode, resultCode, viewSrc);
        }
    }

    /**
     * Geocode pickup location
     */
    public void geocodePickup() {
        // Addresses containing either of these two strings skip geocoding and open the map with
        // their current coordinates. A null pickup also lands in the else branch, so the map opens
        // with no address.
        if (pickupAddress != null && !pickupAddress.getAddress().contains("575717")
                && !pickupAddress.getAddress().contains("579701")) {
            // The query joins the typed street, the address text and a country suffix, then
            // URL-encodes it and signs it. For example, street "12" and address "X ROAD" give "12,
            // X ROAD, Australia" before encoding.
            String geocodeUrl = BookingUtils.signUrl(
                    RequestCodes.GOOGLE_API + "/maps/api/geocode/json?address="
                            + URLEncoder.encode(street1Input.getText()
                            .toString()
                            + ", "
                            + pickupAddress.getAddress()
                            + ", Australia"));

            // The reply comes back to onSuccess as GEOCODE_PICKUP, which copies the coordinates
            // and then opens the map.
            new ServerRequestTask(context, geocodeUrl, RequestCodes.GEOCODE_PICKUP, this,
                    true);
        } else {
            navigateTo(getCurrentTitle(), new PickupMapFragment(pickupAddress,
                    this, ActionCodes.PICKUP_MAP, 1), false, true);
        }
    }

    /**
     * Geocode destination location
     */
    public void geocodeDestination() {
        // Mirrors geocodePickup for the destination: it uses the second street input and replies
        // as GEOCODE_DESTINATION.
        if (destinationAddress != null && !destinationAddress.getAddress().contains("575717")
                && !destinationAddress.getAddress().contains("579701")) {
            String geocodeUrl = BookingUtils.signUrl(
                    RequestCodes.GOOGLE_API + "/maps/api/geocode/json?address="
                            + URLEncoder.encode(street2Input.getText()
                            .toString()
                            + ", "
                            + destinationAddress.getAddress()
                            + ", Australia"));
            new ServerRequestTask(context, geocodeUrl, RequestCodes.GEOCODE_DESTINATION, this,
                    true);
        } else {
            navigateTo(getCurrentTitle(), new PickupMapFragment(destinationAddress,
                    this, ActionCodes.DESTINATION_MAP, 1), false, true);
        }
    }

    /**
     * Restores the plain drawable of the icon named by the current selectedIconIndex. It must run
     * before the index changes, since it reads the old value; index 0 changes nothing.
     */
    public void resetIconBackground(){
        if (selectedIconIndex == 1) {
            iconView1.setBackgroundResource(R.drawable.fav_m_1);
        }else if (selectedIconIndex == 2) {
            iconView2.setBackgroundResource(R.drawable.fav_m_2);
        }else if (selectedIconIndex == 3) {
            iconView3.setBackgroundResource(R.drawable.fav_m_3);
        } else if (selectedIconIndex == 4) {
            iconView4.setBackgroundResource(R.drawable.fav_m_4);
        }else if (selectedIconIndex == 5) {
            iconView5.setBackgroundResource(R.drawable.fav_m_5);
        }else if (selectedIconIndex == 6) {
            iconView6.setBackgroundResource(R.drawable.fav_m_6);
        }else if (selectedIconIndex == 7) {
            iconView7.setBackgroundResource(R.drawable.fav_m_7);
        }else if (selectedIconIndex == 8) {
            iconView8.setBackgroundResource(R.drawable.fav_m_8);
        }else if (selectedIconIndex == 9) {
            iconView9.setBackgroundResource(R.drawable.fav_m_9);
        }else if (selectedIconIndex == 10) {
            iconView10.setBackgroundResource(R.drawable.fav_m_10);
        }

    }

    /**
     * Highlights the icon for the current selectedIconIndex. initViews calls it after loading a
     * stored icon index.
     */
    public void selectIconBackground(){
        if (selectedIconIndex == 1) {
            iconView1.setBackgroundResource(R.drawable.fav_sel_m_1);
        }else if (selectedIconIndex == 2) {
            iconView2.setBackgroundResource(R.drawable.fav_sel_m_2);
        } else if (selectedIconIndex == 3) {
            iconView3.setBackgroundResource(R.drawable.fav_sel_m_3);
        }else if (selectedIconIndex == 4) {
            iconView4.setBackgroundResource(R.drawable.fav_sel_m_4);
        }else if (selectedIconIndex == 5) {
            iconView5.setBackgroundResource(R.drawable.fav_sel_m_5);
        }else if (selectedIconIndex == 6) {
            iconView6.setBackgroundResource(R.drawable.fav_sel_m_6);
        }else if (selectedIconIndex == 7) {
            iconView7.setBackgroundResource(R.drawable.fav_sel_m_7);
        }else if (selectedIconIndex == 8) {
            iconView8.setBackgroundResource(R.drawable.fav_sel_m_8);
        }else if (selectedIconIndex == 9) {
            iconView9.setBackgroundResource(R.drawable.fav_sel_m_9);
        }else if (selectedIconIndex == 10) {
            iconView10.setBackgroundResource(R.drawable.fav_sel_m_10);
        }

    }

    /**
     * Recomputes the address type with BookingUtils.resolveAddressType (last argument 1 for
     * pickup) before showing the address. Type "2" reveals the street and unit inputs, filled from
     * the address. Any other type clears and hides them, so leftover text is not saved.
     */
    public void updatePickupView() {
        if (pickupAddress != null) {
            pickupAddress.setAddressType(BookingUtils.resolveAddressType(context,
                    pickupAddress, "", "", 1));
            addressLabel.setText(pickupAddress.getAddress());

            // The field was already checked as non-null above, so only the type test decides which
            // branch runs.
            if (pickupAddress != null && pickupAddress.getAddressType().equals("2")) {
                addressALayout.setVisibility(View.VISIBLE);
                street1Input.setText(pickupAddress.getStreet());
                unit1Input.setText(pickupAddress.getUnitNumber());

            } else {
                street1Input.setText("");
                unit1Input.setText("");
                addressALayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as updatePickupView with last argument 2, except the label is set before the type is
     * resolved.
     */
    public void updateDestinationView() {
        if (destinationAddress != null) {
            address2Label.setText(destinationAddress.getAddress());
            destinationAddress.setAddressType(BookingUtils.resolveAddressType(context,
                    destinationAddress, "", "", 2));
            if ((destinationAddress != null && destinationAddress.getAddressType().equals(
                    "2"))) {
                addressBLayout.setVisibility(View.VISIBLE);
                street2Input.setText(destinationAddress.getStreet());
                unit2Input.setText(destinationAddress.getUnitNumber());
            } else {
                street2Input.setText("");
                unit2Input.setText("");
                addressBLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Initialize views
     */
    public void initViews() {
        // Every view and typeface must be bound here before any click handler or update method
        // runs, since those read the fields without null checks.
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        location2Container = (RelativeLayout) view
                .findViewById(R.id.location2RelativeLayout);

        location2Layout = (LinearLayout) view.findViewById(R.id.location2Layout);

        mapImage = (ImageView) view.findViewById(R.id.imgMap);

        addressLabel = (TextView) view.findViewById(R.id.lblAddress);

        titleInput = (CustomEditText) view.findViewById(R.id.lblTitle);

        saveLabel = (TextView) view.findViewById(R.id.lblSave);

        location2TitleLayout = (RelativeLayout) view
                .findViewById(R.id.location2TitleShowLayout);

        pickupInput = (CustomEditText) view.findViewById(R.id.lblPickupPoint);

        street1Input = (EditText) view.findViewById(R.id.txtStreet1);
        unit1Input = (EditText) view.findViewById(R.id.txtUnitNo1);
        street2Input = (EditText) view.findViewById(R.id.txtStreet2);
        unit2Input = (EditText) view.findViewById(R.id.txtUnitNo2);

        addressALayout = (LinearLayout) view.findViewById(R.id.addressALayout);
        addressBLayout = (LinearLayout) view.findViewById(R.id.addressBLayout);

        // Street and unit fields take at most 6 characters, the title 20 and the pickup point 40.
        // All of them turn typed text into upper case as it is entered.
        street1Input.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});
        street2Input.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

        unit1Input.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});
        unit2Input.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

        titleInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
        pickupInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(40)});

        TextView lblTitle = (TextView) view.findViewById(R.id.txt1);
        TextView lblPickup = (TextView) view.findViewById(R.id.txt2);

        TextView lblAddressTitle1 = (TextView) view.findViewById(R.id.txt100);
        TextView lblAddressBuilding1 = (TextView) view.findViewById(R.id.txt101);
        TextView lblAddressStreet1 = (TextView) view.findViewById(R.id.txt102);
        TextView lblAddressUnit1 = (TextView) view.findViewById(R.id.txt103);


        iconView1 = (ImageView) view.findViewById(R.id.favImg1);
        iconView2 = (ImageView) view.findViewById(R.id.favImg2);
        iconView3 = (ImageView) view.findViewById(R.id.favImg3);
        iconView4 = (ImageView) view.findViewById(R.id.favImg4);
        iconView5 = (ImageView) view.findViewById(R.id.favImg5);
        iconView6 = (ImageView) view.findViewById(R.id.favImg6);
        iconView7 = (ImageView) view.findViewById(R.id.favImg7);
        iconView8 = (ImageView) view.findViewById(R.id.favImg8);
        iconView9 = (ImageView) view.findViewById(R.id.favImg9);
        iconView10 = (ImageView) view.findViewById(R.id.favImg10);


        mapImage2 = (ImageView) view.findViewById(R.id.imgMap2);

        address2Label = (TextView) view.findViewById(R.id.lblAddress2);

        // All clickable views route to this fragment's onClick, which tells them apart by view id.
        location2TitleLayout.setOnClickListener(this);

        iconView1.setOnClickListener(this);
        iconView2.setOnClickListener(this);
        iconView3.setOnClickListener(this);
        iconView4.setOnClickListener(this);
        iconView5.setOnClickListener(this);
        iconView6.setOnClickListener(this);
        iconView7.setOnClickListener(this);
        iconView8.setOnClickListener(this);
        iconView9.setOnClickListener(this);
        iconView10.setOnClickListener(this);

        addressLabel.setOnClickListener(this);
        saveLabel.setOnClickListener(this);

        mapImage.setOnClickListener(this);
        location2Container.setOnClickListener(this);
        address2Label.setOnClickListener(this);
        mapImage2.setOnClickListener(this);

        street1Input.setTypeface(typeface);
        street2Input.setTypeface(typeface);

        unit1Input.setTypeface(typeface);
        unit2Input.setTypeface(typeface);

        lblAddressStreet1.setTypeface(typeface);
        lblAddressUnit1.setTypeface(typeface);

        lblAddressBuilding1.setTypeface(typeface);
        lblAddressTitle1.setTypeface(typeface);

        lblTitle.setTypeface(typeface);
        lblPickup.setTypeface(typeface);

        addressLabel.setTypeface(typeface);
        address2Label.setTypeface(typeface);

        titleInput.setTypeface(typeface);
        pickupInput.setTypeface(typeface);

        saveLabel.setTypeface(typeface);

        // With a pickup supplied, the pickup point, title and icon are filled in from it.
        if (pickupAddress != null) {

            pickupInput.setText(pickupAddress.getPickupPoint());
            titleInput.setText(pickupAddress.getName());
            selectedIconIndex = 0;

            // A missing or non-numeric stored icon index leaves selectedIconIndex at 0, so no icon
            // is highlighted and Save asks for one.
            try {
                selectedIconIndex = Integer.parseInt(pickupAddress.getIconIndex());
            } catch (Exception e) {

            }

            selectIconBackground();

            // The hide here can be undone by the next block, which shows the title row again
            // whenever location2Expanded is false.
            if (editing && destinationAddress==null) {
                location2TitleLayout.setVisibility(View.GONE);
            }

            // Fills the pickup label and the street and unit inputs now, so they are populated
            // before the first onResume.
            updatePickupView();

        }

        // The flags are applied in order: expanded, then fromJourney, then hideAddresses. Each
        // later one overrides the earlier ones; for example, fromJourney with expand false still
        // shows the destination section.
        if (location2Expanded) {
            location2TitleLayout.setVisibility(View.GONE);
            location2Layout.setVisibility(View.VISIBLE);
        } else {
            location2TitleLayout.setVisibility(View.VISIBLE);
            location2Layout.setVisibility(View.GONE);
        }

        if (fromJourney) {
            location2TitleLayout.setVisibility(View.GONE);
            location2Layout.setVisibility(View.VISIBLE);
            location2Layout.setClickable(false);
            // Forcing this true sends Save down the journey path for journeys opened from the
            // journey list.
            location2Expanded = true;
        }

        if (hideAddresses) {
            location2TitleLayout.setVisibility(View.GONE);
            location2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * On click event when the component is clicked
     */
    @Override
    public void onClick(View source) {
        // Save checks fields in a fixed order and stops at the first failure with one message. In
        // journey mode the order is pickup address, pickup street if visible, icon, title,
        // destination address, destination street, and finally that the two addresses differ.
        if (saveLabel.getId() == source.getId()) {
            if (location2Expanded) {
                if(addressLabel.getText().toString().trim().equals("")){
                    showMessageDialog("","Please enter address.");
                    addressLabel.requestFocus();
                }else if (addressALayout.getVisibility() == View.VISIBLE
                        && street1Input.getText().toString().equals("")) {
                    showMessageDialog("","Please enter street.");
                    street1Input.requestFocus();
                } else if (selectedIconIndex == 0) {
                    showMessageDialog("","Please select an icon.");
                    iconView1.requestFocus();
                } else if(titleInput.getText().toString().trim().equals("")){
                    showMessageDialog("","Please name your favourite.");
                    titleInput.requestFocus();
                } else if(address2Label.getText().toString().trim().equals("")){
                    address2Label.requestFocus();
                    showMessageDialog("","Please enter address.");
                } else if (addressBLayout.getVisibility() == View.VISIBLE
                        && street2Input.getText().toString().equals("")) {
                    showMessageDialog("","Please enter street.");
                    street2Input.requestFocus();
                } else if((pickupAddress.getStreet() + " " + pickupAddress.getAddress()).
                                equalsIgnoreCase(destinationAddress.getStreet() + " " +
                                        destinationAddress.getAddress())){
                    showMessageDialog("","Pick up location and destination cannot be the same.");
                } else {
                    // The typed street and unit values are copied onto both addresses only after
                    // validation passes, so the Journey built below carries them.
                    pickupAddress.setStreet(street1Input.getText().toString());
                    pickupAddress.setUnitNumber(unit1Input.getText().toString());
                    destinationAddress.setStreet(street2Input.getText().toString());
                    destinationAddress.setUnitNumber(unit2Input.getText().toString());
                    // A journey opened from the list keeps its id and is updated in place through
                    // FavouriteStore, then the screen closes at once. Otherwise an empty id is
                    // used and DatabaseOperationTask inserts it, replying to onSuccess as
                    // SAVE_FAV_JOURNEY.
                    if(fromJourney){
                        journey = new Journey(journey.getJourneyId(), "",
                                titleInput.getText().toString(), "",
                                pickupAddress.getAddressType(), pickupAddress.getStreet(), pickupAddress
                                .getUnitNumber(), pickupAddress.getAddress(), destinationAddress
                                .getAddressType(), destinationAddress.getStreet(), destinationAddress
                                .getUnitNumber(), destinationAddress.getAddress(), pickupAddress
                                .getLatitude(), destinationAddress.getLatitude(), pickupAddress
                                .getLongitude(), destinationAddress.getLongitude(), selectedIconIndex + "", "0",
                                pickupAddress.getBuilding(), destinationAddress.getBuilding(),
                                pickupAddress.getBlockNumber(), destinationAddress.getBlockNumber(),
                                pickupInput.getText().toString(), "");

                        FavouriteStore favouriteStore = new FavouriteStore(context);
                        favouriteStore.updateFavouriteJourney(journey);
                        goBack();

                    }else{
                        journey = new Journey("", "",
                                titleInput.getText().toString(), "",
                                pickupAddress.getAddressType(), pickupAddress.getStreet(), pickupAddress
                                .getUnitNumber(), pickupAddress.getAddress(), destinationAddress
                                .getAddressType(), destinationAddress.getStreet(), destinationAddress
                                .getUnitNumber(), destinationAddress.getAddress(), pickupAddress
                                .getLatitude(), destinationAddress.getLatitude(), pickupAddress
                                .getLongitude(), destinationAddress.getLongitude(), selectedIconIndex + "", "0",
                                pickupAddress.getBuilding(), destinationAddress.getBuilding(),
                                pickupAddress.getBlockNumber(), destinationAddress.getBlockNumber(),
                                pickupInput.getText().toString(), "");

                        new DatabaseOperationTask(context,
                                "tableFavJourney", 3, null,
                                journey, RequestCodes.SAVE_FAV_JOURNEY, this) ;
                    }
                }
            } else {
                // Location mode checks only the pickup side: address, street if visible, icon and
                // title, in that order.
                if (addressLabel.getText().toString().equals("")) {
                    showMessageDialog("","Please enter address.");
                } else if (addressALayout.getVisibility() == View.VISIBLE && street1Input.getText().toString().equals("")) {
                    showMessageDialog("","Please enter street.");
                    street1Input.requestFocus();
                } else if (selectedIconIndex == 0) {
                    showMessageDialog("","Please select an icon.");
                } else if (titleInput.getText().toString().equals("")) {
                    showMessageDialog("","Please name your favourite.");
                } else {
                    // The icon index is stored as a string along with the title, pickup point,
                    // street and unit, all on pickupAddress, which is the object saved.
                    pickupAddress.setIconIndex(selectedIconIndex + "");
                    pickupAddress.setName(titleInput.getText().toString());
                    pickupAddress.setPickupPoint(pickupInput.getText().toString());
                    pickupAddress.setStreet(street1Input.getText().toString());
                    pickupAddress.setUnitNumber(unit1Input.getText().toString());

                    // Editing updates the stored location directly and closes the screen. Adding
                    // inserts through DatabaseOperationTask, whose reply reaches onSuccess as
                    // SAVE_FAV_LOCATION.
                    if (editing) {
                        FavouriteStore favStore = new FavouriteStore(context);
                        favStore.updateFavouriteLocation(pickupAddress);
                        goBack();
                    }else{
                        new DatabaseOperationTask(context,
                                "tableFavLocation", 3,
                                pickupAddress, null, RequestCodes.SAVE_FAV_LOCATION, this);
                    }
                }
            }
        } else if (mapImage.getId() == source.getId()) {
            // With a pickup present, the typed street is kept on the address before geocoding
            // starts. With none, the map opens straight away with a null address.
            if (pickupAddress != null) {
                pickupAddress.setStreet(street1Input.getText().toString());
                geocodePickup();
            } else {

                // Navigate to PickupMap
                navigateTo(getCurrentTitle(), new PickupMapFragment(
                                pickupAddress, this, ActionCodes.PICKUP_MAP, 1), false,
                        true);
            }
        } else if (addressLabel.getId() == source.getId()) {
            // Pickup search uses mode 1 and passes false, where the destination search passes a
            // flag from user settings.
            new SearchDialog(context, this, ActionCodes.PICKUP_SEARCH, false, 1)
                    .show();

        } else if (address2Label.getId() == source.getId()) {

            // The destination search flag from the user info is compared in upper case with
            // "TRUE". The result is passed to the search dialog opened for the destination.
            boolean enable = this.getUserInfo().getDestinationSearchFlag().toUpperCase().equals("TRUE");

            new SearchDialog(context, this, ActionCodes.DESTINATION_SEARCH, enable, 2)
                    .show();

        } else if (iconView1.getId()==source.getId()) {
            // Each icon click first clears the old highlight, using the previous index, then
            // records and highlights the new icon. For example, moving from icon 3 to icon 7 sets
            // fav_m_3 and then fav_sel_m_7.
            resetIconBackground();
            selectedIconIndex = 1;
            selectedIcon = iconView1;

            iconView1.setBackgroundResource(R.drawable.fav_sel_m_1);
        }else if (iconView2.getId()==source.getId()) {
            resetIconBackground();
            selectedIcon = iconView2;
            selectedIconIndex = 2;

            iconView2.setBackgroundResource(R.drawable.fav_sel_m_2);
        }else if (iconView3.getId()==source.getId()) {
            resetIconBackground();
            selectedIcon = iconView3;
            selectedIconIndex = 3;

            iconView3.setBackgroundResource(R.drawable.fav_sel_m_3);
        }else if (iconView4.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 4;
            selectedIcon = iconView4;

            iconView4.setBackgroundResource(R.drawable.fav_sel_m_4);
        }else if (iconView5.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 5;
            selectedIcon = iconView5;

            iconView5.setBackgroundResource(R.drawable.fav_sel_m_5);
        }else if (iconView6.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 6;
            selectedIcon = iconView6;

            iconView6.setBackgroundResource(R.drawable.fav_sel_m_6);
        }else if (iconView7.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 7;
            selectedIcon = iconView7;

            iconView7.setBackgroundResource(R.drawable.fav_sel_m_7);
        }else if (iconView8.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 8;
            selectedIcon = iconView8;

            iconView8.setBackgroundResource(R.drawable.fav_sel_m_8);
        }else if (iconView9.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 9;
            selectedIcon = iconView9;

            iconView9.setBackgroundResource(R.drawable.fav_sel_m_9);
        }else if (iconView10.getId()==source.getId()) {
            resetIconBackground();
            selectedIconIndex = 10;
            selectedIcon = iconView10;

            iconView10.setBackgroundResource(R.drawable.fav_sel_m_10);
        } else if (location2TitleLayout.getId() == source.getId()) {
            location2Expanded = true;
            location2Layout.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after the layout pass that shows the section.
            // Scrolling at once would still use the old content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            location2TitleLayout.setVisibility(View.GONE);
        } else if (location2Container.getId() == source.getId()) {
            // Collapsing switches Save back to location mode. Destination values stay in memory
            // and return if the section is expanded again.
            location2Expanded = false;
            location2TitleLayout.setVisibility(View.VISIBLE);
            location2Layout.setVisibility(View.GONE);
        } else if (source.getId() == mapImage2.getId()) {

            // Mirrors the pickup map click: it keeps the typed street on the destination, then
            // geocodes it or opens the map with no address.
            if (destinationAddress != null) {
                destinationAddress.setStreet(street2Input.getText().toString());
                geocodeDestination();
            } else {
                navigateTo(getCurrentTitle(), new PickupMapFragment(
                                destinationAddress, this, ActionCodes.DESTINATION_MAP, 1), false,
                        true);
            }
        }
    }
}
