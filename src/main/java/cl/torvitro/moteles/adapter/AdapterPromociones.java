/*
 * RecyclerView adapter that lists offers, one row per entry of the offers list. Each row is
 * inflated from the promotions layout and wrapped in a PromotionViewHoder that also receives the
 * motels, rooms, cities, listener and image base. Binding hands the offer at the row's position to
 * bindPromotion.
 */
package cl.torvitro.moteles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.holder.PromotionViewHoder;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.RoomType;

import java.util.ArrayList;

public class AdapterPromociones extends RecyclerView.Adapter<PromotionViewHoder> {

  public interface OnClickListener {
    void onClick(Offers offers);
  }

  private ArrayList<Motel> motels;
  private ArrayList<RoomType> rooms;
  private ArrayList<Ciudad> cities;
  private ArrayList<Offers> offers;
  private OnClickListener listener;

  private String imagesApi;

  public AdapterPromociones(ArrayList<Motel> motels, ArrayList<Offers> offers, ArrayList<RoomType> rooms, ArrayList<Ciudad> cities, String imagesApi) {
    this.motels = motels;
    this.offers = offers;
    this.rooms = rooms;
    this.cities = cities;
    this.imagesApi = imagesApi;

  }

  public void setOnClickListener(final OnClickListener listener) {
    this.listener = listener;
  }

  @Override
  public PromotionViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_offer_promociones_v2, parent, false);
    // The listener is passed when a holder is created, so setOnClickListener must be called before
    // the list first lays out; holders built earlier keep the listener they were given.
    return new PromotionViewHoder(view, motels, rooms, cities, listener, imagesApi);
  }

  @Override
  public void onBindViewHolder(PromotionViewHoder holder, int position) {
    holder.bindPromotion(offers.get(position));
  }

  @Override
  public int getItemCount() {
    // The row count follows offers only; the other lists are handed to the holders.
    return offers.size();
  }

}
