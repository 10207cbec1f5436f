package com.jalvolio.rest.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON body of a translation response.
 */
public class TranslationResponse
{
    private boolean _success = true;

    private String _responseMessage;

    private String _errorMessage;

    private Map<String, String> _translationMap = new LinkedHashMap<String, String>();

    /**
     * @return Whether every text was translated.
     */
    public boolean isSuccess()
    {
        return _success;
    }

    /**
     * @param success Whether every text was translated.
     */
    public void setSuccess(boolean success)
    {
        _success = success;
    }

    /**
     * @return The message of a successful translation.
     */
    public String getResponseMessage()
    {
        return _responseMessage;
    }

    /**
     * @param responseMessage The message of a successful translation.
     */
    public void setResponseMessage(String responseMessage)
    {
        _responseMessage = responseMessage;
    }

    /**
     * @return The message of a failed translation.
     */
    public String getErrorMessage()
    {
        return _errorMessage;
    }

    /**
     * @param errorMessage The message of a failed translation.
     */
    public void setErrorMessage(String errorMessage)
    {
        _errorMessage = errorMessage;
    }

    /**
     * @return The translations, in request order, by the keys of the request.
     */
    public Map<String, String> getTranslationMap()
    {
        return _translationMap;
    }

    /**
     * @param translationMap The translations by the keys of the request.
     */
    public void setTranslationMap(Map<String, String> translationMap)
    {
        _translationMap = translationMap;
    }
}
