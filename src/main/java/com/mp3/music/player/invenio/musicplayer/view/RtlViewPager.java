/*
 * Shows a ViewPager's pages in reverse order when the RTL preference is on. setAdapter wraps the
 * adapter in Mirrored, which maps each internal position p to count - 1 - p. Current-item calls
 * and page listeners convert positions the same way, so callers never see the mirrored ones. Key
 * and accessibility paging pass ViewPager's own positions, so those two paths raise internalCall
 * to skip one conversion. The preference is read only in setAdapter, so a change takes effect at
 * the next setAdapter.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that, when the app is set to right-to-left, lays its pages out in mirrored order, so
 * the first page is on the right. Callers, its listeners and getAdapter keep the adapter's own
 * positions.
 */
public class RtlViewPager extends ViewPager {
    /**
     * Maps each caller listener to its converting wrapper, so removeOnPageChangeListener can find
     * the wrapper that was actually registered.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();
    /** True while ViewPager itself pages by key or accessibility, passing its own positions. */
    private boolean internalCall;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isRtl() {
        ApplicationPrefrences prefs = ApplicationPrefrences.getInstance();
        return prefs.isUseRTLFlag() && prefs.isRTL();
    }

    /**
     * With a mirrored adapter of 5 pages, position 1 becomes 3; the mapping is its own inverse, so
     * it converts both ways. Without a mirrored adapter, or with no adapter, the position is
     * returned as is.
     */
    private int convert(int position) {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof Mirrored ? adapter.getCount() - 1 - position : position;
    }

    /**
     * Reads and clears the flag in one step, so only the first setCurrentItem made during an
     * internal call skips conversion.
     */
    private int target(int item) {
        boolean own = internalCall;
        internalCall = false;
        return own ? item : convert(item);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        internalCall = true;
        try {
            // The finally clears the flag even if the base call throws or never calls
            // setCurrentItem, so a later caller's position is still converted.
            return super.executeKeyEvent(event);
        } finally {
            internalCall = false;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        internalCall = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            internalCall = false;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter != null && isRtl() ? new Mirrored(adapter) : adapter);
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Callers always get their own adapter back, never the mirroring wrapper.
        return adapter instanceof Mirrored ? ((Mirrored) adapter).inner : adapter;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(target(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(target(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener converting = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The internal scroll runs from page p toward p + 1 with offset o, which in
                // adapter order is page convert(p) - 1 at offset 1 - o. For example, with 5 pages,
                // p = 1 and o = 0.25 are reported as page 2 at 0.75, with the pixel offset taken
                // from the view width. At rest (o = 0) the page is only converted.
                if (!(RtlViewPager.super.getAdapter() instanceof Mirrored))
                    listener.onPageScrolled(position, offset, offsetPixels);
                else if (offset > 0)
                    listener.onPageScrolled(convert(position) - 1, 1 - offset, getWidth() - offsetPixels);
                else
                    listener.onPageScrolled(convert(position), 0, 0);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(convert(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, converting);
        super.addOnPageChangeListener(converting);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener converting = listeners.remove(listener);
        // Falls back to the listener itself when it was never wrapped here.
        super.removeOnPageChangeListener(converting != null ? converting : listener);
    }

    /** Shows the adapter's pages from the last to the first. */
    private static class Mirrored extends PagerAdapter {
        /**
         * Kept so getAdapter can unwrap it.
         */
        final PagerAdapter inner;

        Mirrored(PagerAdapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's notifyDataSetChanged, so ViewPager re-reads the count.
            // Mirrored positions depend on that count.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int mirror(int position) {
            return inner.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, mirror(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, mirror(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            inner.setPrimaryItem(container, mirror(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Negative results such as POSITION_NONE and POSITION_UNCHANGED are flags rather than
            // positions, so they pass through unmirrored.
            int position = inner.getItemPosition(object);
            return position < 0 ? position : mirror(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(mirror(position));
        }

        @Override
        public Parcelable saveState() {
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
