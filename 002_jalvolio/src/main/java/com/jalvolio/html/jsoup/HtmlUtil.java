package com.jalvolio.html.jsoup;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

/**
 * HTML helpers built on jsoup.
 */
public final class HtmlUtil
{
    private HtmlUtil()
    {
    }

    /**
     * Removes all markup, keeping the text; characters such as &amp; come back as entities.
     * @param html The text to clean, or null.
     * @return The text without tags, or null when html is null.
     */
    public static String cleanUp(String html)
    {
        if (html == null)
        {
            return null;
        }
        return Jsoup.clean(html, "", Safelist.none(), new Document.OutputSettings().prettyPrint(false));
    }
}
