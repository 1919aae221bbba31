/*
 * Shows a title-less list of arbitrary items through StringListAdapter. On a tap, it passes the
 * tapped item, the caller's requestCode and the item's position to ViewResultCallback, then
 * dismisses. There is no filtering, so the click position indexes the items list directly.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.StringListAdapter;
import sg.com.fendador.taxibooking.async.ViewResultCallback;

public class ListDialog extends Dialog {
  /**
   * Reset to -1 on each construction. The highlighted row comes from the constructor parameter of
   * the same name.
   */
  public static int selectedIndex = -1;

  public ListDialog(Context context, int requestCode, final ViewResultCallback listener, String title, int selectedIndex, final List items) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_list);
    setCancelable(true);
    ListDialog.selectedIndex = -1;

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    ListView list = (ListView) findViewById(R.id.listData);
    // The adapter gets the caller's selectedIndex, not this static field.
    list.setAdapter(new StringListAdapter(context, items, selectedIndex));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        listener.onResult(items.get(position), requestCode, position, null);
        dismiss();
      }
    });

    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Clears the dim flag so the content behind the dialog stays undimmed.
    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }
}
