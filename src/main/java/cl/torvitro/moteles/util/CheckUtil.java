package cl.torvitro.moteles.util;

/**
 * A page check that WebViewActivity cancels when it is destroyed. Nothing starts one at present
 * (the activity's field stays null), so the only operation is cancel(), which marks it cancelled.
 */
public class CheckUtil {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
