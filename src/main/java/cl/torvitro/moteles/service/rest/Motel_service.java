/*
 * Fetches the motel catalogue with one request built from key, user_id and user_device, and
 * mirrors the reply into Realm and into an in-memory list. The request callback parses the JSON.
 * When Message is "Ok" it replaces every Motel, MotelCategoria and MotelTag row in a single write
 * transaction and fills the motels list. Observers are then told the outcome with a string event:
 * "motel", "error_token" or "error". runService and runLoopService send the same request but read
 * partly different keys and store tags and categories differently. getMotel exposes whatever list
 * the last run left in the field.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelCategoria;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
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

public class Motel_service extends Observable {

    private final String TAG = "MotelService";
    /**
     * Shared by both run methods and the callbacks. Each run replaces it with a new empty list,
     * and every error path does the same, so readers get either the parsed motels or an empty
     * list, never null once a run has started.
     */
    private ArrayList<Motel> motels;

    public Motel_service() {
    }

    /**
     * setChanged must come first: java.util.Observable ignores notifyObservers unless the changed
     * flag is set, and it clears the flag after notifying. The event string reaches each
     * observer's update as its argument.
     */
    public void notificar(String evento) {
        setChanged();
        notifyObservers(evento);
    }

    /**
     * Success is signalled through observers rather than a return value, so callers must register
     * before calling and then read getMotel when the "motel" event arrives. The realm passed in is
     * used from inside the callback.
     */
    public void runService(Realm realm, String local, String key, String user_id, String user_device) {
        motels = new ArrayList<Motel>();
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("user_id", user_id));
        parameters.add(new BasicNameValuePair("user_device", user_device));
        Log.d(TAG, local + Constantes.getMotels + "?" + parameters.toString());
        try {
            RestClientv2.getWithUrl(
                    "POST", local + Constantes.getMotels, parameters,
                    new RestClientv2.HttpCallback() {
                        @Override
                        public void onSuccess(int status, Headers headers, String body) {
                            Log.d(TAG, body.toString());
                            // The three tables are emptied inside the same transaction as the
                            // inserts, and only when Message is "Ok".
                            try {
                                // One transaction holds the deletes and every insert for the
                                // response. Each branch below commits or cancels before it
                                // notifies, so the transaction is never left open and observers
                                // can read what was written.
                                realm.beginTransaction();
                                JSONObject response = new JSONObject(body);
                                // Only an "Ok" reply empties and refills the tables. Any other
                                // Message leaves the stored rows as they were, and the branch
                                // below picks the event.
                                if (response.getString("Message").equals("Ok")) {
                                    realm.delete(Motel.class);
                                    realm.delete(MotelCategoria.class);
                                    realm.delete(MotelTag.class);


                                    // Running id for MotelTag rows. It is declared outside the
                                    // motel loop, so ids keep counting across all motels in one
                                    // reply: with two motels holding 2 and 3 matching tags, the
                                    // ids are 1–2 and then 3–5.
                                    int i = 1;

                                    JSONArray motelList = response.getJSONArray("Motels");
                                    for (int j = 0; j < motelList.length(); j++) {
                                        JSONObject jsonMotel = motelList.getJSONObject(j);
                                        Motel motel = new Motel();
                                        // These keys are read with getInt, getString, getDouble
                                        // and getBoolean, which throw JSONException when a key is
                                        // missing or has the wrong type. One bad motel therefore
                                        // sends the whole reply to the catch, which cancels every
                                        // write.
                                        motel.setCode(jsonMotel.getInt("Id"));
                                        motel.setRegion(jsonMotel.getInt("RegionId"));
                                        motel.setLocality(jsonMotel.getInt("LocalityId"));
                                        motel.setName(jsonMotel.getString("Name"));
                                        motel.setAddress(jsonMotel.getString("Address"));
                                        motel.setDescription(jsonMotel.getString("Description"));
                                        motel.setPhone(jsonMotel.getString("Phone"));
                                        motel.setBookingPhone(jsonMotel.getString("BookingPhone"));
                                        motel.setLatitud(jsonMotel.getDouble("Lat"));
                                        motel.setLongitud(jsonMotel.getDouble("Lng"));
                                        motel.setFeatured(jsonMotel.getBoolean("IsFeatured"));

                                        // An absent or non-integer ListingPriority does not abort
                                        // the reply. It is stored as -1 instead.
                                        try {
                                            motel.setListingPriority(jsonMotel.getInt("ListingPriority"));
                                        } catch (JSONException e) {
                                            motel.setListingPriority(-1);
                                        }
                                        // An absent or non-integer PerformanceTier is stored as
                                        // 99999 rather than failing the reply.
                                        try {
                                            motel.setPerformanceTier(jsonMotel.getInt("PerformanceTier"));
                                        } catch (JSONException e) {
                                            motel.setPerformanceTier(99999);
                                        }

                                        motel.setComments(jsonMotel.getInt("Comments"));
                                        motel.setValorations(jsonMotel.getInt("Valorations"));
                                        motel.setRating(jsonMotel.getDouble("Rating"));
                                        motel.setBookingType(jsonMotel.getString("BookingType"));
                                        //express booking y scheduled booking
                                        motel.setExpressBookings(jsonMotel.getBoolean("ExpressBookings"));
                                        motel.setScheduledBookings(jsonMotel.getBoolean("ScheduledBookings"));
                                        motel.setBookingAnticipationHours(jsonMotel.getInt("BookingAnticipationHours"));
                                        //timbres; si faltan se usan valores por defecto
                                        try {
                                            // The three stamp fields fall back as a group. If
                                            // AllowsStamps and Stamps parse but StampsDiscount is
                                            // missing, the catch still resets all three to false,
                                            // 0 and 0.0.
                                            motel.setAllowStamps(jsonMotel.getBoolean("AllowsStamps"));
                                            motel.setStamps(jsonMotel.getInt("Stamps"));
                                            motel.setStampsDiscount(jsonMotel.getDouble("StampsDiscount"));
                                        } catch (JSONException e) {
                                            motel.setAllowStamps(false);
                                            motel.setStamps(0);
                                            motel.setStampsDiscount(0.0);
                                        }


                                        //Hora de ultima actualizacion
                                        motel.setUpdated(jsonMotel.getString("Updated"));

                                        //Hora de ultima actualizacion de valoracion
                                        motel.setValorationUpdated(jsonMotel.getString("ValorationUpdated"));

                                        // optBoolean and optString never throw. A missing HasSuite
                                        // gives false, and a missing UrlSuite gives "".
                                        motel.setMotelHasSuite(jsonMotel.optBoolean("HasSuite", false));
                                        motel.setMotelUrlSuite(jsonMotel.optString("UrlSuite", ""));

                                        // The first entry of MotelTags becomes the motel's first
                                        // category, and an empty array gives "". The MotelTags key
                                        // itself is required: if it is absent, getJSONArray throws
                                        // and the whole reply is cancelled.
                                        if (jsonMotel.getJSONArray("MotelTags").length() > 0) {
                                            motel.setFirstCat(jsonMotel.getJSONArray("MotelTags").get(0).toString());
                                        } else {
                                            motel.setFirstCat("");
                                        }
                                        // Collects the names of the matching tags into one
                                        // semicolon-separated string, which is stored on the
                                        // motel.
                                        String arrTags = "";
                                        if (jsonMotel.getJSONArray("MotelTagsRecords").length() > 0) {
                                            JSONArray arrTagsR = jsonMotel.getJSONArray("MotelTagsRecords");
                                            for (int i1 = 0; i1 < arrTagsR.length(); i1++) {
                                                JSONObject jsonMotelTag = arrTagsR.getJSONObject(i1);
                                                // platforms is a comma-separated list. For
                                                // "ios,android" the split gives ["ios","android"],
                                                // and only the second entry matches. Entries are
                                                // compared as they are, with no trimming, so "
                                                // android" does not match.
                                                String[] arrPlataforma = jsonMotelTag.getString("platforms").split(",");
                                                if (arrPlataforma.length > 0) {
                                                    for (int i2 = 0; i2 < arrPlataforma.length; i2++) {
                                                        // Matching is case-sensitive, so only these four
                                                        // spellings pass. If a tag lists both "android" and
                                                        // "Android_principal", it is stored twice and its
                                                        // name appears twice in arrTags.
                                                        if (arrPlataforma[i2].equals("android")
                                                                || arrPlataforma[i2].equals("Android")
                                                                || arrPlataforma[i2].equals("android_principal")
                                                                ||  arrPlataforma[i2].equals("Android_principal") ) {

                                                            Log.e("arrPlataformaX", motel.getName() + ":" + arrPlataforma[i2] + ":");
                                                            MotelCategoria cat = new MotelCategoria();
                                                            // The code is the current row count plus one. The
                                                            // count is taken inside the open transaction after
                                                            // the delete, so it includes rows added earlier in
                                                            // this reply, and codes run 1, 2, 3… across all
                                                            // motels.
                                                            cat.setCode(realm.where(MotelCategoria.class).findAll().size() + 1);
                                                            cat.setCategoria(jsonMotelTag.getString("name"));
                                                            // The first name is taken as is, and later ones are
                                                            // prefixed with ";". Tags "Spa" then "Jacuzzi" give
                                                            // "Spa;Jacuzzi".
                                                            arrTags = (arrTags.equals("")) ? arrTags + jsonMotelTag.getString("name") : arrTags + ";" + jsonMotelTag.getString("name");
                                                            realm.copyToRealmOrUpdate(cat);
                                                            MotelTag tags = new MotelTag();
                                                            Log.e("INSERTANDO", ":  " + jsonMotelTag.getString("platforms"));
                                                            // Each tag row gets the shared counter and is linked
                                                            // to the motel by its code, not by an object
                                                            // reference.
                                                            tags.setId(i);
                                                            tags.setMotel(motel.getCode());
                                                            tags.setTag(jsonMotelTag.getString("name"));
                                                            tags.setPlatform(arrPlataforma[i2]);
                                                            realm.copyToRealmOrUpdate(tags);
                                                            i++;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            arrTags = "";
                                        }
                                        // Set before the copy, because copyToRealmOrUpdate stores
                                        // the motel's field values as they are at that moment.
                                        motel.setMotelTags(arrTags);
                                        motels.add(motel);
                                        realm.copyToRealmOrUpdate(motel);
                                    }
                                    // The commit runs before notificar, so observers reading Realm
                                    // on the event see the new rows.
                                    realm.commitTransaction();
                                    notificar("motel");


                                } else {
                                    //verifica el Result
                                    if (response.getInt("Result") == -1) {
                                        // Nothing was written in this branch, so the commit leaves
                                        // the stored rows unchanged. A missing Result key throws
                                        // here and goes to the catch instead.
                                        realm.commitTransaction();
                                        notificar("error_token");
                                    } else {
                                        realm.commitTransaction();
                                        notificar("error");
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", e.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                // Observers told "error" see an empty list, and rows copied
                                // before the exception are discarded just below.
                                motels = new ArrayList<Motel>();
                                realm.cancelTransaction();
                                notificar("error");
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable error) {
                            // The transport failed, so no transaction was opened and Realm is
                            // untouched. Only the list is emptied before "error" is sent.
                            Log.d(TAG, response.toString());
                            motels = new ArrayList<Motel>();
                            notificar("error");
                        }
                    });
        } catch (IOException e) {
            // Reached when getWithUrl itself throws. No callback runs and Realm is untouched.
            motels = new ArrayList<Motel>();
            notificar("error");
        }
    }

    /**
     * Same request and event flow as runService, but it reads Locality, Featured, MotelHasSuite
     * and MotelUrlSuite instead of the keys used there, and it also requires Services, Visibility
     * and Images. It has no stamp fields. Categories come from every MotelTags entry, and tags are
     * kept only when platforms equals one exact string.
     */
    public void runLoopService(Realm realm, String local, String key, String user_id, String user_device) {
        motels = new ArrayList<Motel>();
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("user_id", user_id));
        parameters.add(new BasicNameValuePair("user_device", user_device));
        Log.d(TAG, local + Constantes.getMotels + "?" + parameters.toString());
        try {
            RestClientv2.getWithUrl(
                    "POST", local + Constantes.getMotels, parameters,
                    new RestClientv2.HttpCallback() {
                        @Override
                        public void onSuccess(int status, Headers headers, String body) {
                            Log.d(TAG, body.toString());
                            // As in runService, the tables are emptied inside the same
                            // transaction as the inserts, and only when Message is "Ok".
                            try {
                                // The transaction opens before the body is parsed, so a body that
                                // is not valid JSON throws inside it and is cancelled by the
                                // catch.
                                realm.beginTransaction();
                                JSONObject response = new JSONObject(body);
                                if (response.getString("Message").equals("Ok")) {
                                    realm.delete(Motel.class);
                                    realm.delete(MotelCategoria.class);
                                    realm.delete(MotelTag.class);
                                    JSONArray motelList = response.getJSONArray("Motels");
                                    for (int j = 0; j < motelList.length(); j++) {
                                        JSONObject jsonMotel = motelList.getJSONObject(j);
                                        Motel motel = new Motel();
                                        motel.setCode(jsonMotel.getInt("Id"));
                                        motel.setRegion(jsonMotel.getInt("RegionId"));
                                        motel.setLocality(jsonMotel.getInt("Locality"));
                                        motel.setName(jsonMotel.getString("Name"));
                                        motel.setAddress(jsonMotel.getString("Address"));
                                        motel.setDescription(jsonMotel.getString("Description"));
                                        motel.setPhone(jsonMotel.getString("Phone"));
                                        motel.setBookingPhone(jsonMotel.getString("BookingPhone"));
                                        motel.setLatitud(jsonMotel.getDouble("Lat"));
                                        motel.setLongitud(jsonMotel.getDouble("Lng"));
                                        // Services, Visibility and Images are required integers
                                        // here. If any of them is missing, the reply is rejected.
                                        motel.setServices(jsonMotel.getInt("Services"));
                                        motel.setVisibility(jsonMotel.getInt("Visibility"));
                                        motel.setFeatured(jsonMotel.getBoolean("Featured"));

                                        try {
                                            motel.setListingPriority(jsonMotel.getInt("ListingPriority"));
                                        } catch (JSONException e) {
                                            motel.setListingPriority(-1);
                                        }
                                        try {
                                            motel.setPerformanceTier(jsonMotel.getInt("PerformanceTier"));
                                        } catch (JSONException e) {
                                            // Same fallback as runService: a missing or
                                            // non-integer tier becomes 99999.
                                            motel.setPerformanceTier(99999);
                                        }

                                        //express booking y scheduled booking
                                        motel.setExpressBookings(jsonMotel.getBoolean("ExpressBookings"));
                                        motel.setScheduledBookings(jsonMotel.getBoolean("ScheduledBookings"));
                                        motel.setImages(jsonMotel.getInt("Images"));
                                        motel.setComments(jsonMotel.getInt("Comments"));
                                        motel.setValorations(jsonMotel.getInt("Valorations"));
                                        motel.setRating(jsonMotel.getDouble("Rating"));
                                        motel.setBookingType(jsonMotel.getString("BookingType"));
                                        //Hora de ultima actualizacion
                                        motel.setUpdated(jsonMotel.getString("Updated"));
                                        //Hora de ultima actualizacion de valoracion
                                        motel.setValorationUpdated(jsonMotel.getString("ValorationUpdated"));

                                        // Defaults match runService, but the keys read here are
                                        // MotelHasSuite and MotelUrlSuite.
                                        motel.setMotelHasSuite(jsonMotel.optBoolean("MotelHasSuite", false));
                                        motel.setMotelUrlSuite(jsonMotel.optString("MotelUrlSuite", ""));

                                        // A required key. A missing value aborts the whole reply.
                                        motel.setBookingAnticipationHours(jsonMotel.getInt("BookingAnticipationHours"));

                                        if (jsonMotel.getJSONArray("MotelTags").length() > 0) {
                                            motel.setFirstCat(jsonMotel.getJSONArray("MotelTags").get(0).toString());
                                        } else {
                                            motel.setFirstCat("");
                                        }

                                        // The motel is stored before its categories and tags. An
                                        // exception in the tag loops discards it when the catch
                                        // cancels.
                                        motels.add(motel);
                                        realm.copyToRealmOrUpdate(motel);

                                        // One MotelCategoria is written for each MotelTags entry,
                                        // linked by motel code and holding the entry's text. For
                                        // ["Spa","Jacuzzi"], two rows are written for this motel.
                                        if (jsonMotel.getJSONArray("MotelTags").length() > 0) {
                                            for (int i = 0; i < jsonMotel.getJSONArray("MotelTags").length(); i++) {
                                                MotelCategoria cat = new MotelCategoria();
                                                cat.setMotel(motel.getCode());
                                                cat.setCategoria(jsonMotel.getJSONArray("MotelTags").get(i).toString());
                                                realm.copyToRealmOrUpdate(cat);
                                            }
                                        }
                                        if (jsonMotel.getJSONArray("MotelTagsRecords").length() > 0) {
                                            JSONArray arrTagsr = jsonMotel.getJSONArray("MotelTagsRecords");
                                            for (int i = 0; i < arrTagsr.length(); i++) {
                                                JSONObject jsonMotelTag = arrTagsr.getJSONObject(i);
                                                // A MotelTag is built for every record but is
                                                // written only when the platform test passes.
                                                MotelTag tags = new MotelTag();
                                                // This compares the whole platforms string, with no
                                                // split. "Android" and "android_principal" match,
                                                // but "android" or "ios,Android" do not.
                                                if (jsonMotelTag.getString("platforms").equals("Android") || jsonMotelTag.getString("platforms").equals("android_principal")) {
                                                    tags.setMotel(motel.getCode());
                                                    tags.setTag(jsonMotelTag.getString("name"));
                                                    tags.setPlatform(jsonMotelTag.getString("platforms"));
                                                    realm.copyToRealmOrUpdate(tags);

                                                }
                                            }
                                        }
                                    }

                                    // Commits the deletes and all inserts together, before
                                    // observers are told "motel".
                                    realm.commitTransaction();
                                    notificar("motel");
                                } else {
                                    //verifica el Result
                                    if (response.getInt("Result") == -1) {
                                        // Commits an empty transaction, so the stored motels
                                        // remain for observers that handle "error_token".
                                        realm.commitTransaction();
                                        notificar("error_token");
                                    } else {
                                        realm.commitTransaction();
                                        notificar("error");
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", e.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                // Same as in runService: the in-memory list is emptied and the
                                // cancel discards every row written for this reply.
                                motels = new ArrayList<Motel>();
                                realm.cancelTransaction();
                                notificar("error");
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable error) {
                            // No transaction was opened on this path, so nothing needs cancelling.
                            Log.d(TAG, response.toString());
                            motels = new ArrayList<Motel>();
                            notificar("error");
                        }
                    });
        } catch (IOException e) {
            motels = new ArrayList<Motel>();
            notificar("error");
        }
    }

    /**
     * Returns the field itself, not a copy. A later run or error path replaces the field with a
     * new list but does not clear a list a caller already holds.
     */
    public ArrayList<Motel> getMotel() {
        return motels;
    }
}
