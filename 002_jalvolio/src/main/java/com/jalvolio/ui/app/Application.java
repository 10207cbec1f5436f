package com.jalvolio.ui.app;

import com.jalvolio.model.mdm.ApplicationUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application session a user runs on this thread, with the views it has open: a form shows
 * an object, a table shows the objects of a type.
 */
public class Application
{
    private static final ThreadLocal<Application> s_running = new ThreadLocal<Application>();

    private final ApplicationUser _user;

    private final Map<Object, List<Runnable>> _views = new HashMap<Object, List<Runnable>>();

    /**
     * @param user The user of the session.
     */
    public Application(ApplicationUser user)
    {
        _user = user;
    }

    /**
     * @return The session running on this thread, or null.
     */
    public static Application getInstance()
    {
        return s_running.get();
    }

    /**
     * Makes this the session running on this thread.
     */
    public void start()
    {
        s_running.set(this);
    }

    /**
     * Ends the session on this thread.
     */
    public void stop()
    {
        s_running.remove();
    }

    /**
     * @return The user of the session.
     */
    public Object getApplicationUser()
    {
        return _user;
    }

    /**
     * Opens a view.
     * @param shown The object of a form, the type of a table, or an object and the collection of its tab.
     * @param refresher What redraws the view.
     */
    public void open(Object shown, Runnable refresher)
    {
        _views.computeIfAbsent(shown, key -> new ArrayList<Runnable>()).add(refresher);
    }

    /**
     * Redraws the open views that show something.
     * @param shown An object, or a type.
     */
    public void refresh(Object shown)
    {
        for (Runnable refresher : _views.getOrDefault(shown, new ArrayList<Runnable>()))
        {
            refresher.run();
        }
    }
}
