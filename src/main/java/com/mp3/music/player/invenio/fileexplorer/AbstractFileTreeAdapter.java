/*
 * Base list adapter for file explorer rows, generic over the item type T used by an API-specific
 * file manager. init supplies the items, the file manager and the event handler. The protected
 * helpers are for subclasses building rows: initViewHolder inflates or reuses a row,
 * initExtFieldInViewHolder picks an icon by extension, initDisplayFileSize fills the shared
 * display_size text, and getRTLSupportString joins detail parts in reading order. The handler's
 * multiselect state decides whether each row shows its selection mark, and animateItem flashes a
 * row's background.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.utils.Constants;

import java.util.ArrayList;

public abstract class AbstractFileTreeAdapter<T> extends ArrayAdapter<T> {
    protected final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Size thresholds are read from the shared Constants instance once, when the adapter is built.
     */
    protected final int KB = Constants.getInstance().KB;
    protected final int MG = Constants.getInstance().MG;
    protected final int GB = Constants.getInstance().GB;
    protected AbstractFileManager<T> fileMag;
    protected FileManagerActivity mContext;
    private int layoutId;
    /**
     * Starts at -1, meaning no position has been set through setSelection yet.
     */
    protected int customSelectedItemPosition = -1;
    /**
     * This is the list reference given to init or notifyDataSetChanged, and getItemPosition
     * searches it, while getItem reads ArrayAdapter's own list filled by addAll.
     */
    protected ArrayList<T> dataSource;
    protected AbstractEventHandler<T> mHandler;
    /**
     * Output slot of initDisplayFileSize that holds the text for the last size formatted, so read
     * it right after that call.
     */
    protected String display_size;

    protected AbstractFileTreeAdapter(FileManagerActivity context, int resource) {
        super(context, resource);
        layoutId = resource;
        this.mContext = context;
    }

    public AbstractFileTreeAdapter(FileManagerActivity context) {
        this(context, R.layout.fileexplorer_tablerow);
    }

    /**
     * Must run before any row is built, since initViewHolder reads mHandler and
     * getRTLSupportString reads fileMag. addAll puts the items into ArrayAdapter's own storage,
     * which getItem and getCount use.
     */
    public void init(ArrayList<T> filesAndForlders, AbstractFileManager<T> fileMag, AbstractEventHandler<T> handler) {
        addAll(filesAndForlders);
        this.fileMag = fileMag;
        this.dataSource = filesAndForlders;
        this.mHandler = handler;
    }

    /**
     * Returns -1 when the item is not in dataSource, and matching uses the item's equals.
     */
    public int getItemPosition(T item) {
        return dataSource.indexOf(item);
    }

    /**
     * Replaces the data source and notifies the attached observers
     * that any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged(ArrayList<T> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        customSelectedItemPosition = position;
    }

    public abstract String getFilePermissions(T item);

    /**
     * Reuses convertView when one is given, reading its ViewHolder from the tag set at inflation.
     * Otherwise it inflates layoutId without attaching to parent, because the list attaches the
     * row itself. Returns both the row and its holder so the caller can fill the text views.
     */
    protected Pair<View, ViewHolder> initViewHolder(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.topView = row.findViewById(R.id.top_view);
            holder.bottomView = row.findViewById(R.id.bottom_view);
            holder.icon = row.findViewById(R.id.file_type_iamge);
            holder.mSelect = row.findViewById(R.id.multiselected_icon);
            holder.middleView = row.findViewById(R.id.middle_view);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Visibility is set on every call, in every branch, because a recycled row keeps whatever
        // its previous item left. The mark shows only when multiselect is on and the selected
        // items contain this position's item.
        if (mHandler.isMultiselectIsOn()) {
            if (mHandler.getSelectedItems().contains(getItem(position))) {
                holder.mSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mSelect.setVisibility(View.GONE);
            }
        } else {
            holder.mSelect.setVisibility(View.GONE);
        }
        return Pair.create(row, holder);
    }

    /**
     * Comparison ignores case, so "MP3" and "mp3" get the same icon. Any extension not listed,
     * including an empty one, falls to the last branch's icon. ext must not be null, since
     * equalsIgnoreCase is called on it.
     */
    protected void initExtFieldInViewHolder(ViewHolder holder, String ext) {
        if (ext.equalsIgnoreCase("pdf")) {
            holder.icon.setImageResource(R.drawable.dpf);
        } else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wma") || ext.equalsIgnoreCase("m4a")
                || ext.equalsIgnoreCase("m4p") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("webm")
                || ext.equalsIgnoreCase("flac") || ext.equalsIgnoreCase("aac")) {
            holder.icon.setImageResource(R.drawable.csmui);
        } else if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
                || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("tiff")) {
            holder.icon.setImageResource(R.drawable.eaimg);
        } else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("gzip") || ext.equalsIgnoreCase("gz")) {
            holder.icon.setImageResource(R.drawable.izp);
        } else if (ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("3gp")
                || ext.equalsIgnoreCase("mp4")) {
            holder.icon.setImageResource(R.drawable.ovmsei);
        } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
            holder.icon.setImageResource(R.drawable.word);
        } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
            holder.icon.setImageResource(R.drawable.lcexe);
        } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
            holder.icon.setImageResource(R.drawable.ppt);
        } else if (ext.equalsIgnoreCase("html")) {
            holder.icon.setImageResource(R.drawable.html);
        } else if (ext.equalsIgnoreCase("xml")) {
            holder.icon.setImageResource(R.drawable.mxl);
        } else if (ext.equalsIgnoreCase("conf")) {
            holder.icon.setImageResource(R.drawable.oi23cngf);
        } else if (ext.equalsIgnoreCase("apk")) {
            holder.icon.setImageResource(R.drawable.npcaiop);
        } else if (ext.equalsIgnoreCase("jar")) {
            holder.icon.setImageResource(R.drawable.ajr);
        } else {
            holder.icon.setImageResource(R.drawable._wotyenplkui_fenn);
        }
    }

    protected void fillTopView(TextView tv, String name) {
        tv.setText(name);
    }

    /**
     * Compares against GB, then MG, then KB and writes the size divided by the matching unit, to
     * two decimals, into display_size; small sizes reach the bytes branch. String.format uses the
     * default locale, so the decimal separator follows the device.
     */
    protected void initDisplayFileSize(double size) {
        if (size > GB) {
            display_size = String.format("%.2f Gb ", (double) size / GB);
        } else if (size < GB && size > MG) {
            display_size = String.format("%.2f Mb ", (double) size / MG);
        } else if (size < MG && size > KB) {
            display_size = String.format("%.2f Kb ", (double) size / KB);
        } else {
            display_size = String.format("%.2f bytes ", (double) size);
        }
    }


    /**
     * Joins the given parts with " | ", in reverse order when the
     * file manager reports a right-to-left direction.
     */
    protected String getRTLSupportString(String... args) {
        // Example: parts "rw", "1.2 Mb", "x" give "rw | 1.2 Mb | x", or "x | 1.2 Mb | rw" when
        // RTL. The separator is skipped after the last part appended in either direction, and no
        // parts give an empty string.
        boolean reverseFlag = fileMag.isRTLDirection();
        StringBuilder filePermissions = new StringBuilder();

        if (reverseFlag) {
            for (int i = args.length - 1; i >= 0; i--) {
                filePermissions.append(args[i]);
                if (i != 0)
                    filePermissions.append(" | ");
            }
        } else {
            for (int i = 0; i < args.length; i++) {
                filePermissions.append(args[i]);
                if (i != args.length - 1)
                    filePermissions.append(" | ");
            }
        }
        return filePermissions.toString();
    }

    /**
     * Runs the background from transparent to colorGrey and back over 1000 ms. ArgbEvaluator
     * blends each colour channel separately, so the midpoints are real colour blends. The final
     * value written is transparent, which replaces any background the view had.
     */
    protected void animateItem(final View convertedView, Context context) {
        int colorFrom = ContextCompat.getColor(context, android.R.color.transparent);
        int colorTo = ContextCompat.getColor(context, R.color.colorGrey);
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(colorFrom, colorTo, colorFrom);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                convertedView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(1000);
        colorAnimation.start();
    }

    /**
     * Keeps a row's views so a recycled row needs no findViewById calls; initViewHolder stores it
     * in the row's tag. mSelect has package access only.
     */
    public static class ViewHolder {
        public TextView topView;
        public TextView middleView;
        public TextView bottomView;
        public ImageView icon;
        ImageView mSelect;

        protected ViewHolder() {
        }
    }
}
