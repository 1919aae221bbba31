/*
 * Runs a full-screen address search dialog. Once the search box holds three or more characters,
 * the text is looked up in a local AddressDatabase and the suggestions fill a ListView. The list
 * carries a header row that, when free text is allowed, echoes what was typed so the user can pick
 * it as a bare Address. A picked suggestion is sent as its string, and a picked header as an
 * Address, to the callback under requestId. Every dismissal hides the soft keyboard first.
 */
package sg.com.fendador.taxibooking.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.SearchAddressAdapter;
import sg.com.fendador.taxibooking.async.LocationSearchTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.parser.Address;

public class SearchDialog extends Dialog {
	EditText searchEditText;
	TextView cancelLabel;
	private Handler handler;
	LocationSearchTask locationSearchTask = null;
	ListView resultList;
	private LinearLayout freeTextLayout;
	TextView searchResultTitleLabel;
	TextView freeTextTitleLabel;
	TextView freeTextLabel;
	Context context;
	private boolean allowFreeText;
	private View headerView;
	private List<String> results;
	int requestId;
	private int addressMode;
	private Typeface typeface;
	TextView noRecordLabel;
	ViewResultCallback callback;


	@SuppressLint("NewApi")
	private void searchAddress(final String address) {
		handler.post(new Runnable() {

			public void run() {
					AddressDatabase db = new AddressDatabase(context);
					results = db.findAddressSuggestions(address,context,addressMode);
					if(results!=null){
						if(results.size()>0){
							noRecordLabel.setVisibility(View.GONE);
						}else{
							noRecordLabel.setVisibility(View.VISIBLE);
						}
					}else{
						noRecordLabel.setVisibility(View.VISIBLE);
					}
					// A fresh adapter is set for each query instead of updating the previous one.
					SearchAddressAdapter adapter = new SearchAddressAdapter(context,
							results);
					resultList.setAdapter(adapter);
			
			}
		});
	}

	/**
	 * Order matters here: the typeface must be loaded and the content view set before initViews,
	 * because initViews looks up these views and styles them with that typeface.
	 */
	public SearchDialog(final Context activity,ViewResultCallback callback,int requestId,boolean allowFreeText,int addressMode) {
		super(activity);
		this.addressMode = addressMode;
		this.context = activity;
		this.allowFreeText = allowFreeText;
		this.callback = callback;

		handler = new Handler();
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Avenir.ttc");
		this.requestId = requestId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search);
		setCancelable(true);
		initViews();

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// The window fills the screen in both directions and is anchored to the top.
		getWindow().getAttributes().gravity = Gravity.TOP;
	}

	/**
	 * Reuses convertView when one is given and otherwise inflates the header layout. Either way it
	 * rebinds the header fields, which the text watcher later reads.
	 */
	public View createHeaderView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			headerView = mInflater.inflate(R.layout.search_list_header, null);
		} else {
			headerView = convertView;
		}
		freeTextLayout = (LinearLayout) headerView
				.findViewById(R.id.freeTextLayout);
		freeTextTitleLabel = (TextView) headerView
				.findViewById(R.id.lblTitleFreeText);
		freeTextLabel = (TextView) headerView.findViewById(R.id.lblFreeText);
		searchResultTitleLabel = (TextView) headerView.findViewById(R.id.lblTitleSearchResult);

		freeTextTitleLabel.setTypeface(typeface);
		freeTextLabel.setTypeface(typeface);
		searchResultTitleLabel.setTypeface(typeface);
		// Upper-cases the text and cuts it at 30 characters, the same limits as the search box, so
		// the echoed text matches what was typed.
		InputFilter[] FilterArray = new InputFilter[2];
		FilterArray[0] = new InputFilter.AllCaps();
		FilterArray[1] = new InputFilter.LengthFilter(30);
		freeTextLabel.setFilters(FilterArray);
		freeTextLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freeTextLayout.setVisibility(View.GONE);
				// The typed text goes into the fourth constructor argument, and every other field
				// is left empty.
				Address address = new Address("", "", 
						"", freeTextLabel.getText().toString(), "", "", "", "", "");
				callback.onResult(address, requestId,0,null);
				dismiss();
			}
		});
		return headerView;
	}

	public void initViews() {

		cancelLabel = (TextView) findViewById(R.id.lblCancel);
		searchEditText = (EditText) findViewById(R.id.txtSearch);
		InputFilter[] FilterArray = new InputFilter[2];
		FilterArray[0] = new InputFilter.AllCaps();
		FilterArray[1] = new InputFilter.LengthFilter(30);
		searchEditText.setFilters(FilterArray);
		
		
		resultList = (ListView) findViewById(R.id.list);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		noRecordLabel = (TextView) findViewById(R.id.lblNoRecord);
		noRecordLabel.setTypeface(typeface);
		
		// The header is added before any adapter is set, as older Android versions reject a header
		// added afterwards. The first adapter gets results while it is still null.
		resultList.addHeaderView(createHeaderView(0, null, null));
		SearchAddressAdapter adapter = new SearchAddressAdapter(context, results);
		resultList.setAdapter(adapter);
      // addressMode 1 gets the shorter hint; any other value gets the hint that also mentions
      // suburbs.
      if(addressMode==1){
    	  searchEditText.setHint("Enter Street or Place");
      }else{
    	  searchEditText.setHint("Enter Street, Suburb or Place");
      }
		// Capture Text in EditText
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				// Fewer than three characters clears results and the list and hides the no-record
				// label. For example, "AB" shows nothing, while "ABC" starts a lookup.
				if(s.length() >= 3){
					searchAddress(s.toString());
				}else{
					results = null;
					noRecordLabel.setVisibility(View.GONE);
					SearchAddressAdapter adapter = new SearchAddressAdapter(context,results);
					resultList.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
				
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Text that is blank after trimming, such as "   ", has its spaces removed. That
				// setText fires the watcher again with empty text, which hides the free-text row
				// and clears the list.
				if (s.length() > 0&& s.toString().trim().equals("")) {
					searchEditText.setText(searchEditText.getText().toString().replaceAll(" ", ""));

				}else{
					// When free text is allowed, the header row is shown and mirrors the text
					// while it is non-empty, and is hidden when the box is empty.
					if(allowFreeText){
						if(s.length() > 0){
							if(freeTextLayout.getVisibility()==View.GONE){
								freeTextLayout.setVisibility(View.VISIBLE);
							}
							freeTextLabel.setText(s);
						}else{
							if(freeTextLayout.getVisibility()==View.VISIBLE){
								freeTextLayout.setVisibility(View.GONE);
								
							}
								freeTextLabel.setText(s);
							
						}
					}
				}
			}
		});

		cancelLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The keyboard is forced visible when the dialog shows, and the content behind the dialog
		// is blurred.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir.ttc");
		cancelLabel.setTypeface(font);
		searchEditText.setTypeface(font);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String res = null;
				int pos= position;
				// the list position counts the header view
				pos = pos-1;
				// A tap on the header gives -1, and a null results list throws. Both are caught
				// here, so res stays null and nothing is sent.
				try{
					res = results.get(pos);
				}catch(Exception e){
				}
				if(res!=null){
					callback.onResult(res, requestId,0, null);
					dismiss();
				}
			}
		});
	}
	@Override
	public void dismiss(){
		
		 // The keyboard is hidden using the search box's window token while the window still
		 // exists, and only then is the dialog closed.
		 InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		super.dismiss();
	}
}
