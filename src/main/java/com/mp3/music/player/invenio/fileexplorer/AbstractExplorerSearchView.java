/*
 * Runs an as-you-type search over a list of items on one worker thread fed by a blocking queue,
 * and posts each result back to the UI thread. init builds the adapter through the subclass,
 * starts the worker and queues a scan job that fills the shared list; each edit after that queues
 * a search job tagged with its timestamp, and jobId keeps the newest one so older queued jobs are
 * skipped. Subclasses supply the adapter, the scan, the filter and the adapter update. destroy
 * ends the worker through the isInterrupt flag and a thread interrupt, then releases the adapter.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractExplorerSearchView<T> implements View.OnClickListener, SearchView.OnQueryTextListener, TextWatcher {

    private final String LOG_TAG = getClass().getSimpleName();
    private final View rootView;
    /**
     * Id of the newest search; the worker runs only the job with this id, and the UI callback
     * checks it again before showing results.
     */
    private long jobId;

    protected AbstractEventHandler<T> eventHandler;
    protected FileManagerActivity context;
    /**
     * Read by the worker loop and the UI callback; only destroy sets it.
     */
    protected boolean isInterrupt = false;
    private AbstractExplorerSearchView<T>.JobThread jobThread;
    /**
     * Full item list filled by the scan job; a fresh search filters from it.
     */
    private ArrayList<T> list;
    private LinkedBlockingQueue<Job> queue;
    private RelativeLayout progressHolder;

    public AbstractExplorerSearchView(FileManagerActivity context, ViewGroup rootView) {
        this.context = context;
        // Inflating with a parent attaches the layout to rootView and returns rootView, so later
        // lookups search the whole parent.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.explorer_search_layout, rootView);
        this.rootView.findViewById(R.id.fex_back_button).setOnClickListener(this);

        progressHolder = (RelativeLayout) this.rootView.findViewById(R.id.progress_holder);

        EditText editText = (EditText) this.rootView.findViewById(R.id.search_text);
        editText.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
        editText.addTextChangedListener(this);
    }

    protected void init(AbstractEventHandler<T> eventHandler, AbstractFileManager<T> fileManager) {
        this.eventHandler = eventHandler;
        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // The subclass binds the list view to its adapter before the worker starts.
        iniAdapter(listView, fileManager, this.eventHandler);

        listView.setOnItemClickListener(getItemClickListener());

        list = new ArrayList<>();
        queue = new LinkedBlockingQueue<>();
        jobThread = new JobThread(queue);
        jobThread.setName("Job: " + hashCode());
        jobThread.start();
        try {
            // Queued first, so the list is filled before the worker takes any later search job
            // from the same queue.
            queue.put(new ScanJob());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected abstract void iniAdapter(ListView listView, AbstractFileManager<T> fileManager, AbstractEventHandler<T> eventHandler);

    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fex_back_button) {
            // Hiding the search view is left to the event handler.
            eventHandler.hideSearchView();
        }

    }

    void destroy() {
        isInterrupt = true;
        if (jobThread != null) {
            jobThread.interrupt();
            jobThread = null;
        }
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (list != null)
            list = null;
        releaseAdapter();
        eventHandler = null;
        context = null;
    }

    protected abstract void releaseAdapter();

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // This job leaves jobId unchanged, so the worker runs it only if its timestamp equals
            // the one afterTextChanged last stored.
            queue.put(new SearchJob(System.currentTimeMillis(), newText));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        progressHolder.setVisibility(View.VISIBLE);
        try {
            long time = System.currentTimeMillis();
            // Millisecond timestamps serve as ids; the scan job's id of 1 never equals a current
            // time.
            jobId = time;
            queue.put(new SearchJob(time, s.toString()));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected abstract void prepareToPopulateList(ArrayList<T> list);

    protected abstract void populateList(T file, ArrayList<T> list);

    protected abstract void initFilteredList(String search, ArrayList<T> list, ArrayList<T> outList);

    protected abstract void notifyAdapter(ArrayList<T> newList, String search);

    abstract class Job {
        /**
         * Scan jobs use 1; search jobs use the time they were queued.
         */
        long id;
    }

    class SearchJob extends Job {
        String search;

        public SearchJob(long id, String search) {
            this.search = search;
            this.id = id;
        }
    }

    class ScanJob extends Job {
        public ScanJob() {
            this.id = 1;
        }
    }

    class JobThread extends Thread {
        private final LinkedBlockingQueue<Job> queue;
        /**
         * Last query filtered; a longer query that starts with it filters the previous results
         * rather than the whole list.
         */
        private String temp = "";
        private ArrayList<T> filtered = new ArrayList<>();

        JobThread(LinkedBlockingQueue<Job> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // take blocks until a job arrives; destroy sets the flag before interrupting, so the
            // InterruptedException it causes is caught and the loop then ends.
            while (!isInterrupt) {
                try {
                    final Job job = queue.take();
                    if (job.id == 1) {
                        prepareToPopulateList(list);
                    } else {
                        // A search overtaken by a newer keystroke is dropped here without any
                        // filtering.
                        if (jobId == job.id) {
                            final String query = ((SearchJob) job).search;
                            ArrayList<T> sourceList;
                            // A query of fewer than two characters empties the results and resets
                            // temp, so the next query filters from the full list.
                            if (query.length() >= 2) {
                                // Example: after "ab", the query "abc" starts with it and filters
                                // a copy of the "ab" results, while "xb" does not and goes back to
                                // the full list.
                                if (temp.isEmpty() || !query.startsWith(temp))
                                    sourceList = list;
                                else {
                                    // Copied because filtered is cleared before initFilteredList
                                    // reads the source.
                                    sourceList = new ArrayList<>(filtered);
                                }
                                temp = query;
                                filtered.clear();
                                initFilteredList(query, sourceList, filtered);
                            } else {
                                temp = "";
                                if (filtered.size() > 0)
                                    filtered.clear();
                            }
                            // A copy, as the worker clears and refills filtered on the next search
                            // while the UI shows this one.
                            final ArrayList<T> filteredCopy = new ArrayList<>(filtered);
                            // destroy() clears context and releases the adapter while a job may
                            // still run here, so a closed search ends the worker and drops its answer.
                            final FileManagerActivity activity = context;
                            if (activity == null)
                                break;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, as destroy or a newer
                                    // keystroke may come between posting and running.
                                    if (!isInterrupt && jobId == job.id) {
                                        notifyAdapter(filteredCopy, query);
                                        progressHolder.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    }

                } catch (InterruptedException e) {
                    // The trace is printed and the loop goes on; it ends only once isInterrupt is
                    // set.
                    e.printStackTrace();
                }
            }
        }
    }
}
