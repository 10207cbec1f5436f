package com.jalvolio.rest;

import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for the responses of the REST resources.
 */
public final class ForgotUsernamePasswordUtility
{
    private ForgotUsernamePasswordUtility()
    {
    }

    /**
     * Forbids browsers and proxies to cache the response.
     * @param response The response.
     */
    public static void resetCache(HttpServletResponse response)
    {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
    }
}
