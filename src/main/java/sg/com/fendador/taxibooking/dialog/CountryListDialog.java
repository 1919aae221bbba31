/*
 * Shows a searchable, title-less country picker: the full list goes to a CountryListAdapter, a
 * text watcher narrows it to names starting with the typed text, and a tap reports the tapped
 * Country to the ViewResultCallback and closes the dialog. The watcher and the item-click handler
 * share filteredItems. Each time the filter changes, the adapter is given that same list, so a
 * click position indexes what is on screen. The Cancel label only dismisses and does not call the
 * listener.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.CountryListAdapter;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.Country;

public class CountryListDialog extends Dialog {
  /**
   * Reset to -1 each time a dialog is built. The row highlighted in the list comes from the
   * constructor's selectedIndex parameter, which shadows this field inside the constructor.
   */
  public static int selectedIndex = -1;
  private CountryListAdapter adapter;
  private List<Country> allItems;
  /**
   * The list currently on screen. It starts as the same list object as allItems, and the search
   * watcher replaces it rather than editing it.
   */
  private List<Country> filteredItems;
  public TextView cancelLabel;
  public EditText searchBox;

  public CountryListDialog(Context context, int requestCode, final ViewResultCallback listener, String title, int selectedIndex, final List<Country>  countries) {
    super(context);

    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_country_list);
    setCancelable(true);
    CountryListDialog.selectedIndex = -1;

    this.allItems = countries;
    this.filteredItems = countries;

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    ListView list = (ListView) findViewById(R.id.list);
    cancelLabel = (TextView) findViewById(R.id.lblCancel);
    searchBox = (EditText) findViewById(R.id.txtSearch);

    searchBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        List<Country> items = null;

        // Matching is a case-insensitive prefix test. Typing "si" becomes "SI" and keeps each
        // country whose upper-cased name starts with "SI", in the original order. An empty box
        // restores the full list.
        if (s.length() >= 1) {
          String sFind = s.toString().toUpperCase();
          for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getName().toUpperCase().startsWith(sFind)) {
              if (items == null) {
                items = new ArrayList<Country>();
              }
              items.add(countries.get(i));
            }
          }
          filteredItems = items;
        } else {
          filteredItems = countries;
        }

        // The adapter gets the same list that was just stored in filteredItems, because
        // onItemClick looks up clicks by position in filteredItems.
        adapter.setCountries(filteredItems);
        adapter.notifyDataSetChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {

      }
    });

    cancelLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // The adapter starts with the full list and the caller's selectedIndex.
    adapter = new CountryListAdapter(context, countries, selectedIndex);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reports the Country, the caller's requestCode and the position within the filtered list,
        // not within the full list.
        listener.onResult(filteredItems.get(position), requestCode, position, null);
        dismiss();
      }
    });

    cancelLabel.setTypeface(tfAvenir);
    searchBox.setTypeface(tfAvenir);

    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Clears the dim flag so the screen behind the dialog is not darkened.
    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }
}
