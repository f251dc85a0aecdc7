// Box client stand-in: a file of the account, with its size and the SHA-1 of its content.
package com.box.androidsdk.content.models;

import java.util.List;

public class BoxFile extends BoxItem {
    private final Long size;
    private final String sha1;

    public BoxFile(String id, String name, BoxFolder parent, List<BoxFolder> pathCollection, Long size, String sha1) {
        super(id, name, parent, pathCollection);
        this.size = size;
        this.sha1 = sha1;
    }

    public Long getSize() {
        return size;
    }

    public String getSha1() {
        return sha1;
    }
}
