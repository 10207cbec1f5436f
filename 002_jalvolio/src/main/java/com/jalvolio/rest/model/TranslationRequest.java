package com.jalvolio.rest.model;

import java.util.Map;

/**
 * The JSON body of a translation request: a locale and the texts to translate by key.
 */
public class TranslationRequest
{
    private String _language;

    private Map<String, String> _translationMap;

    /**
     * @return The locale, such as "fr_FR".
     */
    public String getLanguage()
    {
        return _language;
    }

    /**
     * @param language The locale, such as "fr_FR".
     */
    public void setLanguage(String language)
    {
        _language = language;
    }

    /**
     * @return The text keys to translate, by the key under which each translation is returned.
     */
    public Map<String, String> getTranslationMap()
    {
        return _translationMap;
    }

    /**
     * @param translationMap The text keys to translate, by the key under which each translation is returned.
     */
    public void setTranslationMap(Map<String, String> translationMap)
    {
        _translationMap = translationMap;
    }
}
