/*
 * Wraps RecyclerView's attachViewToParent so that a failing attach is reported under debug code
 * 254. When the child still has a parent, it is removed from that parent and the attach is retried
 * once. The report packs the index, the tag, whether a parent exists and the exception. Its f
 * field ends in 1 for a successful retry and 0 otherwise.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

public class DebugRecyclerView extends RecyclerView {

    public DebugRecyclerView(Context context) {
        super(context);
    }

    public DebugRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams layoutParams) {
        try{
            super.attachViewToParent(child, index, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
            String debugInfo = "i: "+index+",t: "+child.getTag()+",p: "+(child.getParent() != null)+",e: "+e.getMessage()+"_"+e.getClass().getSimpleName()+",f:";
            try {
                if(child.getParent() == null){
                    debugInfo += "0";
                    new DebugInfoSender().sendDebugMessage(254, debugInfo);
                    // This throw is caught by the inner catch below, so a child with no parent
                    // sends two reports before the original exception is rethrown.
                    throw e;
                }else{
                    // detach from the stale parent and retry
                    ((ViewGroup) child.getParent()).removeView(child);
                    super.attachViewToParent(child, index, layoutParams);
                    debugInfo += "1";
                    new DebugInfoSender().sendDebugMessage(254, debugInfo);
                }
            }catch (Exception ex){
                String failInfo = debugInfo + "0,e1:"+ex.getMessage()+"__"+ex.getClass().getSimpleName();
                new DebugInfoSender().sendDebugMessage(254, failInfo);
                // Any failure in the retry path rethrows the first exception, not the later one.
                throw e;
            }
        }
    }
}
