/*
 * Shows and edits the user's profile: salutation, name, email, mobile number, and seven
 * notification opt-ins (news and third-party messages by email, SMS and push, plus surveys). The
 * opt-ins live in boolean fields. A click flips one field and then calls the matching refresh or
 * toggle method, which repaints the checkbox and recomputes the matching "none" flag. Saving
 * validates the form, stores the flags in AppPrefs as one '@@@'-joined string and posts everything
 * through HttpPostTask; a "TRUE" reply writes the text fields to AppPrefs and leads to navigation
 * once the confirmation dialog is dismissed. onCreateView must run first, because it sets context
 * and binds every view the other methods use.
 */
package sg.com.fendador.taxibooking.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.ListDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.MobileNumberDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Passes itself as click listener, dialog callback and HTTP callback, so clicks, dialog results
 * and server replies all return through onClick, onResult and onSuccess; any code it does not
 * handle goes to the base class.
 */
public class ProfileFragment extends BaseFragment
{
	// Views
	private RelativeLayout blurBackground = null;
	private RelativeLayout background;
	/**
	 * Suffix 1 is the news row (newsXOn flags) and suffix 2 the third-party row (thirdPartyXOn
	 * flags); noLayout1/noLayout2 drive the per-row "none" flags and noLayout3 drives surveyOn.
	 */
	LinearLayout smsLayout1, smsLayout2, emailLayout1, emailLayout2,
			noLayout1, noLayout2,noLayout3, pushLayout1, pushLayout2;
	/**
	 * A checkbox is drawn only through its background drawable, checkbox1_on or checkbox1_off, and
	 * its label is black when on and gray10 when off.
	 */
	ImageView smsCheck1, smsCheck2, emailCheck1, emailCheck2, noCheck1,
			noCheck2,noCheck3, pushCheck1, pushCheck2;
	TextView emailLabel1, noLabel1, smsLabel1, pushLabel1, emailLabel2,
			noLabel2, pushLabel2, smsLabel2;
	private TextView saveText;
	private TextView salutationText;
	private EditText nameEdit, emailEdit;
	private TextView mobileText;

	// Local Variables
	private boolean newsEmailOn = true, newsSmsOn = true, newsAllOn = false,
			newsPushOn = true, thirdPartyPushOn = true,
			thirdPartyEmailOn = true, thirdPartySmsOn = true,
			thirdPartyAllOn = false,surveyOn=true;

	/**
	 * Inflated once and reused each time the view is recreated, so the views and the field state
	 * survive.
	 */
	private View rootView;
	/**
	 * Always this fragment; set in onCreateView and handed to the salutation and mobile dialogs.
	 */
	private ViewResultCallback callback;
	/**
	 * Host activity, set in onCreateView; it is null before that, and every refresh method reads
	 * colours through it.
	 */
	private Context context;
	private List<String> salutations;
	/**
	 * Tab name from the constructor; with the no-argument constructor it stays null, and onResume
	 * and onResult then take their non-root branches.
	 */
	private String origin;
	private MobileNumberDialog countryDialog;
	/**
	 * First token of the stored mobile string, sent as "countrycode"; it stays null until a
	 * three-token number has been read.
	 */
	private String countryCode;
	/**
	 * Kept so that repeated populateFields calls do not stack several "no number" notices.
	 */
	private MessageDialog noNumberDialog;

	
	/**
	 * Leaves origin null.
	 */
	public ProfileFragment()
	{

	}

	public ProfileFragment(String origin)
	{
		this.origin=origin;
	}
	@Override
	public void onResume()
	{
		super.setDayNightBackground(true);
		super.setHeaderBackground(true);
		super.setMenuVisible(true);
		super.setDayNightTop(false); 

		// The first openPage argument is 1 when this fragment is the only entry on the origin
		// tab's stack and 2 otherwise; the same test picks the navigation path in onResult.
		if(origin!=null&&getTabStackSize(origin)==1)
		{
			openPage(1, 0, "Profile", false);
		}	
		else
		{
			openPage(2, 0, "Profile", false);
		}
		// Reloads salutation, name, email and mobile from AppPrefs on every resume, so unsaved
		// edits to those fields are replaced by the stored values.
		populateFields();
		super.onResume();
		
	}

	@Override
	public void onPause()
	{

		// context is the activity set in onCreateView, so this relies on the view having been
		// created.
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Any view in the window supplies the window token; the email field is used for it.
		inputManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Set on every call, before the rootView check, so they point at the current activity even
		// when the old view is reused.
		context = getActivity();
		callback=this;
		setActivity(getActivity());
		initSalutations();
		// The inflated view is kept across onCreateView calls, so binding, settings load and the
		// screen tracking happen only on first inflation.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.profile,
					null);
			bindViews();
			loadSettings();
			trackScreen("Profile");
		}
		else
		{
				// A View can have only one parent; detaching the reused root keeps the container
				// from throwing IllegalStateException when it adds the view again.
				if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent())
						.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onSuccess(Object result, int requestCode,int status)
	{
		// Only the profile update reply is handled here.
		if(requestCode==RequestCodes.UPDATE_PROFILE)
		{
			if (result != null && result instanceof ApiResponse)
			{
				ApiResponse response = (ApiResponse) result;
				// Exact, case-sensitive match: any status other than "TRUE" shows the server's
				// message instead.
				if(response.getStatus().equals("TRUE"))
				{
					// Uses the PROFILE_UPDATED action code, so dismissing this dialog comes back
					// through onResult and triggers navigation.
					MessageDialog dialog=new MessageDialog(
							context, "", "Profile is successfully updated.", ActionCodes.PROFILE_UPDATED, this);
					dialog.show();
					// The text fields are written to AppPrefs only after the server accepts them,
					// taken from what is on screen now; the mobile number is not stored here.
					AppPrefs.setTitle(context, salutationText.getText()
							.toString());
					AppPrefs.setUserName(context, nameEdit.getText()
							.toString());
					AppPrefs.setEmail(context, emailEdit.getText()
							.toString());
				}
				else
				{
					showMessageDialog("", response.getMessage());
				}
			}
			
		}
		else
		  super.onSuccess(result, requestCode, status);
		
	}

	@Override
	public void onResult(Object result, int requestCode,int resultCode,View view)
	{
		if(requestCode==ActionCodes.SALUTATION_SELECTED)
		{
			// The ListDialog result is the chosen entry of salutations, shown as the salutation
			// text.
			salutationText.setText(result.toString());
		}
		else if(requestCode==ActionCodes.PROFILE_UPDATED)
		{
			// When this is the root of its tab, it clears that stack, switches to the Booking tab,
			// clears that stack as well and opens Booking with no push data; otherwise it just
			// steps back.
			if (origin != null && getTabStackSize(origin) == 1)
			{
				popToRootFragment();
				setCurrentTab("Booking");
				popToRootFragment();
				openScreen("Booking", (PushData) null);
			}
			else
			{
				goBack();
			}
		}
		else if(requestCode==ActionCodes.MOBILE_NUMBER_ENTERED)
		{
			
			// The number shown is read again from AppPrefs rather than taken from result, so it
			// changes only if a new value is stored there by the time this runs.
			if(result!=null)
			{
				String mobileArray[] =AppPrefs.getMobileNo(context).split(" ");
				// Unlike populateFields, this path does not check for an open notice and always
				// shows a new one when the stored value does not have three tokens.
				if(mobileArray.length==3)
				{
				   countryCode = mobileArray[0]; 
				   mobileText.setText(mobileArray[1]);
				}
				else
				{
					MessageDialog msg=new MessageDialog(
							context, "", "No Phone Number is added");
							msg.show();
				}
			}
			// Undoes the setMenuVisible(false) and the blur overlay shown when the mobile dialog
			// opened, whatever the stored number holds.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setMenuVisible(true);
					blurBackground.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			super.onResult(result, requestCode, resultCode, view);
		}
		
		
	}
	/**
	 * Repaints the third-party push box from thirdPartyPushOn. The final if/else then sets
	 * thirdPartyAllOn to true exactly when email, SMS and push are all off, and it decides the
	 * "none" box in every case.
	 */
	public void refreshThirdPartyPush()
	{
		if (thirdPartyPushOn)
		{
			pushLabel2.setTextColor(context.getResources().getColor(R.color.black));
			pushCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);

		}
		else
		{
			pushLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			pushCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}

		// Example: with email and SMS already off, turning push off makes all three false, so
		// thirdPartyAllOn becomes true and the "none" box shows as on.
		if (thirdPartyEmailOn== false &&thirdPartySmsOn== false && thirdPartyPushOn==false)
		{
			thirdPartyAllOn = true;
			noLabel2
			.setTextColor(context.getResources().getColor(R.color.black));
		    noCheck2.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}

	/**
	 * Same pattern as refreshThirdPartyPush, for the third-party email box.
	 */
	public void refreshThirdPartyEmail()
	{
		if (thirdPartyEmailOn)
		{
			emailLabel2.setTextColor(context.getResources().getColor(R.color.black));
			emailCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}
		else
		{
			emailLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			emailCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}

		if (thirdPartyEmailOn== false && thirdPartySmsOn== false && thirdPartyPushOn==false)
		{
			thirdPartyAllOn = true;
			noLabel2.setTextColor(context.getResources().getColor(R.color.black));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}

	/**
	 * Same pattern, for the news email box; newsAllOn ends up true only when newsEmailOn,
	 * newsSmsOn and newsPushOn are all false.
	 */
	public void refreshNewsEmail()
	{
		if (newsEmailOn)
		{
			emailLabel1.setTextColor(context.getResources().getColor(R.color.black));
			emailCheck1.setBackgroundResource(R.drawable.checkbox1_on);
			newsAllOn = false;
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}
		else
		{
			emailLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			emailCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}

		if (newsEmailOn== false && newsSmsOn== false && newsPushOn==false)
		{
			newsAllOn = true;
			noLabel1.setTextColor(context.getResources().getColor(R.color.black));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			newsAllOn = false;
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}
	
	
	/**
	 * Reads newsAllOn after onClick has already flipped it. Switching "none" on clears all three
	 * news channels; switching it off turns all three back on rather than restoring the earlier
	 * choice.
	 */
	public void toggleNewsAll()
	{
		if (newsAllOn)
		{
			
			noLabel1.setTextColor(context.getResources().getColor(R.color.black));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_on);
			
			emailLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			emailCheck1.setBackgroundResource(R.drawable.checkbox1_off);

			pushLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			pushCheck1.setBackgroundResource(R.drawable.checkbox1_off);
			
			smsLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			smsCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		

			newsSmsOn = false;
			newsEmailOn = false;
			newsPushOn = false;
		}
		else
		{
			
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
			            
			emailLabel1.setTextColor(context.getResources().getColor(R.color.black));
			emailCheck1.setBackgroundResource(R.drawable.checkbox1_on);

			pushLabel1.setTextColor(context.getResources().getColor(R.color.black));
			pushCheck1.setBackgroundResource(R.drawable.checkbox1_on);
			
			smsLabel1.setTextColor(context.getResources().getColor(R.color.black));
			smsCheck1.setBackgroundResource(R.drawable.checkbox1_on);
			
			newsSmsOn = true;
			newsEmailOn = true;
			newsPushOn = true;
			
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}

	/**
	 * The same rule as toggleNewsAll for the third-party row: on clears push, email and SMS, and
	 * off turns all three on.
	 */
	public void toggleThirdPartyAll()
	{
		if (thirdPartyAllOn)
		{
			noLabel2.setTextColor(context.getResources().getColor(R.color.black));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			
			pushLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			pushCheck2.setBackgroundResource(R.drawable.checkbox1_off);
			
			emailLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			emailCheck2.setBackgroundResource(R.drawable.checkbox1_off);

			smsLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			smsCheck2.setBackgroundResource(R.drawable.checkbox1_off);
			

			thirdPartyPushOn = false;
			
			thirdPartySmsOn = false;
			thirdPartyEmailOn = false;
			
			
		}
		else
		{
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
			
			pushLabel2.setTextColor(context.getResources().getColor(R.color.black));
			pushCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			
			emailLabel2.setTextColor(context.getResources().getColor(R.color.black));
			emailCheck2.setBackgroundResource(R.drawable.checkbox1_on);

			smsLabel2.setTextColor(context.getResources().getColor(R.color.black));
			smsCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			
			thirdPartyPushOn = true;
			
			thirdPartySmsOn = true;
			thirdPartyEmailOn = true;
			
			
		}
	}
	/**
	 * Called only after the onClick checks pass. The flags are sent as the strings "true" or
	 * "false" through string concatenation.
	 */
	public void saveProfile()
	{

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mobile", mobileText
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("countrycode", countryCode));
		nameValuePairs.add(new BasicNameValuePair("deviceUDID",
				BookingUtils.getAndroidId(context)));
		nameValuePairs.add(new BasicNameValuePair("name", nameEdit.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("salutation", salutationText
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("email", emailEdit.getText()
				.toString()));

		nameValuePairs.add(new BasicNameValuePair("newsEmail", newsEmailOn
				+ ""));
		nameValuePairs.add(new BasicNameValuePair("newsSMS", newsSmsOn + ""));
		nameValuePairs
				.add(new BasicNameValuePair("newsPush", newsPushOn + ""));
		nameValuePairs.add(new BasicNameValuePair("thirdpartyEmail",
				thirdPartyEmailOn + ""));
		nameValuePairs.add(new BasicNameValuePair("thirdpartySMS",
				thirdPartySmsOn + ""));
		nameValuePairs.add(new BasicNameValuePair("thirdpartyPush",
				thirdPartyPushOn + ""));
		nameValuePairs.add(new BasicNameValuePair("surveyNotification",
				surveyOn + ""));
		nameValuePairs.add(new BasicNameValuePair(
				"notificationToken", AppPrefs
						.getDeviceId(context)));

		// Seven tokens in a fixed order: news push, email, SMS, then third-party push, email, SMS,
		// then survey. loadSettings reads them by index, so both places must keep the same order,
		// e.g. "true@@@false@@@true@@@true@@@true@@@true@@@false".
		String settings = newsPushOn + "@@@" + newsEmailOn
				+ "@@@" + newsSmsOn + "@@@"
				+ thirdPartyPushOn + "@@@" + thirdPartyEmailOn
				+ "@@@" + thirdPartySmsOn + "@@@" + surveyOn;

		// Stored before the request goes out, so these choices stay in AppPrefs even if the server
		// later rejects the update.
		AppPrefs.setProfileInfo(context, settings);
		nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils
				.getAndroidId(context)));
		// The reply comes back to onSuccess under RequestCodes.UPDATE_PROFILE.
		new HttpPostTask(context,
				nameValuePairs, RequestCodes.UPDATE_PROFILE_URL, this,
				RequestCodes.UPDATE_PROFILE, true);
	}
	
	
	/**
	 * The list the salutation ListDialog offers; it is rebuilt on each onCreateView.
	 */
	public void initSalutations()
	{
		salutations=new ArrayList<String>();
		salutations.add("Mr");
		salutations.add("Ms");
		salutations.add("Mrs");
		salutations.add("Mdm");
	}
	
	/**
	 * Needs the views bound by bindViews; it runs from bindViews on first inflation and again from
	 * every onResume.
	 */
	public void populateFields()
	{
		String salutation = AppPrefs.getTitle(context);
		salutationText.setText(salutation);
		nameEdit.setText(AppPrefs.getUserName(context));
		emailEdit.setText(AppPrefs.getEmail(context));
		// Same three-token rule as after the mobile dialog. For a stored "A B C", countryCode is
		// "A" and the field shows "B". Any other token count leaves both untouched and shows a
		// notice, unless an earlier one is still showing (bindViews and onResume both run this).
		String mobileArray[] =AppPrefs.getMobileNo(context).split(" ");
		if(mobileArray.length==3)
		{
		   countryCode = mobileArray[0]; 
		   mobileText.setText(mobileArray[1]);
		}
		else if (noNumberDialog == null || !noNumberDialog.isShowing())
		{
			noNumberDialog=new MessageDialog(
					context, "", "No Phone Number is added");
					noNumberDialog.show();
		}
	}
	/**
	 * Looks up every view in rootView and registers this fragment for clicks. Must run before
	 * populateFields and loadSettings, which both use the fields it fills.
	 */
	public void bindViews()
	{

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir.ttc");

		salutationText = (TextView) rootView
				.findViewById(R.id.ddlTitle);

		smsLayout1 = (LinearLayout) rootView.findViewById(R.id.layoutSMS1);
		smsLayout2 = (LinearLayout) rootView.findViewById(R.id.layoutSMS2);

		noLayout1 = (LinearLayout) rootView.findViewById(R.id.layoutNO1);
		noLayout2 = (LinearLayout) rootView.findViewById(R.id.layoutNO2);
		noLayout3 = (LinearLayout) rootView.findViewById(R.id.layoutNO3);
		emailLayout1 = (LinearLayout) rootView
				.findViewById(R.id.layoutEmail1);
		emailLayout2 = (LinearLayout) rootView
				.findViewById(R.id.layoutEmail2);
		pushLayout1 = (LinearLayout) rootView.findViewById(R.id.layoutPush1);
		pushLayout2 = (LinearLayout) rootView.findViewById(R.id.layoutPush2);

		pushLabel1 = (TextView) rootView
				.findViewById(R.id.lblChkPush1);
		pushLabel2 = (TextView) rootView
				.findViewById(R.id.lblChkPush2);

		emailLabel1 = (TextView) rootView
				.findViewById(R.id.lblChkEmail1);
		emailLabel2 = (TextView) rootView
				.findViewById(R.id.lblChkEmail2);

		noLabel1 = (TextView) rootView.findViewById(R.id.lblchkNo1);
		noLabel2 = (TextView) rootView.findViewById(R.id.lblchkNo2);
		
		TextView labelText = (TextView) rootView.findViewById(R.id.lblText);

		smsLabel1 = (TextView) rootView
				.findViewById(R.id.lblChkSMS1);
		smsLabel2 = (TextView) rootView
				.findViewById(R.id.lblChkSMS2);

		pushCheck1 = (ImageView) rootView
				.findViewById(R.id.imgPush1);
		pushCheck2 = (ImageView) rootView
				.findViewById(R.id.imgPush2);
		emailCheck1 = (ImageView) rootView
				.findViewById(R.id.imgEmail1);
		emailCheck2 = (ImageView) rootView
				.findViewById(R.id.imgEmail2);

		smsCheck1 = (ImageView) rootView.findViewById(R.id.imgSMS1);
		smsCheck2 = (ImageView) rootView.findViewById(R.id.imgSMS2);

		noCheck1 = (ImageView) rootView.findViewById(R.id.imgNo1);
		noCheck2 = (ImageView) rootView.findViewById(R.id.imgNo2);
		noCheck3 = (ImageView) rootView.findViewById(R.id.imgNo3);
				
		TextView infoText1 = (TextView) rootView.findViewById(R.id.txt3);
		TextView infoText2 = (TextView) rootView.findViewById(R.id.txt4);
		TextView infoText3 = (TextView) rootView.findViewById(R.id.txt5);
		
		saveText = (TextView) rootView.findViewById(R.id.lblSave);

		blurBackground = (RelativeLayout) rootView
				.findViewById(R.id.bgblurLayout);
		background = (RelativeLayout) rootView
				.findViewById(R.id.bgLayout);
		nameEdit = (EditText) rootView.findViewById(R.id.lblName);
		emailEdit = (EditText) rootView.findViewById(R.id.lblEmail);
		mobileText = (TextView) rootView.findViewById(R.id.lblMobile1);

		mobileText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		smsLayout1.setOnClickListener(this);
		emailLayout1.setOnClickListener(this);
		noLayout1.setOnClickListener(this);
		pushLayout1.setOnClickListener(this);
		pushLayout2.setOnClickListener(this);
		smsLayout2.setOnClickListener(this);
		emailLayout2.setOnClickListener(this);
		noLayout2.setOnClickListener(this);
		// The name is turned to upper case as it is typed and capped at 50 characters.
		nameEdit.setFilters(new InputFilter[]
		{ new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(50) });
		noLayout3.setOnClickListener(this);
		salutationText.setOnClickListener(this);

		// Fills the fields on first inflation; the typefaces are applied after this.
		populateFields();

		nameEdit.setTypeface(tf);
		salutationText.setTypeface(tf);
		emailLabel1.setTypeface(tf);
		emailLabel2.setTypeface(tf);
		noLabel1.setTypeface(tf);
		noLabel2.setTypeface(tf);
		pushLabel1.setTypeface(tf);
		pushLabel2.setTypeface(tf);
		smsLabel1.setTypeface(tf);
		smsLabel2.setTypeface(tf);
		emailEdit.setTypeface(tf);
		mobileText.setTypeface(tf);
		salutationText.setTypeface(tf);
		saveText.setTypeface(tf);
		labelText.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir_Light_Oblique.ttf"));
		infoText1.setTypeface(tf);
		infoText2.setTypeface(tf);
		infoText3.setTypeface(tf);
	}
	

	/**
	 * Same pattern, for the news SMS box; the final if/else alone sets newsAllOn and the "none"
	 * box.
	 */
	public void refreshNewsSms()
	{
		if (newsSmsOn)
		{
			smsLabel1.setTextColor(context.getResources().getColor(R.color.black));
			smsCheck1.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			smsLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			smsCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}

		if (newsEmailOn== false && newsSmsOn== false && newsPushOn==false)
		{
			newsAllOn = true;
			noLabel1.setTextColor(context.getResources().getColor(R.color.black));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			newsAllOn = false;
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}

	/**
	 * Same pattern as refreshThirdPartyPush, for the third-party SMS box.
	 */
	public void refreshThirdPartySms()
	{
		if (thirdPartySmsOn)
		{
			smsLabel2.setTextColor(context.getResources().getColor(R.color.black));
			smsCheck2.setBackgroundResource(R.drawable.checkbox1_on);
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}
		else
		{
			smsLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			smsCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}

		if (thirdPartyEmailOn== false && thirdPartySmsOn== false && thirdPartyPushOn==false)
		{
			thirdPartyAllOn = true;
			noLabel2.setTextColor(context.getResources().getColor(R.color.black));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else   
		{
			thirdPartyAllOn = false;
			noLabel2.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck2.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}
	/**
	 * Same pattern, for the news push box.
	 */
	public void refreshNewsPush()
	{
		if (newsPushOn)
		{
			pushLabel1.setTextColor(context.getResources().getColor(R.color.black));
			pushCheck1.setBackgroundResource(R.drawable.checkbox1_on);
			newsAllOn = false;
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);

		}
		else
		{
			pushLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			pushCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}

		if (newsEmailOn== false && newsSmsOn== false && newsPushOn==false)
		{
			newsAllOn = true;
			noLabel1.setTextColor(context.getResources().getColor(R.color.black));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_on);
		}
		else
		{
			newsAllOn = false;
			noLabel1.setTextColor(context.getResources().getColor(R.color.gray10));
			noCheck1.setBackgroundResource(R.drawable.checkbox1_off);
		}
	}
	/**
	 * Runs once per inflation. If nothing is stored, the fields keep their defaults (every channel
	 * and survey on, both "none" flags off) and no box is repainted. Otherwise the string must
	 * hold at least seven '@@@'-separated tokens in saveProfile's order.
	 */
	public void loadSettings() 
	{
		
		String settings = AppPrefs.getProfileInfo(context);
		if (!settings.equals(""))
		{
			String prefData[]=settings.split("@@@");
			// Only the exact token "true" turns a flag on; any other text reads as false.
			if(prefData[0].equals("true"))
				newsPushOn=true;
			else
				newsPushOn=false;
			
			if(prefData[1].equals("true"))
				newsEmailOn=true;
			else
				newsEmailOn=false;
			
			if(prefData[2].equals("true"))
				newsSmsOn=true;
			else
				newsSmsOn=false;
			
			if(prefData[3].equals("true"))
				thirdPartyPushOn=true;
			else
				thirdPartyPushOn=false;
			
			if(prefData[4].equals("true"))
				thirdPartyEmailOn=true;
			else
				thirdPartyEmailOn=false;
			
			if(prefData[5].equals("true"))
				thirdPartySmsOn=true;
			else
				thirdPartySmsOn=false;
			
			if(prefData[6].equals("true"))
				surveyOn=true;
			else
				surveyOn=false;

			// Each refresh recomputes its row's "none" flag from all three of that row's channels,
			// so after these calls the two flags match the loaded values whatever the call order.
			refreshNewsEmail();
			refreshThirdPartyEmail();
			refreshNewsSms();
			refreshThirdPartySms();
			refreshNewsPush();
			refreshThirdPartyPush();
			
			
			if (surveyOn)
			{
				noCheck3.setBackgroundResource(R.drawable.checkbox1_on);
			}
			else
			{
				noCheck3.setBackgroundResource(R.drawable.checkbox1_off);
			}
		}
		// Strip any spaces typed or pasted into the email field
		emailEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence theText, int start,
					int before, int count)
			{
				// Calling setText here fires this watcher again; that second pass finds no space
				// and stops.
				if (emailEdit.getText().toString().contains(" "))
				{
					emailEdit.setText(emailEdit
							.getText()
							.toString()
							.replaceAll(" ", ""));
					// Puts the cursor at the start offset of the edit, e.g. typing a space at
					// offset 5 removes it and leaves the cursor at 5.
					emailEdit.setSelection(start);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}
	
	/**
	 * Dispatches by view id. Each opt-in branch flips one flag first and then calls the method
	 * that repaints from it, so those methods must read the already flipped value.
	 */
	@Override
	public void onClick(View v)
	{

		if (noLayout3.getId() == v.getId())
		{
			if (surveyOn)
			{
				surveyOn = false;
			}
			else
			{
				surveyOn = true;
			}

			if (surveyOn)
			{
				noCheck3.setBackgroundResource(R.drawable.checkbox1_on);
			}
			else
			{
				noCheck3.setBackgroundResource(R.drawable.checkbox1_off);
			}
		}
		
		else if (emailLayout1.getId() == v.getId())
		{
			// Flip, then repaint; the refresh also recomputes newsAllOn.
			newsEmailOn = (newsEmailOn) ? false : true;
			refreshNewsEmail();
		}
		else if (pushLayout1.getId() == v.getId())
		{
			newsPushOn = (newsPushOn) ? false : true;
			refreshNewsPush();
		}
		else if (pushLayout2.getId() == v.getId())
		{
			
			thirdPartyPushOn = (thirdPartyPushOn) ? false
					: true;
			
			refreshThirdPartyPush();
		}
		else if (emailLayout2.getId() == v.getId())
		{
			thirdPartyEmailOn = (thirdPartyEmailOn) ? false
					: true;
			
			refreshThirdPartyEmail();
		}
		
		else if (smsLayout1.getId() == v.getId())
		{
			newsSmsOn = (newsSmsOn) ? false : true;
			refreshNewsSms();
		}
		else if (noLayout1.getId() == v.getId())
		{
			// Flipped here, before toggleNewsAll reads it to decide whether to clear or set all
			// three news channels.
			newsAllOn = (newsAllOn) ? false : true;
			toggleNewsAll();
		}
		else if (smsLayout2.getId() == v.getId())
		{
			thirdPartySmsOn = (thirdPartySmsOn) ? false
					: true;
			refreshThirdPartySms();
		}
		else if (noLayout2.getId() == v.getId())
		{
			// Flipped here, before toggleThirdPartyAll reads it.
			thirdPartyAllOn = (thirdPartyAllOn) ? false
					: true;
			toggleThirdPartyAll();
		}
		else if (salutationText.getId() == v.getId())
		{
			if(salutations!=null)
			new ListDialog(context, ActionCodes.SALUTATION_SELECTED, callback, "", 0, salutations).show();
		}
		else if (mobileText.getId() == v.getId())
		{
			// Keeps a second mobile dialog from opening while one is already on screen.
			if (countryDialog == null
					|| !countryDialog.isShowing())
			{

				// Show a blurred snapshot of the screen behind the dialog
				View view = getContentView();
				if (view != null)
				{
					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache(true);
					// Copies the drawing cache so that the bitmap stays usable after the cache is
					// turned off.
					Bitmap bitmap = Bitmap
							.createBitmap(view.getDrawingCache());
					if (bitmap != null)
					{
						view.setDrawingCacheEnabled(false);
						// Scaled to 70% in each direction before blurring, e.g. 1080x1920 becomes
						// 756x1344.
						Bitmap originalBitmap = Bitmap
								.createScaledBitmap(
										bitmap,
										(int) (bitmap.getWidth() * 0.7),
										(int) (bitmap.getHeight() * 0.7),
										true);
						if (originalBitmap != null)
						{
							Bitmap bitmap1 = BlurHelper
									.blur(context, originalBitmap, 6);
							if (bitmap1 != null)
							{
								blurBackground.setBackgroundDrawable(new BitmapDrawable(
										bitmap1));
								blurBackground
										.setVisibility(View.VISIBLE);
								// Reversed by setMenuVisible(true) when the mobile dialog reports
								// back.
								setMenuVisible(false);
							}
						}
					}
				}
				// The dialog reports through onResult with MOBILE_NUMBER_ENTERED, which also
				// removes the blur overlay and shows the menu again.
				countryDialog = new MobileNumberDialog(context, ActionCodes.MOBILE_NUMBER_ENTERED, callback);
				countryDialog.show();

			}
			
		}
		else if (saveText.getId() == v.getId())
		{
			// The first failing check wins, and only its message is shown. The salutation and name
			// must not be blank after trimming.
			if (salutationText.getText().toString().trim().equals(""))
			{
				showMessageDialog("", "Please enter your salutation.");
				salutationText.requestFocus();
			}
			else if (nameEdit.getText().toString().trim().equals(""))
			{
				showMessageDialog("", "Please enter your name.");
				nameEdit.requestFocus();
			}
			else if ((newsEmailOn || thirdPartyEmailOn)
					&& emailEdit.getText().toString().trim()
							.equals(""))
			{
				showMessageDialog("", "Please enter email.");
				emailEdit.requestFocus();
			}
			else if (!emailEdit.getText().toString().trim().equals("")
					&& !BookingUtils.isValidEmail(emailEdit.getText()
							.toString().trim()))
			{
				showMessageDialog("", "Email is invalid.");
				emailEdit.requestFocus();
			}
			else if (mobileText.getText().toString().trim()
					.equals(""))
			{
				showMessageDialog("",
						"Please enter your mobile number.");
				mobileText.requestFocus();
			}
			else
			{
				saveProfile();
			}

		}
		
		
	}

}
