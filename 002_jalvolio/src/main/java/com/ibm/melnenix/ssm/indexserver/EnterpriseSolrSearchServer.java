package com.ibm.melnenix.ssm.indexserver;

import com.jalvolio.exception.RMRuntimeException;
import com.jalvolio.or.Persistent;
import com.jalvolio.util.Settings;

import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

/**
 * The search index of the business objects, kept with Lucene in the folder the settings name.
 * Each object is one document, keyed by its type and id, with its display text.
 */
public final class EnterpriseSolrSearchServer
{
    private static EnterpriseSolrSearchServer s_instance;

    private final IndexWriter _writer;

    private EnterpriseSolrSearchServer(IndexWriter writer)
    {
        _writer = writer;
    }

    /**
     * @return The search index, opened on first use.
     */
    public static synchronized EnterpriseSolrSearchServer getInstance()
    {
        if (s_instance == null)
        {
            try
            {
                s_instance = new EnterpriseSolrSearchServer(new IndexWriter(FSDirectory.open(Paths.get(Settings.get("jalvolio.index.dir"))),
                        new IndexWriterConfig(new StandardAnalyzer())));
            }
            catch (IOException e)
            {
                throw new RMRuntimeException(e);
            }
        }
        return s_instance;
    }

    /**
     * Adds an object to the index, or replaces its document.
     * @param object The object.
     */
    public void addOrUpdateDocument(Persistent object)
    {
        Document document = new Document();
        document.add(new StringField("key", getKey(object), Field.Store.YES));
        String text = object.toDisplay();
        document.add(new TextField("text", (text == null) ? "" : text, Field.Store.YES));
        try
        {
            _writer.updateDocument(new Term("key", getKey(object)), document);
            _writer.commit();
        }
        catch (IOException e)
        {
            throw new RMRuntimeException(e);
        }
    }

    /**
     * Removes an object from the index.
     * @param object The object.
     */
    public void deleteDocument(Persistent object)
    {
        try
        {
            _writer.deleteDocuments(new Term("key", getKey(object)));
            _writer.commit();
        }
        catch (IOException e)
        {
            throw new RMRuntimeException(e);
        }
    }

    private static String getKey(Persistent object)
    {
        return object.getDefinition().getName() + ":" + object.getId();
    }
}
