/*
 * Serves a JSON POST endpoint that takes a language and a map of keys to texts and returns the
 * same keys mapped to translated text. The account for text and branding lookups comes from a
 * fixed company-name query, not from the caller. PRODUCT_NAME and BROWSER_TITLE are answered from
 * branding. Every other value is blanked if it contains a listed substring, then translated
 * through a Message and the locale's TextManager, and keys and results pass through
 * HtmlUtil.cleanUp.
 */
package com.jalvolio.rest;

import com.jalvolio.app.branding.BrandingUtility;
import com.jalvolio.html.jsoup.HtmlUtil;
import com.jalvolio.i18n.Language;
import com.jalvolio.i18n.Message;
import com.jalvolio.i18n.TextManager;
import com.jalvolio.jdbc.ResultSet;
import com.jalvolio.model.ApplicationAccount;
import com.jalvolio.model.mdm.branding.Branding;
import com.jalvolio.rest.model.TranslationRequest;
import com.jalvolio.rest.model.TranslationResponse;
import com.jalvolio.ui.servlet.RequestContext;
import com.jalvolio.util.JDBCUtil;

import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.log4j.Logger;

@Path ("/translationResource")
public class TranslationResource
{

    private static final Logger s_log = Logger.getLogger(TranslationResource.class.getName());

    // Matched as case-insensitive substrings, so 'exec' also matches, and a value such as 'Save
    // (draft)' is blanked because it contains ')'.
    final String[] blackListed = { ")", ";", "EXEC", "--" };

    @Context
    ServletContext servletContext;

    @Context
    HttpServletRequest servletRequest;

    @POST
    @Consumes ("application/json")
    @Produces ("application/json")
    public TranslationResponse translate(@Context HttpServletResponse servletResponse, TranslationRequest request)
    {
        ForgotUsernamePasswordUtility.resetCache(servletResponse);

        // Runs before the try, so a failed account lookup propagates out of translate instead of
        // producing the failure response.
        ApplicationAccount applicationAccount = constructApplicationAccount();
        String aa_id = applicationAccount.getId();
        // The request context is created after the account lookup, before any text or branding
        // lookup, and cleared in the finally block.
        RequestContext.createInstance(this.servletContext, this.getClass().getSimpleName(), servletRequest);
        TranslationResponse response = new TranslationResponse();
        try
        {
            Locale locale = Language.getLocaleFromString(request.getLanguage());
            TextManager textManager = TextManager.getInstance(locale, applicationAccount);

            Map<String, String> responseMap = response.getTranslationMap();
            for (Map.Entry<String, String> text : request.getTranslationMap().entrySet())
            {
                String key = text.getKey();
                String translation = null;
                // These two keys ignore the request value and read the account's branding
                // property.
                if ("PRODUCT_NAME".equals(key))
                {
                    translation = BrandingUtility.getProperty(aa_id, Branding.PRODUCT_NAME_SSM.getName());
                }
                else if ("BROWSER_TITLE".equals(key))
                {
                    translation = BrandingUtility.getProperty(aa_id, Branding.BROWSER_TITLE_SSM.getName());
                }
                else
                {

                    boolean isBlackListed = false;
                    String value = text.getValue();
                    // Because "".equals(null) is false, a null value passes the first test and
                    // stops at the second; null and empty values skip the scan.
                    if (!"".equals(value) && value != null)
                    {
                        for (String listValue : blackListed)
                        {
                            if (value.toLowerCase().contains(listValue.toLowerCase()))
                            {
                                isBlackListed = true;
                            }
                        }
                    }
                    // A blanked value still goes to getTranslation, so its key stays in the
                    // response.
                    if (isBlackListed)
                    {
                        value = "";
                    }
                    translation = getTranslation(value, textManager);
                }

                // Cleaning up Html from KEY/VALUE
                String keyCleanedUp = HtmlUtil.cleanUp(key);
                String translationCleanedUp = HtmlUtil.cleanUp(translation);
                // If two keys clean up to the same string, the later one in iteration order
                // replaces the earlier.
                responseMap.put(keyCleanedUp, translationCleanedUp);
            }
            response.setResponseMessage("Text has been translated");
            return response;
        }
        catch (Exception exception)
        {
            // Logs with the requested language and returns the same response object flagged as
            // failed rather than throwing.
            s_log.error("An exception occured while trying to translate for locale " + request.getLanguage(), exception);
            response.setSuccess(false);
            response.setErrorMessage("Failed to translate");
            return response;
        }
        finally
        {
            RequestContext.clearInstance();
        }
    }

    // Receives the request value, not its key, despite the parameter name.
    private String getTranslation(String key, TextManager textManager)
    {
        return new Message(key).getTranslatedText(textManager);
    }

    private ApplicationAccount constructApplicationAccount()
    {
        ResultSet rs = JDBCUtil.executeQuery("SELECT aa_id FROM application_account WHERE company_name = ? AND record_state = 0", new Object[] { "Melnenix" });
        // Exactly one row with record_state 0 is required; zero or several matches throw a
        // RuntimeException.
        if (rs.getRowCount() == 1)
        {
            ApplicationAccount aa = ApplicationAccount.DEFINITION.newInstance();
            aa.setId(rs.getRow(0).getString(0));

            return aa;
        }
        else
        {
            throw new RuntimeException("company_name [" + "Melnenix" + "] not found");
        }
    }

}
