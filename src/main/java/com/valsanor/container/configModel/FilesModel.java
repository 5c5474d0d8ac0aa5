package com.valsanor.container.configModel;

import java.io.Serializable;

/**
 * A file copied from source to destination; its id is the filename, so a later values file
 * replaces an entry of the same filename.
 */
public class FilesModel implements Serializable, HasId {

    private String filename;

    /**
     * Source and destination may hold ${name} placeholders, and the merged configuration written
     * out keeps them unresolved.
     */
    private String source;

    private String destination;

    public String getFilename() {
        return filename;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public String getId() {
        return getFilename();
    }
}
