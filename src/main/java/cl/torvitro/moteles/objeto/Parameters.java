/*
 * Keeps string key-value pairs in a Hashtable: a repeated key overwrites, an unknown key reads
 * back null, and null keys or values throw.
 */
package cl.torvitro.moteles.objeto;

import java.util.Hashtable;

public class Parameters {

    private Hashtable<String,String> param;
    public Parameters (){
        param = new Hashtable<>();
    }

    public void addParameter(String key, String value){
        param.put(key,value);
    }

    public String getParameter(String key){
        return param.get(key);
    }
}
