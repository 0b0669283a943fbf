/*
 * Shows a sort-order picker where three radio buttons (alp, data, size) choose the field and six
 * arrow image views choose the direction, with one radio and one arrow highlighted at a time. The
 * constructor marks the choice that matches the incoming 1-based sort mode. onClick keeps the
 * radio and the arrow in step through processWithRadioButton. The OK action sends a changed mode
 * back to the adapter.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.view.CustomDialog;

public class SortDialog extends CustomDialog implements View.OnClickListener {

    /**
     * Field choices, where index i is labelled with radioBtns[i] in the constructor.
     */
    private final int[] radioButtonsIds = {R.id.rb_sort_alp, R.id.rb_sort_data, R.id.rb_sort_size};
    /**
     * Index is sort mode minus one: modes 1-3 are alp ascending, data descending and size
     * descending, and 4-6 are the opposite directions, so modes k and k+3 share one radio button.
     */
    private final int[] sortModesBtnIds = {R.id.alp_asc, R.id.data_desc, R.id.size_desc, R.id.alp_desc, R.id.data_asc, R.id.size_asc};

    /**
     * Both hold view ids rather than indexes, so onClick can compare the clicked view's id against
     * them directly.
     */
    private int selectedSortModeBtnId = 0;
    private int selectedRadioButtonID = 0;

    /**
     * Zero-based index of the mode the dialog opened with; OK compares against it to skip a
     * refresh when nothing changed.
     */
    private final int BASE_POSITION;

    public SortDialog(HasAdvertisingActivity context, MyAdapter adapter, int sortMode) {
        super(context);
        // sortMode is expected in 1..6, because BASE_POSITION later indexes sortModesBtnIds; other
        // values also fall to the default branch below and leave the radio id at 0.
        BASE_POSITION = sortMode - 1;

        String[] radioBtns = {context.getCustomString(R.string.blarethap_tso), context.getCustomString(R.string.reastodt_), context.getCustomString(R.string.ztosrise_)};

        //inflate the custom dialog
        setContentView(R.layout.sort_dialog_layout);

        //set the text of the radio buttons with our app strings
        for (int i = 0; i < radioButtonsIds.length; i++) {
            ((RadioButton) contentView.findViewById(radioButtonsIds[i])).setText(radioBtns[i]);
        }

        //and now find the radio button of the requested option
        switch (sortMode) {
            case 1:
            case 4:
                selectedRadioButtonID = radioButtonsIds[0];
                break;
            // Example: mode 5 picks the data radio here, and BASE_POSITION 4 picks data_asc below.
            case 2:
            case 5:
                selectedRadioButtonID = radioButtonsIds[1];
                break;
            case 3:
            case 6:
                selectedRadioButtonID = radioButtonsIds[2];
                break;
            default:
                break;
        }

        //before making any selection change the tint of ImageViews(for up/down arrows)
        for (Integer sortModesBtnId : sortModesBtnIds) {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other uses of the same drawable resource.
            Drawable drawable = ((ImageView) contentView.findViewById(sortModesBtnId)).getDrawable().mutate();
            DrawableCompat.setTint(drawable, RingtoneApplication.getApplicationInstance().getColorScheme().getSecondaryTextColor());
        }

        //check the radio button of the current sort mode
        ((RadioButton) contentView.findViewById(selectedRadioButtonID)).setChecked(true);

        //select the correct imageView(asc or desc)
        selectedSortModeBtnId = sortModesBtnIds[BASE_POSITION];
        // Same highlight that selectImageView applies: accent background plus app-bar text tint on
        // the arrow.
        ImageView selectedImage = (ImageView) contentView.findViewById(selectedSortModeBtnId);
        selectedImage.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
        DrawableCompat.setTint(selectedImage.getDrawable().mutate(), RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());

        //set the onClickListeners for all buttons
        for (Integer radioButtonId : radioButtonsIds) {
            contentView.findViewById(radioButtonId).setOnClickListener(this);
        }

        for (Integer sortModesBtnId : sortModesBtnIds) {
            contentView.findViewById(sortModesBtnId).setOnClickListener(this);
        }

        setTitle(context.getCustomString(R.string.yo_stbr))
                .setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), null)
                .setCancelable(true)
                .setPositiveButton(context.getCustomString(R.string.otunt_bko),

                        (dialog, which) -> {

                            // Starts at the array length as a not-found marker; the selected id
                            // always comes from sortModesBtnIds, so the loop replaces it.
                            int selectedSortType = sortModesBtnIds.length;
                            for (int i = 0; i < sortModesBtnIds.length; i++) {
                                if (selectedSortModeBtnId == sortModesBtnIds[i]) {
                                    selectedSortType = i;
                                    break;
                                }
                            }

                            // Only a changed choice triggers a refresh, with the 1-based mode; for
                            // example, data_asc at index 4 sends 5.
                            if (selectedSortType != BASE_POSITION)
                                adapter.refreshAdapter(null, -10, selectedSortType + 1, "0.44434");

                            dialog.dismiss();
                        });
    }

    @Override
    public void onClick(View v) {
        // Clicking the current radio or the current arrow would change nothing, so it returns
        // before redrawing.
        if (v.getId() == selectedRadioButtonID || v.getId() == selectedSortModeBtnId)
            return;
        // A radio click selects that field with its default arrow (alp ascending, data and size
        // descending); an arrow click keeps that arrow and checks its own field's radio.
        switch (v.getId()) {
            case R.id.rb_sort_alp:
                processWithRadioButton(v.getId(), R.id.alp_asc);
                break;
            case R.id.rb_sort_data:
                processWithRadioButton(v.getId(), R.id.data_desc);
                break;
            case R.id.rb_sort_size:
                processWithRadioButton(v.getId(), R.id.size_desc);
                break;
            case R.id.alp_asc:
            case R.id.alp_desc:
                processWithRadioButton(R.id.rb_sort_alp, v.getId());
                break;
            case R.id.data_asc:
            case R.id.data_desc:
                processWithRadioButton(R.id.rb_sort_data, v.getId());
                break;
            case R.id.size_asc:
            case R.id.size_desc:
                processWithRadioButton(R.id.rb_sort_size, v.getId());
                break;
        }
    }

    private void processWithRadioButton(int radioBtnId, int associatedArrowId) {
        ((RadioButton) contentView.findViewById(selectedRadioButtonID)).setChecked(false);
        selectedRadioButtonID = radioBtnId;
        ((RadioButton) contentView.findViewById(selectedRadioButtonID)).setChecked(true);

        // The old arrow is cleared before the field is overwritten, since only
        // selectedSortModeBtnId records which view to reset.
        unselectImageView(selectedSortModeBtnId);
        selectedSortModeBtnId = associatedArrowId;
        selectImageView(selectedSortModeBtnId);
    }

    private void selectImageView(int newSelectedViewId) {
        ImageView newSelectedView = (ImageView) contentView.findViewById(newSelectedViewId);
        newSelectedView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
        DrawableCompat.setTint(newSelectedView.getDrawable().mutate(), RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
    }

    private void unselectImageView(int oldSelectedViewId) {
        ImageView oldSelectedView = (ImageView) contentView.findViewById(oldSelectedViewId);
        oldSelectedView.setBackgroundColor(ContextCompat.getColor(RingtoneApplication.getApplicationInstance(), android.R.color.transparent));
        // The drawable was already mutated in the constructor, so this tint stays on this view; it
        // returns to the secondary text color used for unselected arrows.
        DrawableCompat.setTint(oldSelectedView.getDrawable(), RingtoneApplication.getApplicationInstance().getColorScheme().getSecondaryTextColor());
    }
}
