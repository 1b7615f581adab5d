package de.evbenia.core.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Interface provided by persistent objects that are prepared for
 * file I/O.</p>
 *
 */
public interface IResource {

    /**
     * Returns true if this resource exists.
     *
     * @return True if the resource exists, otherwise false.
     * @throws IOException Thrown when a problem occurred while
     * determining whether the resource exists or not.
     */
    boolean exists() throws IOException;

    /**
     * Returns stream for accessing the data.
     *
     * @return Stream for accessing data of a persistent object.
     * @throws IOException Thrown if data access problem occurred.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns stream for output data to a persistent object.
     *
     * @return The output stream.
     * @throws IOException Thrown if I/O failure occurs.
     */
    OutputStream getOutputStream() throws IOException;

}
