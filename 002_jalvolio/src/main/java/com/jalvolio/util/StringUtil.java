package com.jalvolio.util;

import com.jalvolio.metadata.Attribute;
import com.jalvolio.or.Persistent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Entities;

/**
 * Helpers for text.
 */
public final class StringUtil
{
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([\\w.]+)\\}");

    private StringUtil()
    {
    }

    /**
     * Fills each ${attribute} placeholder, or ${reference.attribute}, with the object's value:
     * objects as their display text, dates as yyyy-MM-dd, no value as "".
     * @param template Text with placeholders.
     * @param object The object whose values are filled in.
     * @param escapeHtml Whether the values are escaped for HTML.
     * @param keepUnknown Whether a placeholder naming no attribute stays as it is (else it is removed).
     * @return The filled text.
     */
    public static String replaceParameters(String template, Persistent object, boolean escapeHtml, boolean keepUnknown)
    {
        Matcher matcher = PARAMETER.matcher(template);
        StringBuilder result = new StringBuilder();
        while (matcher.find())
        {
            Object value = object;
            for (String name : matcher.group(1).split("\\."))
            {
                if (value == null)
                {
                    break;
                }
                Attribute attribute = (value instanceof Persistent) ? ((Persistent)value).getDefinition().getAttribute(name) : null;
                value = (attribute == null) ? matcher : attribute.getValue(value);
            }
            String text;
            if (value == matcher)
            {
                text = keepUnknown ? matcher.group() : "";
            }
            else
            {
                text = (value == null) ? "" : (value instanceof Persistent) ? ((Persistent)value).toDisplay()
                    : (value instanceof Date) ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value.toString();
                text = escapeHtml ? Entities.escape(text) : text;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
