/*
 * Binds Device records from a database query to rows inflated from device_list_item. The query and
 * lifecycle owner go to BaseRecyclerAdapter, which supplies each model to populateViewHolder. The
 * adapter creates one ResCache and one DeviceActionListener from the activity and shares them with
 * every holder it makes.
 */
package co.fenlafen.android.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.ResCache;

import com.google.firebase.database.Query;

public class DevicesRecyclerViewAdapter extends BaseRecyclerAdapter<Device, DeviceHolder> {

    private final ResCache resCache;
    private final DeviceActionListener deviceActionListener;

    public DevicesRecyclerViewAdapter(Query query, LifecycleOwner owner,
                                      BaseActivity activity) {
        super(Device.class, DeviceHolder.class, query, owner);
        resCache = new ResCache(activity);
        // Created once and handed to every row in setDevice, so all rows report actions through
        // the same listener.
        deviceActionListener = new DeviceActionListener(activity);

    }


    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_list_item, parent, false);
        return new DeviceHolder(resCache, view);
    }

    @Override
    protected void populateViewHolder(DeviceHolder viewHolder, Device model, int position) {
        viewHolder.setDevice(model, deviceActionListener);
    }
}
