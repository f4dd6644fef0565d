/*
 * RecyclerView adapter that shows one row per service. Each row is inflated from the service
 * layout into a ServiceViewHolder built with the image base, and binding hands it the service at
 * that position.
 */
package cl.torvitro.moteles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.holder.ServiceViewHolder;
import cl.torvitro.moteles.data.model.Service;

import java.util.List;

public class AdapterServices extends RecyclerView.Adapter<ServiceViewHolder> {

  private String imagesApi;
  private List<Service> services;

  public AdapterServices(List<Service> services, String imagesApi) {
    this.services = services;
    this.imagesApi = imagesApi;
  }

  @Override
  public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_service, parent, false);
    return new ServiceViewHolder(view, imagesApi);
  }

  @Override
  public void onBindViewHolder(ServiceViewHolder holder, int position) {
    holder.bindService(services.get(position));
  }

  @Override
  public int getItemCount() {
    // The row count follows the list passed in.
    return services.size();
  }

}
