/*
 * Serves the tabs of a ViewPager as MyFragment pages whose order and kinds come from the tab
 * configuration string in preferences. The constructor turns that string into map, which links
 * each page position to a tab type id. Subclasses build pages in getItem, and live pages are
 * cached in fragments under their tab type id. ViewPager drives instantiateItem, isViewFromObject
 * and destroyItem, and every page change clears multi-check mode. Selection, refresh and lifecycle
 * calls go to each cached page that is not null.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.fragments.MyFragment;
import com.mp3.music.player.invenio.musicplayer.interfaces.HasMulticheckAndListensToDownloadedTracks;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractViewPagerAdapter
        extends PagerAdapter
        implements ViewPager.OnPageChangeListener, HasMulticheckAndListensToDownloadedTracks {
    protected final String LOG_TAG = getClass().getSimpleName();

    protected int TAB_COUNT;
    protected AbstractAudioListActivity context;
    /**
     * Live pages are keyed by tab type id, not by position. A destroyed page is set to null rather
     * than removed, so every loop over this array skips null values.
     */
    protected SparseArray<MyFragment> fragments;
    protected SparseIntArray selections;
    protected HashMap<Integer, Integer> map = new HashMap<>();/**key position nr, value tab type id -> source for multilangual comparision*/


    public AbstractViewPagerAdapter(AbstractAudioListActivity context) {
        this.context = context;
        String config = ApplicationPrefrences.getInstance().getTabConfig();
        Constants.getInstance();
        // A trailing "A" is dropped before counting, so it yields no tab. Example: "0312A" becomes
        // "0312", giving TAB_COUNT 4 and map {0:0, 1:3, 2:1, 3:2}.
        if (config.endsWith("A"))
            config = config.substring(0, config.length() - 1);

        TAB_COUNT = config.length();

        fragments = new SparseArray<>();
        selections = new SparseIntArray();
        map = new HashMap<>();

        for (int i = 0; i < config.length(); i++){
            // each config character is a digit holding the tab type id
            map.put(i, config.charAt(i) - 48);
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Leaving a page clears multi-check on every cached page, so a selection made in one tab
        // does not stay active once another tab is shown.
        cancelMultycheck();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}





    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public abstract CharSequence getPageTitle(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is whatever instantiateItem returned, so this cast holds only while every
        // item object is a MyFragment.
        return view == ((MyFragment) object).getView(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The returned item is also ViewPager's key object for this page. When getItem gives null,
        // no view is added and null is returned.
        MyFragment item = getItem(true, position);
        if (item != null) {
            try {
                container.addView(item.getView(this));
            }catch (IllegalStateException ise) {
                String debugInfo = ise.getMessage() + "; c:"+container + " pr:" + item.getView(this).getParent()+" pos:"+position + " s:"+fragments.size();
                new DebugInfoSender().sendDebugMessage(130, debugInfo);
                if(item.getView(this).getParent() != null) ((ViewGroup)item.getView(this).getParent()).removeView(item.getView(this));
                container.addView(item.getView(this));
            }
        }

        return item;
    }

    protected abstract MyFragment getItem(boolean isFirst, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is first found through its tab type id so its cache slot can be nulled. Only
        // when the position has no mapping, or the slot is already null, is the object passed by
        // ViewPager destroyed instead.
        boolean okStatus = false;
        if(map.get(position)!=null) {
            int val = map.get(position);
            if (fragments.get(val) != null) {
                container.removeView(fragments.get(val).getView(this));
                fragments.get(val).destroyThisFragment();
                fragments.put(val, null);
                okStatus = true;
            }
        }

        if(!okStatus){
            MyFragment fr = ((MyFragment)object);
            container.removeView(fr.getView(this));
            fr.destroyThisFragment();
        }
    }




    @Override
    public abstract void notifyTrackWasDownloaded(int startinPosition, int requestId, Entity entity);

    @Override
    public void selectAll() {
        if(fragments != null){
            for(int i = 0; i < fragments.size(); i++){
                MyFragment activeFragment = fragments.valueAt(i);
                if(activeFragment != null) {
                    MyAdapter adapter = activeFragment.getAdapterCopy();
                    if(adapter != null) adapter.selectAll();
                }
            }
        }
    }



    @Override
    public void cancelMultycheck() {
        if(fragments != null){
            for(int i = 0; i < fragments.size(); i++){
                MyFragment activeFragment = fragments.valueAt(i);
                if(activeFragment != null){
                    MyAdapter adapter = activeFragment.getAdapterCopy();
                    if(adapter != null) adapter.cancelMultycheck();
                }
            }
        }
    }

    @Override
    public boolean inMulticheckedMode() {
        if(fragments != null){
            boolean result = false;
            for(int i = 0; i < fragments.size(); i++){
                MyFragment activeFragment = fragments.valueAt(i);
                if(activeFragment != null){
                    MyAdapter adapter = activeFragment.getAdapterCopy();
                    if(adapter != null) {
                        // Stops at the first page whose adapter reports multi-check mode. With no
                        // cached pages or adapters, the result is false.
                        result = adapter.inMulticheckedMode();
                        if(result) break;
                    }
                }
            }
            return result;
        }
        return false;
    }





    public MyFragment getItemByPosition(int pos){
        return getItem(true, pos);
    }


    /**
     * Finds a position whose tab type equals id and gets that page from getItem, or uses position
     * 0 when no tab has that type. Example: map {0:2, 1:0} with id 0 gives getItem(true, 1).
     */
    public MyFragment getItemById(int id){

        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (entry.getValue() == id) {
                int key = entry.getKey();
                return getItem(true, key);
            }
        }

        return getItem(true, 0);
    }


    /**
     * Only reads the cache by tab type id and never creates a page. Returns null when that page is
     * not live.
     */
    public MyFragment checkItemById(int id){
        return fragments.get(id);
    }

    /**
     * Maps the position to its tab type id first. Returns null when the position has no tab or its
     * page is not live.
     */
    public MyFragment checkItemByPosition(int pos) {
        if (map.get(pos) != null)
            return fragments.get(map.get(pos));
        return null;
    }





    @Override
    public void refreshAdapter(Entity entity, int requestId, String parameter) {
        for(int i = 0; i < fragments.size(); i++){
            if(fragments.valueAt(i) != null) fragments.valueAt(i).refreshAdapter(entity, requestId, parameter);
        }
    }


    public void refreshCertainPosition(int position) {
        MyFragment cFgmnt = checkItemById(position);
        if (cFgmnt != null)
            cFgmnt.completelyRefreshAdapter();
    }


    /**
     * Only the page cached under tab type id 3 receives resume and pause calls.
     */
    public void onResume() {
        if(fragments.get(3) != null) fragments.get(3).onResume();
    }

    public void onPause() {
        if(fragments.get(3)!= null) fragments.get(3).onPause();
    }

    public void onDestroy() {
        for(int i = 0; i < fragments.size(); i++){
            if(fragments.valueAt(i) != null) {
                fragments.valueAt(i).destroyThisFragment();
                fragments.setValueAt(i, null);
            }
        }
    }

    /**
     * True only when position value has a tab and that tab's type id equals rightVal. The null
     * check comes first, so unboxing the Integer cannot fail.
     */
    public boolean compare(int value, int rightVal){
        return map.get(value)!=null && map.get(value) == rightVal;
    }

}
