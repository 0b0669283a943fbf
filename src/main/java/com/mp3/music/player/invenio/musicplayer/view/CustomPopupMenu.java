/*
 * PopupMenu that adds a show variant which does nothing when the given activity is null or
 * finishing. The constructors only forward to PopupMenu.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu that checks if the activity is still running before showing.
 */
public class CustomPopupMenu extends PopupMenu {
    public CustomPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public CustomPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public CustomPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
        super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }

    /**
     * The guard applies only through this overload; the inherited no-argument show() is still
     * available and shows without the check. When the activity is finishing, nothing is shown and
     * nothing is reported.
     */
    public void show(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }
}
