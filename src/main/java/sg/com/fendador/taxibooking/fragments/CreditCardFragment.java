/*
 * Shows the user's saved credit card, or a no-card panel, and lets them delete the card, pay, or
 * add a card. onResume reads the card stored under AppPrefs.getDeleteCard and picks one of two
 * states: card shown, with the card and pay panels visible, or no card, with only the add panel
 * visible. Deleting goes through a confirm dialog, whose result posts deleteCardRunnable on the
 * main handler. That runnable builds a DELETE_CARD post, and a successful response clears the
 * stored card id and switches to the no-card state. The pay and add controls push new fragments
 * onto the same tab stack named by cardRef.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CreditCard;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * Card screen fragment whose views are bound once into a cached rootView; every state change sets
 * noCardLayout, cardLayout and payLayout together, so exactly one card state is visible.
 */
@TargetApi(7)
public class CreditCardFragment extends BaseFragment {
    private RelativeLayout noCardLayout;
    private RelativeLayout cardLayout;

    Context context;
    View rootView;
    private TextView deleteLabel,cardNoText,expireDateText,hintText1,hintText2,holderNameText,expiryLabel;
    private TextView titleText;
    private ImageView cardLogo;
    private ImageView addCardIcon;
    private LinearLayout payLayout;
    private Typeface boldFont,regularFont;
    /**
     * The card last read from AppPrefs; it is set to null after a successful delete, and
     * deleteCardRunnable re-reads it when it is null.
     */
    private CreditCard card;
    private OkCancelDialog confirmDialog;
    /**
     * This fragment itself, so DELETE_CARD responses come back to onSuccess below.
     */
    private TaskCallback responseListener;
    /**
     * The latest delete request, kept so that onStop and a repeated confirm can cancel it.
     */
    private HttpPostTask cardRequestTask;
    private Handler handler;
    /**
     * Key of the tab stack this screen lives in; it is null with the no-arg constructor, which
     * makes onResume take the openPage(2, ...) branch.
     */
    private String cardRef;
    public CreditCardFragment() {
    }
    public CreditCardFragment(String cardRef) {
        this.cardRef = cardRef;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDayNightBackground(true);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);
        // openPage gets 1 when this screen is the only entry on its tab's stack, otherwise 2; a
        // null cardRef always takes 2.
        if (cardRef != null && getTabStackSize(cardRef) == 1) {
            openPage(1, 0, "My Credit Card", false);
        } else {
            openPage(2, 0, "My Credit Card", false);
        }

        // A stored card with a null or empty number counts as no card, the same as having no
        // stored card at all.
        card = AppPrefs.getDeleteCard(context);
        if (card != null) {
            card = AppPrefs.getDeleteCard(context);
            if (card != null && card.getCardNumber() != null && !card.getCardNumber().equals("")) {
                // showCard posts its work to the handler, so the views update after onResume
                // returns.
                showCard();
            } else {
                noCardLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
            }
        } else {
            noCardLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }

    }
    @Override
    public void onPause() {
        // Drops a delete that was confirmed but has not run yet, so it cannot touch the views
        // while the screen is paused.
        handler.removeCallbacks(deleteCardRunnable);
        super.onPause();
    }
    @Override
    public void onStop() {
        handler.removeCallbacks(deleteCardRunnable);
        // onStop also cancels the last delete request, which onPause leaves running.
        if (cardRequestTask != null)
            cardRequestTask.cancel(true);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Context, handler, listener and fonts are reset on every view creation, but the fonts are
        // applied only in bindViews on the first inflate.
        context = getActivity();
        handler = new Handler();
        responseListener = this;
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
        setActivity(getActivity());

        // rootView outlives view destruction, so the inflated layout and its bound views are
        // reused. A reused view is detached from its old parent first because Android refuses to
        // add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_credit_card, null);
            bindViews();

            trackScreen("My Credit Card");

        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }


        return rootView;
    }

    @Override
    public void onSuccess(Object result, int responseCode, int status) {
        // Only DELETE_CARD is handled here, and all other codes go to BaseFragment. A null result
        // leaves the screen and the stored card unchanged.
        if (responseCode == RequestCodes.DELETE_CARD) {
            if (result != null) {
                ApiResponse response = (ApiResponse) result;
                if (!response.getMessage().equals("")) {
                    showMessageDialog("", response.getMessage());
                }

                noCardLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
                // Clears the stored delete card id and drops the in-memory card, so
                // deleteCardRunnable will read AppPrefs again next time.
                AppPrefs.setDeleteCardId(context, "");
                this.card = null;
            }

        } else
            super.onSuccess(result, responseCode, status);
    }



    /**
     * Runs on the main handler after the user confirms deletion. With no card reference there is
     * nothing to send, so it falls back to the no-card state; otherwise it posts deviceUDID,
     * cardRef, countrycode and mobile to the delete URL.
     */
    Runnable deleteCardRunnable = new Runnable() {

        @Override
        public void run() {

            if (card == null) {
                card = AppPrefs.getDeleteCard(context);

            }
            if (card == null || card.getCardRef() == null || card.getCardRef().equals("")) {
                noCardLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
            } else {


                String cardId=card.getCardRef();

                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
                    params.add(new BasicNameValuePair("cardRef", cardId));
                    // The stored mobile number must split on spaces into exactly three parts. The
                    // first is sent as countrycode and the second as mobile, and the third is not
                    // sent. Any other shape shows a message and sends nothing.
                    String[] phone = AppPrefs.getMobileNo(context).split(" ");

                    if (phone != null && phone.length == 3) {
                        params.add(new BasicNameValuePair("countrycode", phone[0]));
                        params.add(new BasicNameValuePair("mobile", phone[1]));

                        // Kept in cardRequestTask so onStop and a later confirm can cancel it; its
                        // response arrives in onSuccess under DELETE_CARD.
                        cardRequestTask = new HttpPostTask(context, params, RequestCodes.DELETE_CARD_URL, responseListener, RequestCodes.DELETE_CARD, true);

                    } else {
                        new MessageDialog(getActivity(), "", "No Phone Number is added").show();
                    }




            }

        }
    };

    @Override
    public void onResult(Object data, int requestCode, int status, View view) {

        // CONFIRM_DELETE_CARD comes from the OkCancelDialog opened in onClick.
        if (requestCode == ActionCodes.CONFIRM_DELETE_CARD) {
            // Removing before posting keeps at most one delete queued, even if the dialog result
            // arrives twice. Because post does not run the runnable yet, the cancel below reaches
            // a task from an earlier delete, not the one about to be created.
            handler.removeCallbacks(deleteCardRunnable);
            handler.post(deleteCardRunnable);
            if (cardRequestTask != null) {
                cardRequestTask.cancel(true);
            }

        } else
            super.onResult(data, requestCode, status, view);
    }

    /**
     * Fills the card panel from card and shows it, or shows the no-card state if card is null by
     * the time the posted runnable runs.
     */
    public void showCard() {
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (card != null) {

                    holderNameText.setText(card.getHolderName().toUpperCase());
                    // Masks all but the last three characters of the number, so "4111111111111111"
                    // becomes "XXXX-XXXX-XXXX-111"; the number must have at least three
                    // characters.
                    cardNoText.setText("XXXX-XXXX-XXXX-" + card.getCardNumber().substring(card.getCardNumber().length() - 3, card.getCardNumber().length()));
                    // Month and year are joined with a slash exactly as stored, with no padding.
                    expireDateText.setText(card.getExpiryMonth() + "/" + card.getExpiryYear());

                    // Any card type other than VISA, compared without regard to case, gets the
                    // Mastercard logo.
                    if (card.getCardType().equalsIgnoreCase("VISA")) {
                        cardLogo.setBackgroundResource(R.drawable.btn_visa);
                    } else {
                        cardLogo.setBackgroundResource(R.drawable.btn_mastercard);

                    }


                    noCardLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);

                    payLayout.setVisibility(View.VISIBLE);


                } else {
                    noCardLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);

                    payLayout.setVisibility(View.GONE);
                }
            }
        });

    }
    /**
     * Must run after rootView is inflated and after the fonts are loaded, as onCreateView does;
     * the three clickable views all route to onClick below.
     */
    public void bindViews() {
        noCardLayout = (RelativeLayout) rootView.findViewById(R.id.noCardLayout);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.CardLayout);
        payLayout = (LinearLayout) rootView.findViewById(R.id.payLayout);
        titleText = (TextView) rootView.findViewById(R.id.txt1);
        deleteLabel = (TextView) rootView.findViewById(R.id.lblDelete);
        cardNoText = (TextView) rootView.findViewById(R.id.lblCardNo);
        expireDateText = (TextView) rootView.findViewById(R.id.lblExpireDate);
        expiryLabel = (TextView) rootView.findViewById(R.id.lblExp);
        holderNameText = (TextView) rootView.findViewById(R.id.lblCardHolderName);
        cardLogo = (ImageView) rootView.findViewById(R.id.imgCard);

        addCardIcon = (ImageView) rootView.findViewById(R.id.imgPlusCreditCard);

        hintText1 = (TextView) rootView.findViewById(R.id.lblText1);
        hintText2 = (TextView) rootView.findViewById(R.id.lblText2);


        deleteLabel.setTypeface(regularFont);
        cardNoText.setTypeface(boldFont);
        expireDateText.setTypeface(boldFont);
        expiryLabel.setTypeface(boldFont);
        holderNameText.setTypeface(regularFont);
        titleText.setTypeface(regularFont);
        hintText2.setTypeface(regularFont);
        hintText1.setTypeface(regularFont);


        deleteLabel.setOnClickListener(this);
        addCardIcon.setOnClickListener(this);
        payLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (deleteLabel.getId() == v.getId()) {
            // A new confirm dialog opens only when none is showing, so repeated taps do not stack
            // dialogs.
            if ((confirmDialog == null) || (confirmDialog != null && !confirmDialog.isShowing())) {

                confirmDialog = new OkCancelDialog(context, "Are you sure you want to delete card?", this, ActionCodes.CONFIRM_DELETE_CARD);
                confirmDialog.show();
            }
        } else if (payLayout.getId() == v.getId()) {
            // Both pay and add push onto the cardRef tab stack and pass cardRef on, so the next
            // screen stays in the same tab.
            navigateTo(cardRef, new PaymentFragment(cardRef), true, true);
        } else if (addCardIcon.getId() == v.getId()) {
            navigateTo(cardRef, new CreditCardWebFragment(cardRef), true, true);
        } else
            super.onClick(v);
    }

}
