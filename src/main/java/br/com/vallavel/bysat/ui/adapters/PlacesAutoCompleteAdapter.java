/*
 * Shows place suggestions in a RecyclerView, one place_autocomplete_row per PlaceAutocomplete,
 * binding only the description. getItem turns a clicked position, for example one from
 * RecyclerItemClickListener, back into the place so that its placeId can be used.
 */
package br.com.vallavel.bysat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.model.PlaceAutocomplete;

import java.util.ArrayList;

/**
 * The place suggestions under the route fields.
 */
public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy. After changing it, the caller must notify the adapter
     * before the rows update.
     */
    private final ArrayList<PlaceAutocomplete> places;

    public PlacesAutoCompleteAdapter(Context context, ArrayList<PlaceAutocomplete> places) {
        this.inflater = LayoutInflater.from(context);
        this.places = places;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, such as
     * RecyclerView.NO_POSITION (-1).
     */
    public PlaceAutocomplete getItem(int position) {
        return places.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.place_autocomplete_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.description.setText(places.get(position).description);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Keeps the looked-up TextView so that binding a row skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView description;

        ViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.place_description);
        }
    }
}
