package com.jalvolio.ui.servlet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The context of the request handled by the current thread.
 */
public final class RequestContext
{
    private static final ThreadLocal<RequestContext> s_instance = new ThreadLocal<RequestContext>();

    private final ServletContext _servletContext;

    private final String _name;

    private final HttpServletRequest _request;

    private RequestContext(ServletContext servletContext, String name, HttpServletRequest request)
    {
        _servletContext = servletContext;
        _name = name;
        _request = request;
    }

    /**
     * Sets the context of the current thread, replacing any earlier one.
     * @param servletContext Context of the web application.
     * @param name Name of the component handling the request.
     * @param request The request.
     */
    public static void createInstance(ServletContext servletContext, String name, HttpServletRequest request)
    {
        s_instance.set(new RequestContext(servletContext, name, request));
    }

    /**
     * Removes the context of the current thread.
     */
    public static void clearInstance()
    {
        s_instance.remove();
    }

    /**
     * @return The context of the current thread, or null when there is none.
     */
    public static RequestContext getInstance()
    {
        return s_instance.get();
    }
}
