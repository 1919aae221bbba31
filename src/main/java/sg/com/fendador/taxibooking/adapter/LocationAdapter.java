/*
 * Feeds a list view with saved single locations, one row per Address showing its name, an address
 * line, an optional pickup point and an icon. Tapping the address area hands the location to the
 * owner's callback, the edit label opens AddFavouriteFragment for that location, and the delete
 * label opens a confirmation dialog that reports to this adapter's onResult. That method removes
 * the location from FavouriteStore and then tells the owner's callback. Rows are recycled through
 * a view holder kept in each row view's tag.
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

public class LocationAdapter extends BaseAdapter implements ViewResultCallback {
	private List<Address> locations;
	private Context context;
	
	private Typeface regularFont;
	private Typeface boldFont;
	
	/**
	 * Sent back as the action id on every callback, letting the owner tell this list's results
	 * apart from others.
	 */
	private int sourceId;
	
	/**
	 * Always this adapter; the delete dialog reports its result here rather than to the owner's
	 * callback.
	 */
	private ViewResultCallback ownListener;
	private ViewResultCallback callback;
	
	public LocationAdapter(Context context, List<Address> locations, ViewResultCallback callback,
			int sourceId) {
		
		this.context = context;
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		this.locations = locations;
		this.ownListener = this;
		this.callback = callback;
		this.sourceId = sourceId;
	}
	
	/**
	 * Null only when the list is null; an index outside the list throws from List.get.
	 */
	public Address getLocation(int position) {
		if (locations != null) {
			return locations.get(position);
		}
		
		
		return null;
	}
	
	@Override
	public void onResult(Object result, int actionId, int position, View view) {
		// Reacts only to the delete action with a non-null result, which is the Address given to
		// the delete dialog.
		if(actionId == ActionCodes.DELETE_FAVOURITE){
			if (result != null) {
				FavouriteStore favouriteStore = new FavouriteStore(context);
				favouriteStore.removeFavourite((Address)result);
				// The owner is told "DELETE_LOC" with sourceId as action id; the list held here is
				// left as it is.
				callback.onResult("DELETE_LOC", sourceId, position, view);
			}
		}		
	}
 
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if (locations != null) {
			return locations.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Address location = getLocation(position);
		
		LocationViewHolder holder;
    	// Inflate and cache child views only for a new row; recycled rows take the cached holder
    	// from their tag.
    	if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.location_list_detail1, parent, false);
            holder = new LocationViewHolder();
            
            holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.addressLayout);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.lblAddress = (TextView) convertView.findViewById(R.id.lblAddress);
            holder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);
            holder.lblDelete = (TextView) convertView.findViewById(R.id.lblDelete);
            holder.lblPickupPoint = (TextView) convertView.findViewById(R.id.lblPickupPoint);
            convertView.setTag(holder);
        } else {
        	holder = (LocationViewHolder) convertView.getTag();
        }
    	
    	// Pickup point label is collapsed (GONE) when empty, otherwise shown.
    	if(location.getPickupPoint().equals("")) {
    		holder.lblPickupPoint.setVisibility(View.GONE);
    	} else {
    		holder.lblPickupPoint.setVisibility(View.VISIBLE);
    	}
    	holder.lblTitle.setTypeface(boldFont);
    	holder.lblAddress.setTypeface(regularFont);
    	holder.lblEdit.setTypeface(boldFont);
    	holder.lblPickupPoint.setTypeface(regularFont);
    	holder.lblDelete.setTypeface(boldFont);
    	
    	// The row title is the location's name, not a separate title field.
    	holder.lblTitle.setText(location.getName());
    	holder.lblPickupPoint.setText(location.getPickupPoint());
    	 
    	//ADDRESS
    	StringBuffer address = new StringBuffer();
    	// Unit, then "/" only when a unit came first, then block, then a space if either exists,
    	// then the street address; unit "U", block "B", address "A" gives "U/B A", and an empty
    	// unit and block give just "A".
    	if(!location.getUnitNumber().equals("")) {
    		address.append(location.getUnitNumber());
    	}
    	if(!location.getBlockNumber().equals("")) {
    		if(!address.toString().equals("")) {
    			address.append("/");
    		}
    		address.append(location.getBlockNumber());
    	}
    	if(!address.toString().equals("")) {
    		address.append(" ");
    	}
    	address.append(location.getAddress());
    	
    	holder.lblAddress.setText(address.toString());
    	
    	// Index values "1" to "10" select the matching fav_s_ drawable; null or any other value
    	// leaves the background unchanged.
    	if(location.getIconIndex() != null) {
    		if(location.getIconIndex().equals("1"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_1);
    		else if(location.getIconIndex().equals("2"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_2);
    		else if(location.getIconIndex().equals("3"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_3);
    		else if(location.getIconIndex().equals("4"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_4);
    		else if(location.getIconIndex().equals("5"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_5);
    		else if(location.getIconIndex().equals("6"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_6);
    		else if(location.getIconIndex().equals("7"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_7);
    		else if(location.getIconIndex().equals("8"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_8);
    		else if(location.getIconIndex().equals("9"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_9);
    		else if(location.getIconIndex().equals("10"))
    			holder.imgIcon.setBackgroundResource(R.drawable.fav_s_10);
    	}
    	
		holder.lblEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//Switch to favourites screen
				MainActivity mainActivity = (MainActivity)context;
				// The cast needs the context to be a MainActivity; the fragment gets the Address
				// object of this row.
				AddFavouriteFragment fragment = new AddFavouriteFragment(false, location, true);
				mainActivity.switchFragment("Favourites", fragment, false, true);
			}
		});
		
		// A tap on the address area sends the location to the owner with sourceId, position 0 and
		// no view.
		holder.addressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(location != null && callback != null) {
					callback.onResult(location, sourceId, 0, null);
				}
			}
		});
		
		holder.lblDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// The confirmation dialog carries the row's Address, which comes back as the result in
			// onResult.
			OkCancelDialog dialog = new OkCancelDialog(
                    context, "Are you sure you want to delete this favourite?",
                    ownListener, ActionCodes.DELETE_FAVOURITE,
                    location);
               dialog.show();
			}
		});
		
		return convertView;
	} 
	
	/**
	 * Caches the row's child views so a recycled row is bound without searching its view tree
	 * again.
	 */
	static class LocationViewHolder {
		ImageView imgIcon;
		TextView lblTitle;
		TextView lblAddress;
		TextView lblEdit;
		TextView lblPickupPoint;
		RelativeLayout addressLayout;
		TextView lblDelete;
	}
}
