/*
 * Shows one page per ContactRecord in a ViewPager, each inflated from phone_detail with the
 * country code and mobile number in the Avenir font. Each time instantiateItem builds a page, it
 * rereads the mobile number saved in AppPrefs. It shows the tick image only on the record whose
 * number and country code both match that saved value. destroyItem removes the view that
 * instantiateItem added, and setPrimaryItem stores the page the pager reports as current in the
 * public primaryView field.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.parser.ContactRecord;
import sg.com.fendador.taxibooking.util.AppPrefs;

public class PhoneNumberPagerAdapter extends PagerAdapter {
	private List<ContactRecord> items;
	private int count;
	
	private Context context;
	
	public View primaryView;
	
	private Typeface typeface;

	public PhoneNumberPagerAdapter(Context _context, List<ContactRecord> list) {
		typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/Avenir.ttc");
		items = list;
		context = _context;
		count = list.size();
	}

	@Override
	public int getCount() {
		// Reads the list size on each call, so the page count follows the list passed in rather
		// than the value held in count.
		return items.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = new View(collection.getContext());

		if (view != null) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
			view = inflater.inflate(R.layout.phone_detail, null);	
			
		}
		
		LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.phoneImgLayout);	
		ImageView imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
		TextView lblCountryCode = (TextView) view.findViewById(R.id.lblCountryCode);
		TextView lblPhoneNo = (TextView) view.findViewById(R.id.lblPhoneNo);
		
		lblCountryCode.setTypeface(typeface);
		lblPhoneNo.setTypeface(typeface);
		
		String savedCountryCode = "";
		String savedPhoneNo = "";		
		// The saved value counts only when it splits on spaces into exactly three parts; "+65
		// 91234567 x" gives country code "+65" and number "91234567", while any other shape leaves
		// both empty.
		String[] savedMobile = AppPrefs.getMobileNo(context).split(" ");
		
		if (savedMobile != null && savedMobile.length == 3) {
			savedCountryCode = savedMobile[0];
			savedPhoneNo = savedMobile[1];
		}
		
		if (items != null) {	
			ContactRecord contact = items.get(position);
						
			lblCountryCode.setText(contact.getCountryCode());
			lblPhoneNo.setText(contact.getMobile());
			
			// Both fields must match, so the same number under another country code stays
			// unticked.
			if (contact.getMobile().equals(savedPhoneNo) && contact.getCountryCode().equals(savedCountryCode)) {
				imgSelected.setVisibility(View.VISIBLE);
			} else {
				imgSelected.setVisibility(View.GONE);
			}
		}
		
		// The page is added at index 0 and the same view is returned as the page key, so
		// isViewFromObject can match pages by identity.
		view.invalidate();
		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager restores no adapter state.
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls this as the current page changes, so primaryView holds the last page
		// object it passed here.
		primaryView = (View) object;
	}
}
