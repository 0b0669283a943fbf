/*
 * Shows an array of titles as list cards, each with the title's first character on a background
 * color from a fixed palette of five. The adapter keeps a reference to its RecyclerView, captured
 * when view holders are created, so that a clicked card can be mapped back to its position.
 * setList swaps the whole array and rebinds every row.
 */
package com.mp3.music.player.invenio.web.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;

public final class ExtraSearchAdapter extends RecyclerView.Adapter<ExtraSearchAdapter.PropertyViewHolder> implements View.OnClickListener {
    private String[] titles;
    private LayoutInflater inflater;
    private int layout;
    private int[] colors;
    private RecyclerView recyclerView;

    class PropertyViewHolder extends RecyclerView.ViewHolder {
        private TextView symbol;
        private TextView description;

        PropertyViewHolder(final View itemView) {
            super(itemView);

            symbol = itemView.findViewById(R.id.symbol);
            description = itemView.findViewById(R.id.decription);
        }

        void bind(String title) {
            // Empty titles leave the views unchanged, which also keeps substring(0, 1) from
            // running on an empty string.
            if (title.length() > 0) {
                symbol.setText(title.substring(0, 1));
                description.setText(title);
                int pos = getAdapterPosition();
                // Colors cycle every five rows. For example, position 7 gives 7 % 5 = 2, the
                // orange entry, and positions below five use their own index.
                int color_index = pos >= colors.length ? pos % colors.length : pos;
                ((View) symbol.getParent())
                        .setBackgroundColor(inflater.getContext().getResources().getColor(colors[color_index]));
            }
        }
    }

    public ExtraSearchAdapter(int layout, LayoutInflater inflater, String[] extras) {
        this.layout = layout;
        this.inflater = inflater;
        this.titles = extras;
        // The order of this array sets the color cycle that bind walks through.
        colors = new int[] {R.color.colorBrown, R.color.colorGreen, R.color.colorOrange, R.color.coolorDeepPurple, R.color.colorDarkGrey};
    }

    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = inflater.inflate(layout, parent, false);
        // parent is the RecyclerView itself. It is cached so that onClick can turn a card view
        // back into its adapter position.
        recyclerView  = (RecyclerView) parent;
        card.setOnClickListener(this);
        return new PropertyViewHolder(card);
    }

    @Override
    public void onBindViewHolder(PropertyViewHolder holder, int position) {
        holder.bind(titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public void onClick(View v) {
        recyclerView.getChildAdapterPosition(v);
    }

    /**
     * Keeps the given array itself rather than a copy, so later edits to it show up on the next
     * bind. notifyDataSetChanged then rebinds all rows.
     */
    public void setList(String[] list) {
        titles = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the list rather than a particular title.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;
    }
}
