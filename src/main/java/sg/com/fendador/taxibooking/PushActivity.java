/*
 * Opened when a posted push notification is tapped. It saves the PushData as one delimited string
 * in AppPrefs, brings MainActivity forward and then finishes without showing any view of its own.
 */
package sg.com.fendador.taxibooking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;

public class PushActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle bundle = this.getIntent().getExtras();
            PushData data = (PushData) bundle.getSerializable("Push");

            // Eight fields are joined by " @@@ " in a fixed order: type, alert, sound,
            // content-available, id, refId, survey type and survey ID. A reader must split the
            // string in that same order, and unused fields appear as a single space.
            AppPrefs.setPushInfo(PushActivity.this,
                    data.getType() + " @@@ " + data.getAlert() + " @@@ " + data.getSound() + " @@@ "
                            + data.getContentAvailable() + " @@@ " + data.getId() + " @@@ " + data.getRefId()
                            + " @@@ " + data.getSurveyType() + " @@@ " + data.getSurveyId());

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes any activities
            // above it, rather than starting a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            this.finish();
        } catch (Exception e) {
            //Exception occurs when 'data' is missing
            //Do nothing here..
        }
    }
}
