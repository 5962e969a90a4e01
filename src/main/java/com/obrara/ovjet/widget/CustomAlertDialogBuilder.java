/*
 * Builds a styled Dialog around one inflated popup layout, in builder style. The constructor
 * creates the dialog with no title and a transparent window background, then hides the button bar
 * and both buttons. Each setter writes into the layout's ContentView container, its title or its
 * buttons, and returns the builder so calls can be chained. Each content setter adds another child
 * to the same RelativeLayout, all centered by their layout rules. The positive and negative
 * buttons find the dialog through the tag set on them and pass it to the caller's DialogInterface
 * listener. create hands back the same dialog instance without showing it.
 */
package com.obrara.ovjet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;

public class CustomAlertDialogBuilder {

    /**
     * Turns a plain view click into a DialogInterface.OnClickListener call with a fixed which
     * constant; with a null listener the click does nothing, and the dialog is not dismissed here.
     */
    private final class CustomAlertDialogButtonListener implements OnClickListener {
        private DialogInterface.OnClickListener mListener;
        private int mWhich;

        public CustomAlertDialogButtonListener(DialogInterface.OnClickListener listener, int which) {
            mListener = listener;
            mWhich = which;
        }

        @Override
        public void onClick(View v) {
            // The tag is the dialog, stored by setPositiveButton or setNegativeButton when they
            // attach this listener.
            DialogInterface dialog = (DialogInterface) v.getTag();

            if (mListener != null) mListener.onClick(dialog, mWhich);
        }
    }

    private Context mContext;
    private ViewGroup mContentView;
    private Dialog mDialog;
    /**
     * Id passed to the owner activity's removeDialog when the dialog is cancelled.
     */
    private int mDialodId;
    /**
     * A single listener per builder; a later setButtonArray call replaces it for every button
     * added before.
     */
    private ButtonClickListener mButtonListener;

    public CustomAlertDialogBuilder(Context context, int dialogId) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the popup layout's own background show.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mContentView = (ViewGroup) inflater.inflate(R.layout.popup_content_view, null);
        mDialodId = dialogId;
        mDialog.setContentView(mContentView);

        // A managed dialog is removed from its owner activity; otherwise it is just dismissed
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog.getOwnerActivity() != null) {
                    mDialog.getOwnerActivity().removeDialog(mDialodId);
                }
                else {
                    mDialog.dismiss();
                }
            }
        });

        // The button bar and both buttons start hidden; only setPositiveButton and
        // setNegativeButton make them visible.
        View buttonView = mContentView.findViewById(R.id.ButtonView);
        buttonView.setVisibility(View.GONE);

        Button button = (Button) mContentView.findViewById(R.id.Button1);
        button.setVisibility(View.GONE);

        button = (Button) mContentView.findViewById(R.id.Button2);
        button.setVisibility(View.GONE);
    }

    /**
     * Adds a centered message to the content area and returns it, so the overload that takes a
     * gravity can replace the centering.
     */
    private TextView createMessageView(CharSequence message) {
        TextView messageView = new FTextView(mContext);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(mContext.getResources().getColor(R.color.black));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.3f);
        messageView.setLinksClickable(true);
        // Web URLs and email addresses in the message become clickable links.
        messageView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        messageView.setText(message);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
        contentView.addView(messageView, param);

        return messageView;
    }

    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        createMessageView(message);
        return this;
    }

    public CustomAlertDialogBuilder setMessage(CharSequence message, int gravity) {
        TextView messageView = createMessageView(message);
        messageView.setGravity(gravity);
        return this;
    }

    /**
     * The list height depends on the item count: 0 to 5 items get 150dp, 6 to 10 get 200dp, and
     * more fill the parent; e.g. 7 items give a 200dp list.
     */
    public CustomAlertDialogBuilder setContentStringArray(ArrayList<String> items, boolean isCenter,
            final AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(mContext);
        listView.setFadingEdgeLength(DensityUtil.densityToPixel(mContext.getResources(), 5));

        if (items.size() <= 5) {
            listView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.densityToPixel(mContext.getResources(), 150)));
        }
        else if (items.size() <= 10) {
            listView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.densityToPixel(mContext.getResources(), 200)));
        }
        else {
            listView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        ArrayAdapter<String> adapter = null;
        // isCenter picks the centered row layout over the plain one.
        if (!isCenter) adapter = new ArrayAdapter<String>(mContext, R.layout.textview_list_item_layout, items);
        else adapter = new ArrayAdapter<String>(mContext, R.layout.textview_list_item_center_layout, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // A transparent cache color hint keeps the popup background visible while the list
        // scrolls; rows are split by a 1px grey divider.
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0xffa0a0a0));
        listView.setDividerHeight(1);
        listView.setSelector(mContext.getResources().getDrawable(R.drawable.list_sel));

        RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
        contentView.addView(listView);
        return this;
    }

    /**
     * Stacks one 50dp-high button per item in a vertical column; each button's tag holds its index
     * 0 to n-1, which is passed to the listener together with the dialog. A click does not dismiss
     * the dialog.
     */
    public CustomAlertDialogBuilder setButtonArray(ArrayList<String> items, ButtonClickListener listener) {
        Context context = mContext;
        LinearLayout mainLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        mButtonListener = listener;
        int i = 0;
        for (String item : items) {
            TextView button = (TextView) inflater.inflate(R.layout.qr_action_button_layout, mainLayout, false);
            button.getLayoutParams().height = DensityUtil.densityToPixel(context.getResources(), 50);
            button.setText(item);
            button.setTag(Integer.valueOf(i));

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ((Integer) v.getTag()).intValue();

                    // The field is read at click time, so it must still be set when the user taps.
                    if (mButtonListener != null) {
                        mButtonListener.onClickButton(mDialog, index);
                    }
                }
            });
            mainLayout.addView(button);
            i++;
        }

        RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
        contentView.addView(mainLayout);
        return this;
    }

    /**
     * Styles the caller's own TextView (centered, black, web links only, ten_dp padding on all
     * sides) and adds it to the content area.
     */
    public CustomAlertDialogBuilder setTextView(TextView message) {
        TextView messageView = message;
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(mContext.getResources().getColor(R.color.black));
        messageView.setLinksClickable(true);
        messageView.setAutoLinkMask(Linkify.WEB_URLS);
        int round = mContext.getResources().getDimensionPixelSize(R.dimen.ten_dp);
        messageView.setPadding(round, round, round, round);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
        contentView.addView(messageView, param);

        return this;
    }

    public CustomAlertDialogBuilder setMessage(int message) {
        return setMessage(mContext.getString(message));
    }

    public CustomAlertDialogBuilder setMessage(int message, int gravity) {
        return setMessage(mContext.getString(message), gravity);
    }

    /**
     * A view that already has RelativeLayout params keeps them and just gains the centering rule;
     * any other view gets full-width, wrap-height centered params.
     */
    public CustomAlertDialogBuilder setView(View infoView) {
        if (infoView.getLayoutParams() != null && infoView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) infoView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
            contentView.addView(infoView);
        }
        else {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout contentView = (RelativeLayout) mContentView.findViewById(R.id.ContentView);
            contentView.addView(infoView, param);
        }

        return this;
    }

    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        TextView tv = (TextView) mContentView.findViewById(R.id.Title);
        tv.setText(title);
        return this;
    }

    public CustomAlertDialogBuilder setTitle(int title) {
        return setTitle(mContext.getString(title));
    }

    public CustomAlertDialogBuilder setCustomTitle(View customTitleView) {
        return this;
    }

    /**
     * The background depends on whether the negative button is already visible: both visible gives
     * the ok/cancel pair, alone gives confirm. setNegativeButton runs the mirror check, so the
     * order of calls doesn't matter; e.g. positive first gets confirm, then adding negative
     * restyles both as ok and cancel.
     */
    public CustomAlertDialogBuilder setPositiveButton(CharSequence buttonText,
            DialogInterface.OnClickListener listener) {
        View buttonView = mContentView.findViewById(R.id.ButtonView);
        buttonView.setVisibility(View.VISIBLE);

        Button button = (Button) mContentView.findViewById(R.id.Button1);
        button.setVisibility(View.VISIBLE);
        button.setText(buttonText);
        button.setOnClickListener(new CustomAlertDialogButtonListener(listener, DialogInterface.BUTTON_POSITIVE));
        // The dialog is stored as the tag for CustomAlertDialogButtonListener to read back on
        // click.
        button.setTag(mDialog);

        button = (Button) mContentView.findViewById(R.id.Button2);

        if (button.getVisibility() == View.VISIBLE) {
            button = (Button) mContentView.findViewById(R.id.Button1);
            button.setBackgroundResource(R.drawable.btn_popup_ok);
            button = (Button) mContentView.findViewById(R.id.Button2);
            button.setBackgroundResource(R.drawable.btn_popup_cancel);
        }
        else {
            button = (Button) mContentView.findViewById(R.id.Button1);
            button.setBackgroundResource(R.drawable.btn_popup_confirm);
        }

        return this;
    }

    public CustomAlertDialogBuilder setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(buttonText), listener);
    }

    /**
     * Mirror of setPositiveButton for Button2, giving a confirm background when it is the only
     * button.
     */
    public CustomAlertDialogBuilder setNegativeButton(CharSequence buttonText,
            DialogInterface.OnClickListener listener) {
        View buttonView = mContentView.findViewById(R.id.ButtonView);
        buttonView.setVisibility(View.VISIBLE);

        Button button = (Button) mContentView.findViewById(R.id.Button2);
        button.setVisibility(View.VISIBLE);
        button.setText(buttonText);
        button.setOnClickListener(new CustomAlertDialogButtonListener(listener, DialogInterface.BUTTON_NEGATIVE));
        button.setTag(mDialog);

        button = (Button) mContentView.findViewById(R.id.Button1);

        if (button.getVisibility() == View.VISIBLE) {

            button = (Button) mContentView.findViewById(R.id.Button1);
            button.setBackgroundResource(R.drawable.btn_popup_ok);
            button = (Button) mContentView.findViewById(R.id.Button2);
            button.setBackgroundResource(R.drawable.btn_popup_cancel);

        }
        else {
            button = (Button) mContentView.findViewById(R.id.Button2);
            button.setBackgroundResource(R.drawable.btn_popup_confirm);
        }

        return this;
    }

    public CustomAlertDialogBuilder setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(buttonText), listener);
    }

    /**
     * This replaces the cancel handler installed by the constructor, so the removeDialog or
     * dismiss step no longer runs on cancel.
     */
    public CustomAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mDialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public CustomAlertDialogBuilder setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * The RelativeLayout that every content setter adds to, for callers adding their own views.
     */
    public View getContentParentView() {
        return mContentView.findViewById(R.id.ContentView);
    }

    /**
     * Returns the same dialog on every call; showing it is left to the caller.
     */
    public Dialog create() {
        return mDialog;
    }

    /**
     * Receives the dialog and the zero-based index of the setButtonArray button that was tapped.
     */
    public interface ButtonClickListener {
        void onClickButton(Dialog dialog, int which);
    }
}
