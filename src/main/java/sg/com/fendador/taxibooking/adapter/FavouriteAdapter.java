/*
 * Feeds a list view with saved journeys, one row per journey showing its title, a pickup line, a
 * drop-off line, an optional pickup point and an icon. Tapping the address area hands the journey
 * to the owner's callback. The edit label opens AddFavouriteFragment filled from the journey. The
 * delete label opens a confirmation dialog that reports to this adapter's own onResult, which
 * removes the journey from FavouriteStore and then notifies the owner's callback. Rows are
 * recycled through a view holder kept in each row view's tag.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.fragments.AddFavouriteFragment;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Journey;

public class FavouriteAdapter extends BaseAdapter implements ViewResultCallback {
	private List<Journey> favourites;
	private Context context;
	
	private Typeface regularFont;
	private Typeface boldFont;
	
	/**
	 * Sent back as the action id in every call to callback, so the owner can tell which list a
	 * result came from.
	 */
	private int sourceId = 0;
	
	/**
	 * Always this adapter; it is handed to the delete dialog so the confirmation comes back to
	 * onResult below.
	 */
	private ViewResultCallback ownListener;
	private ViewResultCallback callback;
	
	public FavouriteAdapter(Context context, List<Journey> favourites, ViewResultCallback callback,
			int sourceId) {
		this.context = context;
		// Both typefaces are loaded once per adapter and then reused for every row that getView
		// binds.
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		this.sourceId = sourceId;
		this.callback = callback;
		this.favourites = favourites;
		ownListener = this;
	}
	
	/**
	 * Returns null only when the list itself is null; an index outside the list throws from
	 * List.get.
	 */
	public Journey getFavourite(int position) {
		if (favourites != null) {
			return favourites.get(position);
		}
		return null;
	}
	
	
	
	@Override
	public void onResult(Object result, int actionId, int position, View view) {
		// Only the delete action is handled, and only with a non-null result, which is the journey
		// that was passed to the delete dialog.
		if(actionId == ActionCodes.DELETE_FAVOURITE){
			if (result != null) {
				FavouriteStore favouriteStore = new FavouriteStore(context);
				favouriteStore.removeJourney((Journey)result);
				// The owner hears of the deletion as "DELETE_JOURNEY" with sourceId as the action
				// id; the list held here is not changed by this method.
				callback.onResult("DELETE_JOURNEY", sourceId, position, view);
			}
		}		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if (favourites != null) {
			return favourites.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getFavourite(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Journey favourite = getFavourite(position);
		
		FavouriteViewHolder holder;
    	// A new row inflates the layout and caches its child views in a holder; a recycled row
    	// reuses the holder from its tag and skips the lookups.
    	if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fav_list_detail1, parent, false);
            holder = new FavouriteViewHolder();
            
            holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.addressLayout);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.lblPickupAddress = (TextView) convertView.findViewById(R.id.lblPickupAddress);
            holder.lblDropOffAddress = (TextView) convertView.findViewById(R.id.lblDropOffAddress);
            holder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);
            holder.lblDelete = (TextView) convertView.findViewById(R.id.lblDelete);
            holder.lblPickupPoint = (TextView) convertView.findViewById(R.id.lblPickupPoint);
            // The tag is where the else branch below finds the cached views.
            convertView.setTag(holder);
        } else {
        	holder = (FavouriteViewHolder) convertView.getTag();
        }
    	
    	holder.lblTitle.setText(favourite.getTitle());
    	
    	//PICKUP ADDRESS
    	StringBuffer pickupAddress = new StringBuffer();
    	// The line is built as unit, then "/" only if a unit came first, then block, then a space
    	// if either was present, then the street address. For example, unit "U", block "B" and
    	// address "A" give "U/B A"; block only gives "B A"; neither gives "A".
    	if(!favourite.getPickupUnitNumber().equals("")) {
    		pickupAddress.append(favourite.getPickupUnitNumber());
    	}
    	if(!favourite.getPickupBlockNumber().equals("")) {
    		if(!pickupAddress.toString().equals("")) {
    			pickupAddress.append("/");
    		}
    		pickupAddress.append(favourite.getPickupBlockNumber());
    	}
    	if(!pickupAddress.toString().equals("")) {
    		pickupAddress.append(" ");
    	}
    	pickupAddress.append(favourite.getPickupAddress());
    	
    	//DROPOFF ADDRESS
    	StringBuffer dropOffAddress = new StringBuffer();
    	// Drop-off line follows the same unit/block/address rule as the pickup line.
    	if(!favourite.getDropOffUnitNumber().equals("")) {
    		dropOffAddress.append(favourite.getDropOffUnitNumber());
    	}
    	if(!favourite.getDropOffBlockNumber().equals("")) {
    		if(!dropOffAddress.toString().equals("")) {
    			dropOffAddress.append("/");
    		}
    		dropOffAddress.append(favourite.getDropOffBlockNumber());
    	}
    	if(!dropOffAddress.toString().equals("")) {
    		dropOffAddress.append(" ");
    	}
    	dropOffAddress.append(favourite.getDropOffAddress());
    	
    	holder.lblPickupAddress.setText(pickupAddress.toString());
    	holder.lblDropOffAddress.setText(dropOffAddress.toString());
    	holder.lblPickupPoint.setText(favourite.getPickupPoint());
    	
    	// An empty pickup point hides its label entirely (GONE) so it takes no space in the row.
    	if(favourite.getPickupPoint().equals("")) {
    		holder.lblPickupPoint.setVisibility(View.GONE);
    	} else {
    		holder.lblPickupPoint.setVisibility(View.VISIBLE);
    	}
    	
    	holder.lblTitle.setTypeface(boldFont);
    	holder.lblPickupPoint.setTypeface(regularFont);
    	holder.lblPickupAddress.setTypeface(regularFont);
    	holder.lblDropOffAddress.setTypeface(regularFont);
    	
    	// Icon ids "1" to "10" pick the matching fav_s_ drawable; a null id or any other value
    	// leaves the image background as it was.
    	if(favourite.getIconId() != null) {
    		if(favourite.getIconId().equals("1"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_1);
    		else if(favourite.getIconId().equals("2"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_2);
    		else if(favourite.getIconId().equals("3"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_3);
    		else if(favourite.getIconId().equals("4"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_4);
    		else if(favourite.getIconId().equals("5"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_5);
    		else if(favourite.getIconId().equals("6"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_6);
    		else if(favourite.getIconId().equals("7"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_7);
    		else if(favourite.getIconId().equals("8"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_8);
    		else if(favourite.getIconId().equals("9"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_9);
    		else if(favourite.getIconId().equals("10"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_10);
    	}
    	
    	// A tap on the address area passes the whole journey with sourceId as action id, position
    	// 0 and no view.
    	holder.addressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(favourite != null && callback != null) {
					callback.onResult(favourite, sourceId, 0, null);
				}
			}
		});
    	
    	holder.lblEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//Switch to favourites screen
				Address pickupLocation = new Address("",favourite.getTitle(),
						favourite.getPickupName(), favourite.getPickupBlockNumber(), favourite.getPickupUnitNumber(),
						favourite.getPickupAddress(), favourite.getPickupLatitude(), favourite.getPickupLongitude(),
						favourite.getIconId(), "",
						"",false, favourite.getPickupPoint());
				
				// The drop-off Address gets an empty pickup point, while the pickup Address
				// carries the journey's pickup point.
				Address dropOffLocation = new Address("",favourite.getTitle(),
						favourite.getDropOffName(), favourite.getDropOffBlockNumber(), favourite.getDropOffUnitNumber(),
						favourite.getDropOffAddress(), favourite.getDropOffLatitude(), favourite.getDropOffLongitude(),
						favourite.getIconId(), "",
						"",false, "");
				
				// The cast requires the adapter's context to be a MainActivity; any other context
				// throws here.
				MainActivity mainActivity = (MainActivity)context;
				AddFavouriteFragment fragment = new AddFavouriteFragment(true, pickupLocation, 
						dropOffLocation, favourite, true);
				mainActivity.switchFragment("Favourites", fragment, false, true);
			}
		});
    	
    	holder.lblDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// The dialog receives ownListener, the delete action code and the journey at this
			// row's position, which is what onResult later receives as its result.
			OkCancelDialog dialog = new OkCancelDialog(
                    context, "Are you sure you want to delete this favourite?",
                    ownListener, ActionCodes.DELETE_FAVOURITE,
                    favourites.get(position));
               dialog.show();
			}
		});
		
		// Edit and delete labels are set in bold on every bind, for new and recycled rows alike.
		holder.lblDelete.setTypeface(boldFont);
		holder.lblEdit.setTypeface(boldFont);
					
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row so that later binds avoid repeated
	 * findViewById calls.
	 */
	static class FavouriteViewHolder {
		ImageView imgIcon;
		TextView lblTitle;
		TextView lblPickupAddress;
		TextView lblEdit;
		TextView lblDropOffAddress;
		TextView lblPickupPoint;
		RelativeLayout addressLayout;
		TextView lblDelete;
	}
}
