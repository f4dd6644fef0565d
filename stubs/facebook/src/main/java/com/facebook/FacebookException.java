package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (sign-in services are not rebuilt here). The
 * stand-in login never fails with it; callers only read getMessage().
 */
public class FacebookException extends RuntimeException {
}
