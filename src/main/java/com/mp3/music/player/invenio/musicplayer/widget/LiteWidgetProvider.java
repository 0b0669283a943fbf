/*
 * Small home-screen player widget that keeps PlayerWidget's receive and update handling unchanged.
 * It supplies only its small layout and an explicit intent naming this class, so intents built
 * from it go to this provider rather than the big one.
 */
package com.mp3.music.player.invenio.musicplayer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.R;

public class LiteWidgetProvider extends PlayerWidget {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    protected Intent getIntent(Context context) {
        return new Intent(context, LiteWidgetProvider.class);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.player_widget_small_layout;
    }
}
