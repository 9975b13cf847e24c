/*
 * Binds a list of ServerEntry items into inflated server_item rows and hides the supplied progress
 * bar once a row is shown. The click listener is a static field shared by every adapter instance.
 * It is set through setOnServerSelected and cleared by release. A row click writes to the
 * "app_pref" preferences before the listener is called.
 */
package com.next.free.ui.vpn.servers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.chenzo.network.vpn.free.R;

/**
 * Rows of name and country, the current server marked. A click stores the row's position as
 * "current_server" and tells the listener.
 */
public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ServerViewHolder> {

    public interface OnServerSelected {
        void onServerSelected(ServerEntry server);
    }

    /**
     * Static, so it outlives any one adapter and stays set until release() is called.
     */
    private static OnServerSelected listener;

    private final Context context;
    private final List<ServerEntry> servers;
    /**
     * Compared with ServerEntry.position, not the list index: an entry with position 3 at index 0
     * is marked when this is 3.
     */
    private final int currentServer;
    private final ProgressBar progressBar;

    public ServersAdapter(Context context, List<ServerEntry> servers, int currentServer, ProgressBar progressBar) {
        this.context = context;
        this.servers = servers;
        this.currentServer = currentServer;
        this.progressBar = progressBar;
    }

    public static void setOnServerSelected(OnServerSelected onServerSelected) {
        listener = onServerSelected;
    }

    public static void release() {
        listener = null;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        ServerEntry server = servers.get(position);
        holder.name.setText(server.name);
        holder.country.setText(server.country);
        // Set on every bind because holders are reused; GONE keeps an unmarked row from reserving
        // space for the marker.
        holder.current.setVisibility(server.position == currentServer ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // apply() commits to memory at once and writes to disk in the background, so the
            // listener below already reads the new value.
            context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit()
                    .putInt("current_server", server.position).apply();
            // Before setOnServerSelected or after release(), a click only saves the choice.
            if (listener != null) {
                listener.onServerSelected(server);
            }
        });
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    @Override
    public void onViewAttachedToWindow(ServerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach; hiding an already hidden bar changes nothing.
        progressBar.setVisibility(View.GONE);
    }

    static final class ServerViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView country;
        final TextView current;

        /**
         * Looks the three views up once per inflated row, so binding does no searches.
         */
        ServerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.server_name);
            country = itemView.findViewById(R.id.server_country);
            current = itemView.findViewById(R.id.server_current);
        }
    }
}
