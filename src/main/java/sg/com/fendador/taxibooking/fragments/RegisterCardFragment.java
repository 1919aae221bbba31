/*
 * Shows the card-registration offer and routes the user onward. Register pushes a
 * CreditCardWebFragment built with the same source string, and Skip clears the stack to its root
 * and opens Booking. The view is inflated once per instance and cached in view. initViews must run
 * right after inflation, because it looks up the widgets in that view, applies the fonts loaded
 * just before and makes this fragment their click listener.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.parser.PushData;

/**
 * Offer screen for card registration. Register opens CreditCardWebFragment with the same source;
 * skip goes straight to Booking.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class RegisterCardFragment extends BaseFragment {
	View view;
	Context context;

	private TextView headingText;
	private TextView subtitleText;
	private TextView registerButton;
	private TextView skipButton;

	private ImageView visaIcon;
	private ImageView masterCardIcon;

	private Typeface regularFont;
	private Typeface boldFont;

	/**
	 * Passed unchanged to CreditCardWebFragment and used as the navigation tag in onClick; it is
	 * null when the no-argument constructor was used.
	 */
	private String source;

	/**
	 * Leaves source null. The web fragment then opens page 2 and returns to the previous screen
	 * after success.
	 */
	public RegisterCardFragment() {

	}

	/**
	 * Android recreates fragments through the public no-argument constructor, so a restored
	 * instance has a null source even if it was first built here.
	 */
	public RegisterCardFragment(String source) {
		super();
		this.source = source;
	}

	@Override
	public void onResume() {
		setDayNightBackground(true);
		setHeaderBackground(false);
		setMenuVisible(false);
		setDayNightTop(false);

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		setActivity(getActivity());

		// Fonts are loaded on every onCreateView, but they are applied only when the view is first
		// inflated.
		regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir.ttc");
		boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir_Heavy.ttf");
		// A reused view is detached from its old parent before being returned, since a View can
		// have only one parent.
		if (view == null) {

			view = inflater.inflate(R.layout.register_creditcard, null);
			initViews();

			trackScreen("Register Credit Card");

		} else {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * Requires view to be inflated and both typefaces loaded. The heading gets the bold face and
	 * the other three texts get the regular one.
	 */
	public void initViews() {

		headingText = (TextView) view.findViewById(R.id.txt1);
		subtitleText = (TextView) view.findViewById(R.id.txt2);
		registerButton = (TextView) view.findViewById(R.id.lblRegister);
		skipButton = (TextView) view.findViewById(R.id.lblSkip);

		visaIcon = (ImageView) view.findViewById(R.id.imgVisa);
		masterCardIcon = (ImageView) view
				.findViewById(R.id.imgMasterCard);

		headingText.setTypeface(boldFont);
		subtitleText.setTypeface(regularFont);
		registerButton.setTypeface(regularFont);
		skipButton.setTypeface(regularFont);

		registerButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		visaIcon.setOnClickListener(this);
		masterCardIcon.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {
		// Views are told apart by resource id. An id that matches none of the four handled views
		// falls through to BaseFragment.onClick.
		if (registerButton.getId() == v.getId()) {
			navigateTo(source, new CreditCardWebFragment(source), true, true);
		} else if (skipButton.getId() == v.getId()) {
			// The stack is popped to its root before Booking is opened, and Booking gets no push
			// data.
			popToRootFragment();
			openScreen("Booking", (PushData) null);
		} else if (visaIcon.getId() == v.getId() || masterCardIcon.getId() == v.getId()) {
			
		} else {
			super.onClick(v);
		}

	}

}
