/*
 * Downloads room prices from the backend into Realm and an in-memory list, then reports the
 * outcome to observers as a status string. runService is a full refresh: it deletes every stored
 * Precio and writes each parsed row in one transaction. Every error path in its callback cancels
 * that transaction, so the stored table is either fully replaced or left as it was.
 * runServicePrecio sends a motel and room type and merges the returned rows into the stored ones
 * without deleting anything. Both post to url plus Constantes.getPrecios and fill the list that
 * getPrecios returns, but runServicePrecio reports failures as "error_price" rather than "error".
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Precios_service extends Observable {

	/**
	 * Empty after any error notice: each run starts it empty, and failure paths reset it again.
	 */
	private ArrayList<Precio> precios;

	public Precios_service() {
	}

	public void notificar(String message) {
		this.setChanged();
		this.notifyObservers(message);
	}

	/**
	 * Sends with_options=1 and no motel or room filter. Whatever the Ok reply lists replaces the
	 * whole stored price table.
	 */
	public void runService(final Realm realm, String url, String accesstoken,String userid, String userdevice) {

		precios = new ArrayList<Precio>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("key", accesstoken));
		params.add(new BasicNameValuePair("user_id", userid));
		params.add(new BasicNameValuePair("user_device", userdevice));
		params.add(new BasicNameValuePair("with_options", "1"));

		Log.e("PARAMS", url + Constantes.getPrecios+params.toString());

		try {
			RestClientv2.getWithUrl("POST", url + Constantes.getPrecios, params, new RestClientv2.HttpCallback() {
				@Override
				public void onSuccess(int statusCode, Headers headers, String responseString) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(responseString);
						// The transaction opens before Message is checked, and the delete runs
						// inside it. Every non-"Ok" branch cancels, so an error reply keeps the
						// stored prices.
						realm.beginTransaction();

						realm.delete(Precio.class);

						if(jObject.getString("Message").equals("Ok")){
							JSONArray jArray = jObject.getJSONArray("Prices");
							Precio p;

							JSONObject oneObject;

							// Pulling items from the array
							for (int i = 0; i < jArray.length(); i++) {
								oneObject = jArray.getJSONObject(i);

								// Id, MotelId, RoomTypeId, Hours, Price, StampsDiscount, CheckOut,
								// Discount, Tariff, Priority, Title and Subtitle are required. Any
								// missing one throws, and the catch cancels the transaction, which
								// keeps the old table. Tariff fills the real price, and the motel
								// and room type names are left empty.
								p = new Precio();
								p.setCode(oneObject.getInt("Id"));
								p.setMotel(oneObject.getInt("MotelId"));
								p.setMotelName("");
								p.setRoomType(oneObject.getInt("RoomTypeId"));
								p.setRoomTypeName("");
								p.setHours(oneObject.getInt("Hours"));
								p.setPrice(oneObject.getInt("Price"));
								p.setStampsDiscount(oneObject.getInt("StampsDiscount"));
								p.setCheckOut(oneObject.getString("CheckOut"));
								p.setDiscount(oneObject.getInt("Discount"));
								p.setRealPrice(oneObject.getInt("Tariff"));
								// BookingWait is optional. optInt gives 0 when the key is absent
								// or not numeric.
								p.setBookingWait(oneObject.optInt("BookingWait",0));

								// Any missing payment key empties all three payment fields, even
								// those read before it.
								try {
									p.setPaymentMode(oneObject.getString("PaymentMode"));
									p.setPaymentMethod(oneObject.getString("PaymentMethod"));
									p.setPaymentFlow(oneObject.getString("PaymentFlow"));
								} catch (Exception ex) {
									p.setPaymentMode("");
									p.setPaymentMethod("");
									p.setPaymentFlow("");
								}

								p.setPriority(oneObject.getInt("Priority"));
								p.setTitle(oneObject.getString("Title"));
								p.setSubtitle(oneObject.getString("Subtitle"));

								try {
									p.setOfferDescription(oneObject.getString("OfferDescription"));
								} catch (Exception ex) {
									p.setOfferDescription("");
								}

								precios.add(p);

								// The copy Realm returns is not kept, so precios holds the objects
								// built here.
								realm.copyToRealmOrUpdate(p);

							}
							realm.commitTransaction();

							notificar("precios");
						}
						else{
							// Both branches cancel, so the delete made above is undone.
							if (jObject.getInt("Result") == -1) {
								realm.cancelTransaction();
								notificar("error_token");
							} else {
								realm.cancelTransaction();
								precios = new ArrayList<Precio>();
								notificar("error");
							}
						}

					} catch (JSONException e) {
						// Cancelling restores the rows removed by the delete. If parsing the body
						// failed before the transaction began, none is open and this is skipped.
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						precios = new ArrayList<Precio>();
						notificar("error");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Response response, Throwable arg3) {
					precios = new ArrayList<Precio>();
					notificar("error");
				}

			});
		} catch ( IOException e) {
			precios = new ArrayList<Precio>();
			notificar("error");
		}
	}

	/**
	 * Unlike runService, the transaction opens only after an Ok Message, and nothing is deleted
	 * first. The returned rows are merged into the stored prices, and all other stored rows stay.
	 * Title and Subtitle are not read here.
	 */
	public void runServicePrecio(final Realm realm, String url, String accesstoken,String userid, String userdevice, int roomtype, int motelId) {

		precios = new ArrayList<Precio>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("key", accesstoken));
		params.add(new BasicNameValuePair("user_id", userid));
		params.add(new BasicNameValuePair("user_device", userdevice));
		params.add(new BasicNameValuePair("motel", ""+motelId));
		params.add(new BasicNameValuePair("room_type", ""+roomtype));

		params.add(new BasicNameValuePair("with_options", "1"));
		Log.e("PARAMS", params.toString());
		try {
			RestClientv2.getWithUrl("POST", url + Constantes.getPrecios, params, new RestClientv2.HttpCallback() {
				@Override
				public void onSuccess(int statusCode, Headers headers, String responseString) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(responseString);

						if(jObject.getString("Message").equals("Ok")) {
							realm.beginTransaction();
							JSONArray jArray = jObject.getJSONArray("Prices");
							Precio p;

							JSONObject oneObject;

							// Pulling items from the array
							for (int i = 0; i < jArray.length(); i++) {
								oneObject = jArray.getJSONObject(i);

								p = new Precio();
								p.setCode(oneObject.getInt("Id"));
								p.setMotel(oneObject.getInt("MotelId"));
								p.setMotelName("");
								p.setRoomType(oneObject.getInt("RoomTypeId"));
								p.setRoomTypeName("");
								p.setHours(oneObject.getInt("Hours"));
								p.setPrice(oneObject.getInt("Price"));
								p.setStampsDiscount(oneObject.getInt("StampsDiscount"));
								p.setCheckOut(oneObject.getString("CheckOut"));
								p.setDiscount(oneObject.getInt("Discount"));
								p.setRealPrice(oneObject.getInt("Tariff"));
								p.setBookingWait(oneObject.optInt("BookingWait",0));

								// OfferDescription is read before the payment fields here. Each
								// group still falls back to empty strings on its own.
								try {
									p.setOfferDescription(oneObject.getString("OfferDescription"));
								} catch (Exception ex) {
									p.setOfferDescription("");
								}
								try {
									p.setPaymentMode(oneObject.getString("PaymentMode"));
									p.setPaymentMethod(oneObject.getString("PaymentMethod"));
									p.setPaymentFlow(oneObject.getString("PaymentFlow"));
								} catch (Exception ex) {
									p.setPaymentMode("");
									p.setPaymentMethod("");
									p.setPaymentFlow("");
								}
								p.setPriority(oneObject.getInt("Priority"));
								precios.add(p);

								realm.copyToRealmOrUpdate(p);

							}
							realm.commitTransaction();

							notificar("precios");
						}
						else{
							// No transaction is open in this branch. "error_token" leaves precios
							// as it was emptied at the start, and any other reply sends
							// "error_price".
							if (jObject.getInt("Result") == -1) {
								notificar("error_token");
							} else {
								precios = new ArrayList<Precio>();
								notificar("error_price");
							}
						}

					} catch (JSONException e) {
						// A parse failure inside the loop comes after beginTransaction. Cancelling
						// drops every row written so far in this run.
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						FirebaseCrashlytics.getInstance().recordException(e);
						precios = new ArrayList<Precio>();
						notificar("error_price");
					}
				}

				// Every failure path of this method uses "error_price", so observers get a
				// different string than for runService failures.
				@Override
				public void onFailure(Response response, Throwable arg3) {
					precios = new ArrayList<Precio>();
					notificar("error_price");
				}

			});
		} catch ( IOException e) {
			precios = new ArrayList<Precio>();
			notificar("error_price");
		}
	}

	public ArrayList<Precio> getPrecios() {
		return this.precios;
	}
}
