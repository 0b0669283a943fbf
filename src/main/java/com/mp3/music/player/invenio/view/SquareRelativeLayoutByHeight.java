/*
 * Keeps a RelativeLayout square by passing the height measure spec in place of the width spec as
 * well, so the width constraint is ignored and RelativeLayout sizes both sides from the height
 * limit.
 */
package com.mp3.music.player.invenio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutByHeight extends RelativeLayout
{
    public SquareRelativeLayoutByHeight(Context context)
    {
        super(context);
    }

    public SquareRelativeLayoutByHeight(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareRelativeLayoutByHeight(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
