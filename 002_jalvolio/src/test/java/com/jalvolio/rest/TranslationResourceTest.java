/*
 * Integration test of the translation REST endpoint. Before all tests it seeds an application
 * account with a French text and two branding values. It then starts Jetty on a free port, serving
 * src/main/webapp. After all tests it stops the server and deletes those rows. One test posts a
 * fixed JSON map and checks the translated map. The other calls the resource directly, then posts
 * again with the account made inactive.
 */
package com.jalvolio.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvolio.model.mdm.branding.Branding;
import com.jalvolio.rest.model.TranslationRequest;
import com.jalvolio.ui.servlet.RequestContext;
import com.jalvolio.util.JDBCUtil;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs TranslationResource through the real web.xml in embedded Jetty, on the test database.
 */
class TranslationResourceTest
{
    private static final String AA_ID = "trt-aa";

    /**
     * Each value is a text key or a piece of text. HELLO has a French text for the account, and
     * TRT_NO_TEXT has none. The PRODUCT_NAME and BROWSER_TITLE values are replaced by the
     * account's branding.
     */
    private static final String BODY = "{\"language\":\"fr_FR\",\"translationMap\":{\"a\":\"HELLO\",\"b\":\"x;y\",\"c\":\"<b>BYE</b>\","
            + "\"d\":\"TRT_NO_TEXT\",\"PRODUCT_NAME\":\"ignored\",\"BROWSER_TITLE\":\"\"}}";

    private static Server s_server;

    private static URI s_uri;

    @BeforeAll
    static void start() throws Exception
    {
        sql("INSERT INTO application_account (aa_id, company_name, record_state) VALUES (?, 'Melnenix', 0)", AA_ID);
        sql("INSERT INTO text_resource (aa_id, locale, text_key, text_value) VALUES (?, 'fr_FR', 'HELLO', 'Bonjour')", AA_ID);
        sql("INSERT INTO branding (aa_id, prop_name, prop_value) VALUES (?, ?, 'Jalvolio')", AA_ID, Branding.PRODUCT_NAME_SSM.getName());
        sql("INSERT INTO branding (aa_id, prop_name, prop_value) VALUES (?, ?, 'Jalvolio - Home')", AA_ID, Branding.BROWSER_TITLE_SSM.getName());
        // Port 0 lets the system pick a free port. The actual port is read back from the first
        // connector below.
        s_server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the web app use the classes the test has already loaded,
        // rather than its own copies.
        webapp.setParentLoaderPriority(true);
        s_server.setHandler(webapp);
        s_server.start();
        s_uri = URI.create("http://localhost:" + ((ServerConnector)s_server.getConnectors()[0]).getLocalPort() + "/rest/translationResource");
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The server stops before the rows it reads are deleted. Rows keyed by the account are
        // deleted before the account row itself.
        s_server.stop();
        sql("DELETE FROM branding WHERE aa_id = ?", AA_ID);
        sql("DELETE FROM text_resource WHERE aa_id = ?", AA_ID);
        sql("DELETE FROM application_account WHERE aa_id = ?", AA_ID);
    }

    @Test
    void translates() throws Exception
    {
        HttpResponse<String> response = post();
        assertEquals(200, response.statusCode());
        assertEquals("no-cache, no-store, must-revalidate", response.headers().firstValue("Cache-Control").orElse(null));
        JsonNode json = new ObjectMapper().readTree(response.body());
        assertEquals(true, json.get("success").asBoolean());
        assertEquals("Text has been translated", json.get("responseMessage").asText());
        // HELLO becomes Bonjour and x;y becomes empty. The bold tags around BYE are stripped, and
        // the key with no text comes back unchanged. Both branding keys take the account's
        // branding values.
        assertEquals(Map.of("a", "Bonjour", "b", "", "c", "BYE", "d", "TRT_NO_TEXT", "PRODUCT_NAME", "Jalvolio", "BROWSER_TITLE", "Jalvolio - Home"),
                new ObjectMapper().convertValue(json.get("translationMap"), Map.class));
    }

    @Test
    void failsWithoutActiveAccount() throws Exception
    {
        // Called on this thread, a successful translation clears the request context.
        TranslationResource resource = new TranslationResource();
        TranslationRequest request = new TranslationRequest();
        request.setLanguage("fr_FR");
        request.setTranslationMap(Map.of("a", "HELLO"));
        // A proxy that answers every call with null serves as the servlet response. This lets
        // translate run outside a container, and anything it sets on the response is dropped.
        HttpServletResponse noResponse = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
        assertEquals("Bonjour", resource.translate(noResponse, request).getTranslationMap().get("a"));
        assertNull(RequestContext.getInstance());

        // record_state 1 makes the account inactive. The finally block sets it back to 0, so
        // translates still passes whichever order the tests run in.
        sql("UPDATE application_account SET record_state = 1 WHERE aa_id = ?", AA_ID);
        try
        {
            // The account lookup throws outside the resource's try: the container answers 500.
            assertEquals(500, post().statusCode());
        }
        finally
        {
            sql("UPDATE application_account SET record_state = 0 WHERE aa_id = ?", AA_ID);
        }
    }

    private static HttpResponse<String> post() throws Exception
    {
        // Posts BODY as JSON to the URI built in start, so start must have run first.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(s_uri).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(BODY)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void sql(String sql, Object... params) throws Exception
    {
        JDBCUtil.executeUpdate(sql, params);
    }
}
