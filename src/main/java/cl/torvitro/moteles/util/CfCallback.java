/*
 * Reports an outcome: cookies, redirect flag and encoding, or a status with its reply.
 */
package cl.torvitro.moteles.util;

import java.net.HttpCookie;
import java.util.List;

public interface CfCallback {
    void onSuccess(List<HttpCookie> cookies, boolean redirect, String encoding);
    void onFail(int status, String reply);
}
