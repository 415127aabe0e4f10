/*
 * Adapter that turns each RecyclerView row into one client: onCreateViewHolder inflates
 * item_devicelist and caches its three text views, and onBindViewHolder fills them from position i
 * of the name, ip and mac lists. The lists are kept as given, not copied. The row count follows ip
 * alone.
 */
package hotspot.manager.portable.wifi.connect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row for each connected client: its name, IP address and MAC address, from parallel lists.
 */
public class Adapter_devicelist extends RecyclerView.Adapter<Adapter_devicelist.ViewHolder> {
    Context context;
    /**
     * The three lists are parallel, so index i of each describes the same client; name and mac
     * must be at least as long as ip, or binding throws IndexOutOfBoundsException.
     */
    ArrayList<String> ip, name, mac;

    public Adapter_devicelist(Context context, ArrayList<String> ip, ArrayList<String> name, ArrayList<String> mac, ArrayList<String> reach) {
        this.context = context;
        this.ip = ip;
        this.name = name;
        this.mac = mac;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_devicelist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txt_name.setText(name.get(position));
        holder.txt_ip.setText(ip.get(position));
        holder.txt_mac.setText(mac.get(position));
    }

    @Override
    public int getItemCount() {
        return ip.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_ip, txt_mac;

        ViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per inflated row, so rebinding a recycled row only sets its
            // text.
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_ip = itemView.findViewById(R.id.txt_ip);
            txt_mac = itemView.findViewById(R.id.txt_mac);
        }
    }
}
