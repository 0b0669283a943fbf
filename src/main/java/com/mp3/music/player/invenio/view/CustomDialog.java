/*
 * Shows an in-window modal dialog by inflating a layout and adding it on top of the activity's
 * main_frame RelativeLayout. Builder-style setters fill in the title, message, buttons, custom
 * content or a ListView of choices, and each returns the dialog for chaining. show() sizes the
 * frame, colors any set buttons with the app's accent color and attaches the overlay with scale
 * and fade animations, optionally after a delay. A touch outside the frame, or a button with no
 * listener, calls dismiss(), which animates, detaches the overlay, reports the state to the
 * activity and fires the dismiss listener once. Set up lists and buttons before show(), because
 * sizing and button styling happen only there.
 */
package com.mp3.music.player.invenio.view;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.CustomCheckedTextView;
import com.mp3.music.player.invenio.utils.Utils;

public class CustomDialog implements View.OnTouchListener
{
    /**
     * Passed as `which` to OnClickListener and accepted by getButton.
     */
    public static final int BUTTON_NEUTRAL = 3;
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    /**
     * Full-screen overlay root whose touch listener is this dialog, so taps on it outside
     * dialogFrame can cancel.
     */
    protected View parentView;
    protected Animation growInAnimation;
    protected Animation growOutAnimation;
    protected Animation fadeInAnimation;
    protected Animation fadeOutAnimation;
    /**
     * Visible box inside the overlay; calculatedDialogFrameSize sets its size, and its hit rect
     * separates inside from outside taps.
     */
    protected LinearLayout dialogFrame;
    /**
     * Looked up in the activity, not the overlay, so the activity must contain main_frame; show
     * adds parentView here and dismiss removes it.
     */
    protected RelativeLayout mainFrame;
    protected HasAdvertisingActivity context;
    protected RelativeLayout customContentHolder;
    protected Button positiveButton;
    protected Button negativeButton;
    protected Button neutralButton;
    protected View contentView;
    /**
     * When true, show returns false and attaches nothing.
     */
    protected boolean initFailed = false;
    protected boolean isCancelable = true;
    private final long FADE_ANIMATION_DURATION=400;
    private final long SCALE_ANIMATION_DURATION=200;
    protected ListView listView;
    protected OnDismissListener dismissListener;
    /**
     * Run once on the UI thread when the shrink animation that dismiss starts ends, then cleared.
     */
    protected Runnable dialogResultRunnable=null;
    protected String LOG_TAG = getClass().getSimpleName();


    public CustomDialog(HasAdvertisingActivity context)
    {
        this.context = context;
        // Inflated without a parent; its layout params come from the addView calls in show.
        parentView=LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
        parentView.setOnTouchListener(this);
        dialogFrame=(LinearLayout)parentView.findViewById(R.id.dialogFrame);
        mainFrame=(RelativeLayout)context.findViewById(R.id.main_frame);
        customContentHolder = (RelativeLayout)parentView.findViewById(R.id.custom_content_holder);

        // The two show animations grow the frame from 0 to full size around its center and fade
        // the overlay from 0 to 1 alpha; the two dismiss animations below run the reverse.
        growOutAnimation=new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growOutAnimation.setDuration(SCALE_ANIMATION_DURATION);

        fadeOutAnimation=new AlphaAnimation(0f, 1f);
        fadeOutAnimation.setDuration(FADE_ANIMATION_DURATION);

        growInAnimation=new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growInAnimation.setDuration(SCALE_ANIMATION_DURATION);
        growInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing after the run means a runnable fires at most once, even if the
                // animation plays again.
                if (dialogResultRunnable!=null)
                {
                    context.runOnUiThread(dialogResultRunnable);
                    dialogResultRunnable=null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        fadeInAnimation = new AlphaAnimation(1f, 0f);
        fadeInAnimation.setDuration(FADE_ANIMATION_DURATION);
    }

    public CustomDialog setTitle(String title)
    {
        // A null title leaves the title view as it is.
        if (title==null)
            return this;

        TextView titleView = (TextView) parentView.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(String message)
    {
        if (message==null)
            return this;

        TextView messageView = (TextView) parentView.findViewById(R.id.message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * With a null listener a click just dismisses; otherwise only the listener runs, so it must
     * call dismiss itself if the dialog should close. The negative and neutral setters follow the
     * same rule.
     */
    public CustomDialog setPositiveButton(String text, final OnClickListener listener)
    {
        positiveButton= (Button) parentView.findViewById(R.id.btn_positive);
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(view ->
        {
            if (listener==null)
                dismiss();
            else
                listener.onClick(CustomDialog.this, CustomDialog.BUTTON_POSITIVE);
        });
        return this;
    }

    public CustomDialog setNegativeButton(String text, final OnClickListener listener)
    {
        negativeButton=(Button)parentView.findViewById(R.id.btn_negative);
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(view ->
        {
            if (listener==null)
                dismiss();
            else
                listener.onClick(CustomDialog.this, BUTTON_NEGATIVE);
        });
        return this;
    }

    public CustomDialog setNeutralButton(String text, final OnClickListener listener)
    {
        neutralButton = (Button)parentView.findViewById(R.id.btn_neutral);
        neutralButton.setText(text);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(view ->
        {
            if (listener==null)
                dismiss();
            else
                listener.onClick(CustomDialog.this, -3);
        });
        return this;
    }

    public CustomDialog setIcon(int drawableResId)
    {
        return this;
    }

    public CustomDialog setContentView(View view)
    {
        // Content fills the holder's width and wraps its height.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return setContentView(view, params);
    }

    public CustomDialog setContentView(int layoutId)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The holder is passed only so the inflated root's layout attributes resolve; attachToRoot
        // is false, and the view is added by the overload below with the params built here.
        View inflatedView = LayoutInflater.from(context).inflate(layoutId, customContentHolder, false);
        return setContentView(inflatedView, params);
    }

    /**
     * Each call adds another child to the holder without removing earlier ones; contentView keeps
     * only the latest.
     */
    public CustomDialog setContentView(View view, ViewGroup.LayoutParams params)
    {
        contentView=view;
        customContentHolder.addView(contentView, params);
        customContentHolder.setVisibility(View.VISIBLE);
        return this;
    }


    public void dismiss()
    {
        dismiss(false);
    }
    /**
     * When bySystem is true the dismiss listener is skipped and kept, and the flag is passed on to
     * the activity.
     */
    public void dismiss(boolean bySystem)
    {
        // The exit animations start, then the overlay is removed from mainFrame right away in the
        // same call.
        dialogFrame.startAnimation(growInAnimation);
        parentView.startAnimation(fadeInAnimation);
        mainFrame.removeView(parentView);

        try
        {
            // Failures reporting the state to the activity are caught and printed only in debug,
            // so the listener step below still runs.
            context.setDialogStateShowing(this, false, bySystem);
        }
        catch (Exception e)
        {
            Utils.printStackTraceOnlyForDebug(e);
        }

        if (dismissListener!=null && !bySystem)
        {
            dismissListener.onDismiss();
            // Cleared after firing so a second dismiss does not call it again.
            dismissListener=null;
        }
    }

    public boolean show()
    {
        return show(0);
    }

    /**
     * Returns true once the dialog is scheduled, even when the delayed attach has not happened
     * yet.
     */
    public boolean show(long delayedMillis)
    {
        if (initFailed)
            return false;

        calculatedDialogFrameSize();

        if (positiveButton==null && negativeButton==null && neutralButton==null)
        {
            // With no buttons, the button row, found as the positive button's parent, shrinks to
            // 15 dp of bottom spacing; at density 2.0 that is (int)(15 * 2.0 + 0.5) = 30 px.
            ViewGroup buttonHolder = (ViewGroup) parentView.findViewById(R.id.btn_positive).getParent();
            int bottomPadding = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout.LayoutParams buttonHolderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomPadding);
            buttonHolder.setLayoutParams(buttonHolderLayoutParams);
        }
        else
        {
            if (positiveButton != null)
                positiveButton.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());

            if (negativeButton != null)
                negativeButton.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());

            if (neutralButton != null)
                neutralButton.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
        }

        if (delayedMillis>0)
        {
            // The delayed path does the same attach and animations as the immediate branch below,
            // inside the posted runnable.
            Runnable runnable = () ->
            {
                mainFrame.addView(parentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                dialogFrame.startAnimation(growOutAnimation);
                parentView.startAnimation(fadeOutAnimation);
            };
            // Posted on mainFrame, which is already attached; the runnable adds parentView when
            // it runs.
            mainFrame.postDelayed(runnable, delayedMillis);
        }
        else
        {
            mainFrame.addView(parentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            dialogFrame.startAnimation(growOutAnimation);
            parentView.startAnimation(fadeOutAnimation);
        }

        return true;
    }

    /**
     * Width is 87% of screen width in portrait and 65% in landscape, for example 1080 px portrait
     * gives (int)(1080 * 0.87) = 939 px, centered in mainFrame.
     */
    protected void calculatedDialogFrameSize()
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        double k = portrait ? 0.87 : 0.65;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * k), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // measure(0, 0) uses UNSPECIFIED specs, so the frame reports its natural size with its
        // current content.
        dialogFrame.measure(0, 0);

        // Lists over 10 items get a fixed height of 10 rows in landscape or 15 in portrait,
        // measured from row 0, so rows of other heights make this inexact. The list height is
        // capped instead so the frame fits within 87% of screen height.
        if (listView!=null && listView.getCount()>10)
        {
            int numberOfVisibleItems = 10;
            View view = listView.getAdapter().getView(0, null, listView);
            view.measure(0, 0);
            int listHeight = view.getMeasuredHeight();
            if (portrait)
                numberOfVisibleItems = 15;
            listHeight*=numberOfVisibleItems;
            // The frame height minus one row is used as the height of everything but the list.
            // Example: rows of 48 px in portrait give 720 px; on a 1920 px screen with a 400 px
            // frame the cap is 1670 - 352 = 1318, so 720 is kept.
            int maxListHeight = (int) (displayMetrics.heightPixels * 0.87) - (dialogFrame.getMeasuredHeight() - view.getMeasuredHeight());
            listHeight = Math.min(listHeight, maxListHeight);
            RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listHeight);
            listView.setLayoutParams(listLayoutParams);

            // This branch returns early, so the frame keeps WRAP_CONTENT height and the list
            // height alone limits it.
            dialogFrame.setLayoutParams(params);
            dialogFrame.invalidate();

            return;
        }

        // Without a long list the whole frame is capped, for example 1920 px screen height gives a
        // 1670 px frame.
        if (dialogFrame.getMeasuredHeight()>displayMetrics.heightPixels * 0.87)
            params.height=(int)(displayMetrics.heightPixels * 0.87);

        dialogFrame.setLayoutParams(params);
        dialogFrame.invalidate();
    }

    public CustomDialog setCancelable(boolean isCancelable)
    {
        // Affects only outside taps in onTouch; buttons and direct dismiss calls still close the
        // dialog.
        this.isCancelable=isCancelable;
        return this;
    }

    public  CustomDialog setMultiChoiceItems(String[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_multiple_choise, items);
        // Row 0 is first marked checked by initListView, then every index covered by checkedItems
        // is overwritten, so an empty array leaves row 0 checked.
        return initListView(adapter, ListView.CHOICE_MODE_MULTIPLE, 0, checkedItems, null, listener);
    }

    public  CustomDialog setSingleChoiceItems(ArrayAdapter<String> adapter, int checkedItem, OnSingleChoiceListener listener)
    {
        return initListView(adapter, ListView.CHOICE_MODE_SINGLE, checkedItem, null, listener, null);
    }

    public  CustomDialog setSingleChoiceItems(String[] items, int checkedItem, OnSingleChoiceListener listener)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_single_choice, items);
        return initListView(adapter, ListView.CHOICE_MODE_SINGLE, checkedItem, null, listener, null);
    }

    public CustomDialog setItems(String[] messages, OnSingleChoiceListener listener)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_list_item_1, messages);
        return initListView(adapter, ListView.CHOICE_MODE_NONE, 0, null, listener, null);
    }

    /**
     * Item clicks never dismiss the dialog; the listeners must do it.
     */
    private CustomDialog initListView(ArrayAdapter<String> adapter, int choiceMode, int checkedItem, boolean[] checkedItems,
                                      final OnSingleChoiceListener singleChoiceListener, final OnMultiChoiceClickListener multiChoiceListener)
    {
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setChoiceMode(choiceMode);
        listView.setItemChecked(checkedItem, true);
        listView.setDivider(null);
        if (checkedItems != null)
            for (int i = 0; i < checkedItems.length; i++)
                listView.setItemChecked(i, checkedItems[i]);

        listView.setOnItemClickListener((adapterView, view, i, l) ->
        {
            if (singleChoiceListener != null)
                singleChoiceListener.onClick(CustomDialog.this, i, l);

            if (multiChoiceListener != null)
                multiChoiceListener.onClick(CustomDialog.this, i, ((CustomCheckedTextView)view).isChecked(), l);
        });

        // Added through setContentView, so it joins any other content in the holder, and the
        // listView field is what calculatedDialogFrameSize reads.
        setContentView(listView);
        return this;
    }

    /**
     * Returns null for a button that was never set or for any other value.
     */
    public Button getButton(int which)
    {
        switch (which)
        {
            case BUTTON_NEGATIVE:
                return negativeButton;

            case BUTTON_POSITIVE:
                return positiveButton;

            case BUTTON_NEUTRAL:
                return neutralButton;
        }
        return null;
    }

    /**
     * Does nothing before a list has been set.
     */
    public void setItemChecked(int position, boolean value)
    {
        if (listView!=null)
            listView.setItemChecked(position, value);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Only ACTION_UP outside the frame on a cancelable dialog dismisses and consumes the
        // event; every other event returns false.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            Rect rect = new Rect();
            dialogFrame.getHitRect(rect);
            if (!rect.contains((int)motionEvent.getX(), (int)motionEvent.getY()) && isCancelable)
            {
                dismiss();
                return true;
            }
        }
        return false;
    }

    public <T extends View> T findViewById(int id)
    {
        // Searches the dialog's whole view tree, including added content.
        return parentView.findViewById(id);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener)
    {
        // Holds a single listener, replaced on each call.
        dismissListener=onDismissListener;
    }

    public static interface OnClickListener
    {
        public void onClick(CustomDialog dialog, int which);
    }

    public static interface OnSingleChoiceListener
    {
        /**
         * which is the clicked row position and id is the adapter row id.
         */
        public void onClick(CustomDialog dialog, int which, long id);
    }

    public static interface OnMultiChoiceClickListener
    {
        public void onClick(CustomDialog dialog, int which, boolean value, long id);
    }

    public static interface OnDismissListener
    {
        public void onDismiss();
    }

    /**
     * Takes effect when the shrink animation started by dismiss ends; setting it again before then
     * replaces the earlier one.
     */
    public void setDialogResultRunnable(Runnable runnable)
    {
        dialogResultRunnable=runnable;
    }
}
