/*
 * Supplies pages for a pager from a fixed-size array of CustomView slots, building a page only
 * when the pager first asks for its position and dropping it when the pager destroys it. The array
 * is the shared state: instantiateItem fills a slot through getItem, destroyItem empties it, and
 * selectAll, refreshAdapter and onDestroy act on whichever slots are live at the time. Titles come
 * from the hosting activity's strings for the first four positions.
 */
package com.mp3.music.player.invenio.backup.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;

public class ViewPagerAdapter extends PagerAdapter {

    final protected String LOG_TAG = getClass().getSimpleName();
    protected BackUpContentActivity context;
    /**
     * Slots are indexed by page position; a null slot means the page was never built or has been
     * destroyed.
     */
    protected CustomView[] fragments;


    public ViewPagerAdapter(BackUpContentActivity context, int size) {
        this.context = context;
        fragments = new CustomView[size];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pager keys are the CustomView objects themselves, so a key is matched to a view through
        // its getView.
        return view == ((CustomView) object).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CustomView item = getItem(position);
        // getItem returns null for a position at or past the array length, so then nothing is
        // added and the pager gets null as its key.
        if (item != null)
            container.addView(item.getView());
        return item;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // For an out-of-range position no slot holds the page, so the pager's own key object is
        // removed and destroyed directly.
        if (position >= fragments.length || position < 0) {
            CustomView item = (CustomView) object;
            container.removeView(item.getView());
            item.destroy();
        } else if (fragments[position] != null) {
            container.removeView(fragments[position].getView());
            fragments[position].destroy();
            // Emptying the slot lets getItem build a new page if the pager returns to this
            // position.
            fragments[position] = null;
        }

    }

    public void selectAll(boolean select) {
        if (fragments != null) {
            for (CustomView view : fragments) {
                if (view != null)
                    view.selectAll(select);
            }
        }
    }

    public CustomView getItem(int position) {
        return getItem(true, position);
    }

    public CustomView checkItem(int position) {
        if (position >= 0 && position < fragments.length)
            return fragments[position];
        return null;
    }

    public void refreshAdapter(Item item) {
        for (int a = 0; a < fragments.length; a++) {
            if (fragments[a] != null) {
                fragments[a].refreshAdapter(item);
            }
        }
    }

    public void onDestroy() {
        for (int a = 0; a < fragments.length; a++) {
            if (fragments[a] != null) {
                fragments[a].destroy();
                fragments[a] = null;
            }
        }
    }

    protected CustomView getItem(boolean create, int position) {
        // With create false an empty slot yields null instead of a new page.
        if (position >= fragments.length)
            return null;
        if (create && fragments[position] == null)
            fragments[position] = new CustomView(context, position);
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past 3 get a null title even when the array holds more pages.
        switch (position) {
            case 0:
                return context.getCustomString(R.string.bl_u_tsabietamlt);
            case 1:
                return context.getCustomString(R.string.litdes_rfbt_leoat);
            case 2:
                return context.getCustomString(R.string.litiss_tabt_terat);
            case 3:
                return context.getCustomString(R.string.bl_c_tstaietakrt);
            default:
                return null;
        }
    }


}
