package com.custom.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.custom.model.App;
import com.zenvidex.mame4droid.R;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private final List<App> appList;
    private final Context context;
    private final LayoutInflater inflater;
    private final int layout;
    private final ItemListener listener;

    public AppAdapter(Context context, List<App> appList, int layout, ItemListener listener) {
        this.context = context;
        this.appList = appList;
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setData(appList.get(position));
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private App app;
        private final TextView textName;
        private final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.image);
            textName = itemView.findViewById(R.id.textName);
        }

        public void setData(App app) {
            this.app = app;
            textName.setText(app.getName());
            Glide.with(context).load(app.getImage()).into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(app);
        }
    }

    public interface ItemListener {
        void onItemClick(App item);
    }
}
