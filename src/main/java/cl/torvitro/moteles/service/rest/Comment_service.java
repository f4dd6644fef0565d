/*
 * Works with two backend scripts about motel comments and reports each outcome as an Observable
 * tag. runService fetches the comments of one motel and stores them for getComments(). addComment
 * submits a rating, title and review for a booking and stores the server's message for
 * getMensaje(). Both send key, user id and device and get their callbacks on the main looper
 * through RestClientv2. They share the error_token and error tags, so an observer that runs both
 * calls cannot tell from the tag alone which one failed.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Comment;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a motel's comments ("comment") and adds the comment of a booking ("success_comment").
 * Failures notify "error_token" when Result is -1 and "error" otherwise.
 */
public class Comment_service extends Observable {

    /**
     * Replaced only after a Result of 1 with a fully parsed array; failures keep whatever the last
     * successful list held.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Written only by addComment: the server's Message on any parsed reply, or a fixed Spanish
     * text on a parse or transport failure.
     */
    private String mensaje;

    public Comment_service() {
    }

    /**
     * setChanged() comes first, since Observable only notifies when the changed flag is set.
     */
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    /**
     * motel is final so the callback can set it on each Comment; no motel field is read from the
     * reply.
     */
    public void runService(String api, final int motel, String key, String user_id, String user_device) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", user_device));
        values.add(new BasicNameValuePair("motel", String.valueOf(motel)));

        try {
            RestClientv2.getWithUrl("POST", api + Constantes.getComments, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int result = jsonObject.getInt("Result");
                        if (result == 1) {
                            // Parsed into a local list first, so a JSONException midway leaves
                            // comments as it was.
                            ArrayList<Comment> list = new ArrayList<>();
                            JSONArray jArray = jsonObject.getJSONArray("Comments");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jcomment = jArray.getJSONObject(i);
                                Comment comment = new Comment();
                                comment.setCode(jcomment.getInt("Id"));
                                comment.setMotel(motel);
                                // Truncated like the comments of get_bookings: 4.7 becomes 4.
                                comment.setRating(Double.valueOf(jcomment.getDouble("Rating")).intValue());
                                comment.setTitle(jcomment.getString("Title"));
                                comment.setReview(jcomment.getString("Review"));
                                comment.setAdded(jcomment.getString("Added"));
                                list.add(comment);
                            }
                            comments = list;
                            notificar("comment");
                        } else if (result == -1) {
                            notificar("error_token");
                        } else {
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Comment Service", "JSONException");
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    Log.d("Comment Service", "onFailure");
                    notificar("error");
                }
            });
        } catch (IOException e) {
            // Nothing is logged or posted here: the error is notified at once on the calling
            // thread.
            notificar("error");
        }
    }

    /**
     * rating is sent as a whole number of stars (Comment keeps an int), e.g. 4.0 as "4".
     */
    public void addComment(String api, String key, String user_id, String email, String version, String user_device,
                           int motel, int booking, float rating, String title, String review) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", user_device));
        values.add(new BasicNameValuePair("email", email));
        values.add(new BasicNameValuePair("version", version));
        values.add(new BasicNameValuePair("motel", String.valueOf(motel)));
        values.add(new BasicNameValuePair("booking", String.valueOf(booking)));
        // Math.round of a float returns an int, so 3.5 is sent as "4" and 3.4 as "3", never with a
        // decimal point.
        values.add(new BasicNameValuePair("rating", String.valueOf(Math.round(rating))));
        values.add(new BasicNameValuePair("title", title));
        values.add(new BasicNameValuePair("review", review));

        try {
            RestClientv2.getWithUrl("POST", api + Constantes.addComment, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int result = jsonObject.getInt("Result");
                        // Read before the Result check with "" as the default, so success, server
                        // errors and error_token all carry the server's text, or an empty one.
                        mensaje = jsonObject.optString("Message", "");
                        if (result == 1) {
                            notificar("success_comment");
                        } else if (result == -1) {
                            notificar("error_token");
                        } else {
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // A reply that is not JSON, or that lacks an integer Result, gets this
                        // fixed text instead of the server's.
                        mensaje = "¡Ups! Ocurrió un error";
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    mensaje = "¡Ups! Ocurrió un error";
                    notificar("error");
                }
            });
        } catch (IOException e) {
            // Set before notifying so observers reading getMensaje() in their update see this
            // text; this path runs synchronously on the caller's thread.
            mensaje = "¡Ups! Ocurrió un error";
            notificar("error");
        }
    }

    /**
     * The comments of the last successful list; empty before the first one.
     */
    public ArrayList<Comment> getComments() {
        // The service never edits this list in place; callers see new contents only after the next
        // successful runService replaces it.
        return comments;
    }

    /**
     * The server's Message of the last add.
     */
    public String getMensaje() {
        return mensaje;
    }
}
