/*
 * Converts an object graph to XML text and back, using a NodeDefinition tree that a subclass
 * builds in init(). Saving writes XML_HEADER, then otherHeader, then the root node's rendering.
 * Loading parses through initLoad()'s node if it returns one, else the root node, evaluates the
 * resulting Tag into the root object and passes both to afterLoad().
 */
package de.evbenia.core.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public abstract class XMLMemento {

    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
    private final String otherHeader;
    private NodeDefinition rootNode;
    /**
     * Tag of the latest load, still readable after loadAndInstantiate returns; a null reader
     * leaves it null.
     */
    protected Tag rootTag;

    public XMLMemento(String otherHeader) {
        this.otherHeader = otherHeader;
    }

    public XMLMemento() {
        this.otherHeader = "";
    }

    protected abstract NodeDefinition init();

    protected NodeDefinition initLoad() {
        return null;
    }

    public void saveState(Object element, OutputStream os) throws IOException {
        // UTF-8 matches the encoding named in XML_HEADER; save closes this writer and with it os.
        Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        save(element, writer);
    }

    public void save(Object element, Writer writer) throws IOException {
        // The writer is closed even when element is null and nothing is written.
        try {
            if (element == null) {
                return;
            }
            writer.write(marshal(element));
        } finally {
            writer.close();
        }
    }

    public String marshal(Object element) {
        return new StringBuilder(XML_HEADER).append(otherHeader).append(getRootNode().toXML(element)).toString();
    }

    public NodeDefinition getRootNode() {
        // init() runs only on first use; later calls reuse the cached tree.
        if (rootNode == null) {
            rootNode = init();
        }
        return rootNode;
    }

    public Object loadAndInstantiate(InputStream is) throws IOException {
        // Any stream other than a ByteArrayInputStream is copied whole into memory, read until -1,
        // so that reset() below can return to the start.
        if (!(is instanceof ByteArrayInputStream)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            is = new ByteArrayInputStream(bos.toByteArray());
        }
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        // The reader may buffer bytes past the first tag, so the stream is reset below instead of
        // being read on.
        String tag = internalReadTag(reader).trim();
        String encoding = "UTF-8";
        if (tag.contains("<?")) {
            int pos = tag.indexOf("encoding=\"");
            if (pos >= 0) {
                // Skips the 10 characters of encoding=" to reach the name.
                pos += 10;
                int pos1 = tag.indexOf("\"", pos);
                encoding = tag.substring(pos, pos1);
            }
        }
        if (!Charset.isSupported(encoding)) {
            encoding = "UTF-8";
        }
        is.reset();
        return loadAndInstantiate(new BufferedReader(new InputStreamReader(is, encoding)));
    }

    /**
     * Synchronized because each call overwrites the shared rootTag.
     */
    public synchronized Object loadAndInstantiate(Reader reader) throws IOException {
        rootTag = load(reader);
        if (rootTag != null) {
            Object root = rootTag.evaluate();
            if (root != null) {
                afterLoad(rootTag, root);
            }
            return root;
        }
        return null;
    }

    public Tag load(Reader reader) throws IOException {
        if (reader == null) {
            return null;
        }
        try {
            NodeDefinition node = initLoad();
            if (node == null) {
                node = getRootNode();
            }
            return node.loadTag(reader);
        } finally {
            reader.close();
        }
    }

    protected abstract void afterLoad(Tag rootTag, Object root);

    // try to ignore 'uninteresting' tags
    public static String readTag(Reader reader) throws IOException {
        // Reads again while the tag contains "<?"; startsWith at offset -1 is false, so the first
        // tag without it, or the empty string at end of input, ends the loop.
        String tag = "";
        int pos = -1;
        do {
            tag = internalReadTag(reader);
            pos = tag.indexOf("<?");
        } while (tag.startsWith("<?", pos));
        return tag;
    }

    private static String internalReadTag(Reader reader) throws IOException {

        // Collects characters up to and including the first '>', text before the tag included; at
        // end of input it returns what was read, possibly empty.
        StringBuilder result = new StringBuilder();
        int c;
        while (true) {
            c = reader.read();
            if (c >= 0) {
                result.append((char) c);
                if (c == '>') {
                    break;
                }
            } else {
                break;
            }
        }
        return result.toString();
    }
}
