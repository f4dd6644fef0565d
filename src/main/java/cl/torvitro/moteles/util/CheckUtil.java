package cl.torvitro.moteles.util;

/**
 * A page check that WebViewActivity cancels when it is destroyed. Nothing starts one at present
 * (the activity's field stays null), so cancel() has nothing to stop.
 */
public class CheckUtil {

    public void cancel() {
    }
}
