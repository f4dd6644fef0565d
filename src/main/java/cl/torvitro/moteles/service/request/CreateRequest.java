/*
 * Builds JSON request strings shaped {"req":{"h":{"atr":{...}},"b":{"cod":...}}}. Every overload
 * takes its header from createAtr, which fixes p, e and a and stores the caller's integer as t.
 * The overloads differ only in the body: an array of codes, no body at all, or an object holding
 * one code.
 */
package cl.torvitro.moteles.service.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequest {

    /**
     * For atrT 5 and codes ["A","B"] this returns
     * {"req":{"h":{"atr":{"p":"CL","e":"SO","t":5,"a":"app"}},"b":{"cod":["A","B"]}}}, with key
     * order left to org.json. An empty list yields "cod":[]; a null list throws
     * NullPointerException in createCod.
     */
    public static String createRequest(int atrT, ArrayList<String> arrCod) throws JSONException {
        JSONObject jsonObjectReq = new JSONObject();
        JSONObject jsonObjectRequest = new JSONObject();
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();

        JSONObject jsonObjectAtr = createAtr(atrT);
        JSONArray jsonArrayCod = createCod(arrCod);

        jsonObjectHeader.put("atr",jsonObjectAtr);
        jsonObjectBody.put("cod",jsonArrayCod);

        jsonObjectRequest.put("h",jsonObjectHeader);
        jsonObjectRequest.put("b",jsonObjectBody);

        jsonObjectReq.put("req",jsonObjectRequest);
        return jsonObjectReq.toString();
    }

    /**
     * The result has no "b" key at all, only the header under "req".
     */
    public static String createRequest(int atrT) throws JSONException {
        JSONObject jsonObjectReq = new JSONObject();
        JSONObject jsonObjectRequest = new JSONObject();
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();

        JSONObject jsonObjectAtr = createAtr(atrT);

        jsonObjectHeader.put("atr",jsonObjectAtr);

        jsonObjectRequest.put("h",jsonObjectHeader);

        jsonObjectReq.put("req",jsonObjectRequest);
        return jsonObjectReq.toString();
    }

    /**
     * The code ends up nested twice, as "b":{"cod":{"cod":"X"}}. A null cod makes org.json's put
     * drop the key, leaving "b":{"cod":{}}.
     */
    public static String createRequest(int atrT, String cod) throws JSONException {
        JSONObject jsonObjectReq = new JSONObject();
        JSONObject jsonObjectRequest = new JSONObject();
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();

        JSONObject jsonObjectAtr = createAtr(atrT);
        JSONObject jsonObjectCod = new JSONObject();

        jsonObjectCod.put("cod",cod);

        jsonObjectHeader.put("atr",jsonObjectAtr);
        jsonObjectBody.put("cod",jsonObjectCod);

        jsonObjectRequest.put("h",jsonObjectHeader);
        jsonObjectRequest.put("b",jsonObjectBody);

        jsonObjectReq.put("req",jsonObjectRequest);
        return jsonObjectReq.toString();
    }

    private static JSONObject createAtr(int atrT) throws JSONException {
        JSONObject jsonObjectAtr = new JSONObject();
        jsonObjectAtr.put("p","CL");
        jsonObjectAtr.put("e","SO");
        jsonObjectAtr.put("t",atrT);
        jsonObjectAtr.put("a", "app");

        return jsonObjectAtr;
    }

    /**
     * Codes keep the list's order, and duplicates are kept.
     */
    private static JSONArray createCod(ArrayList<String> cods){
        JSONArray jsonArrayCod = new JSONArray();

        for(String cod: cods){
            jsonArrayCod.put(cod);
        }

        return jsonArrayCod;
    }
}
