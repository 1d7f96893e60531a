/*
 * Shows a list of game entries in a RecyclerView and lets the user narrow it with a
 * case-insensitive name search. The adapter keeps two lists: the displayed one, which the search
 * filter rewrites in place, and a full snapshot that every search starts from. Each row's holder
 * binds a name and an image, picking a remote URL, a file under the app's files directory or a
 * bundled fallback drawable. Taps and long presses on a row are passed back, with that row's
 * model, to the listener supplied at construction.
 */
package com.custom.gamelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.custom.model.DataModel;
import com.zenvidex.mame4droid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    /**
     * The list the RecyclerView shows. Filter results are cleared into and refilled into this same
     * list object.
     */
    private List<DataModel> datalist;
    /**
     * Snapshot taken by the constructor and by setDatalist. It is the source for every search and
     * for the empty-list check.
     */
    private List<DataModel> datalistFull;
    private final Context context;
    private final LayoutInflater inflater;
    private final int layout;
    private final TextView emptyListTextView;
    private final ItemListener listener;

    public GameAdapter(Context context, List<DataModel> datalist, int layout, TextView emptyListTextView, ItemListener listener) {
        this.context = context;
        this.datalist = datalist;
        // A separate copy is needed because filtering clears datalist; without it, items hidden by
        // one search could never come back.
        this.datalistFull = new ArrayList<>(datalist);
        this.layout = layout;
        this.emptyListTextView = emptyListTextView;
        // This runs after emptyListTextView is assigned, because it reads that view.
        updateEmptyListVisibility();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    private void updateEmptyListVisibility() {
        // This checks the full snapshot, not the filtered list, so a search with no matches leaves
        // the empty-list label hidden.
        emptyListTextView.setVisibility(datalistFull.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.setData(context, datalist.get(position));
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


    /**
     * This is an inner (non-static) class so its click handlers can reach the adapter's listener
     * field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private DataModel dataModel;
        private final TextView textName;
        private final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageView = itemView.findViewById(R.id.image);
            textName = itemView.findViewById(R.id.textName);
        }

        /**
         * Holders are recycled across rows, so the model is reassigned on every bind; clicks then
         * report the row currently shown.
         */
        public void setData(Context context, DataModel dataModel) {
            textName.setText(dataModel.getName());
            loadImage(context, dataModel.getImage());
            this.dataModel = dataModel;
        }

        /**
         * The image string is tried in three ways: a valid URL is loaded directly; otherwise it is
         * taken as a name relative to the files directory (for example "sf2.png" becomes filesDir
         * + "/sf2.png"); if no such file exists, the bundled pad drawable is used.
         */
        private void loadImage(Context context, String image) {
            if (URLUtil.isValidUrl(image)) {
                Glide.with(context)
                        .load(image)
                        .into(imageView);
            } else {

                File file = new File(context.getFilesDir().getAbsolutePath() + "/" + image);
                if (file.exists()) {
                    Glide.with(context)
                            .load(file)
                            .into(imageView);
                } else {
                    Drawable defaultDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.pad, null);
                    Glide.with(context)
                            .load(defaultDrawable)
                            .into(imageView);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps are ignored.
            if (listener != null) listener.onItemClick(dataModel);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) listener.onLongItemClick(dataModel);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * This swaps in the caller's list object and re-snapshots it, but does not notify the
     * RecyclerView; the caller has to do that.
     */
    public void setDatalist(List<DataModel> datalist) {
        this.datalist = datalist;
        this.datalistFull = new ArrayList<>(this.datalist);
        updateEmptyListVisibility();
    }

    public Filter getFilter() {

        // A new Filter is built on each call, so each search gets its own instance reading the
        // current snapshot.
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<DataModel> filteredList = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(datalistFull);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (DataModel item : datalistFull) {
                        if (item.getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread. Because the same list object is refilled, the list
                // passed to the constructor or setDatalist and the one getDatalist returns change
                // too.
                if (results.values != null) {
                    datalist.clear();
                    datalist.addAll((Collection) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Returns the live displayed list. Callers that change it must send the matching notify call
     * themselves.
     */
    public List<DataModel> getDatalist() {
        return this.datalist;
    }

    public interface ItemListener {
        void onItemClick(DataModel item);

        void onLongItemClick(DataModel item);
    }

}
