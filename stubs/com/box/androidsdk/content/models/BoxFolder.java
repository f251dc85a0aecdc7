// Box client stand-in: a folder of the account.
package com.box.androidsdk.content.models;

import java.util.List;

public class BoxFolder extends BoxItem {
    public BoxFolder(String id, String name, BoxFolder parent, List<BoxFolder> pathCollection) {
        super(id, name, parent, pathCollection);
    }
}
