// Box client stand-in: a file or folder of the account.
package com.box.androidsdk.content.models;

import java.util.List;

public abstract class BoxItem {
    private final String id;
    private final String name;
    private final BoxFolder parent;
    private final List<BoxFolder> pathCollection;

    protected BoxItem(String id, String name, BoxFolder parent, List<BoxFolder> pathCollection) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.pathCollection = pathCollection;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The folder holding this item, null for the root folder. */
    public BoxFolder getParent() {
        return parent;
    }

    /** The folders from the root down to the parent (empty for the root folder). */
    public List<BoxFolder> getPathCollection() {
        return pathCollection;
    }
}
