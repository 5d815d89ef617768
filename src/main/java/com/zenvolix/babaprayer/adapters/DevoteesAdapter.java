/*
 * Binds a list of devotee experience records to list rows. Each row shows a record's date, title,
 * name and experience text in four text views that are looked up once per holder.
 */
package com.zenvolix.babaprayer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.models.DevoteesModel;

import java.util.List;

public class DevoteesAdapter extends RecyclerView.Adapter<DevoteesAdapter.DevoteesViewHolder> {
    private Context cx;
    private List<DevoteesModel> devoteesModels;

    /**
     * The context is stored, but rows are inflated from the parent's context instead.
     */
    public DevoteesAdapter(Context context, List<DevoteesModel> models) {
        cx = context;
        devoteesModels = models;
    }

    @NonNull
    @Override
    public DevoteesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row layout parameters from
        // the RecyclerView without adding it as a child, which the RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.devotees_row, parent, false);
        return new DevoteesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DevoteesViewHolder holder, int position) {

        // All four views are set on every bind, so a recycled row never keeps text from an earlier
        // record.
        DevoteesModel model = devoteesModels.get(position);
        holder.devoteesDate.setText(model.getExp_date());
        holder.devoteesExperience.setText(model.getExperience());
        holder.devoteesExperienceTitle.setText(model.getExp_title());
        holder.devoteesName.setText(model.getName());

    }

    @Override
    public int getItemCount() {
        return devoteesModels.size();
    }

    /**
     * Caches the four view lookups so findViewById runs once per row view rather than on each
     * bind.
     */
    class DevoteesViewHolder extends RecyclerView.ViewHolder {
        TextView devoteesDate;
        TextView devoteesExperienceTitle;
        TextView devoteesName;
        TextView devoteesExperience;

        DevoteesViewHolder(View itemView) {
            super(itemView);
            devoteesDate = itemView.findViewById(R.id.tv_devotees_date);
            devoteesExperienceTitle = itemView.findViewById(R.id.tv_devotees_experience_title);
            devoteesName = itemView.findViewById(R.id.tv_devotees_name);
            devoteesExperience = itemView.findViewById(R.id.tv_devotees_experience);
        }
    }

}
