// Box client stand-in: folder information and folder listings.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.util.Arrays;

public class BoxApiFolder extends BoxApi {
    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequest<BoxFolder> getInfoRequest(final String id) {
        return () -> {
            BoxItem item = item(path(id));
            if (!(item instanceof BoxFolder)) {
                throw new BoxException(id + " is not a folder");
            }
            return (BoxFolder) item;
        };
    }

    public BoxRequest<BoxIteratorItems> getItemsRequest(final String id) {
        return () -> {
            getInfoRequest(id).send();
            String path = path(id);
            File[] children = file(path).listFiles();
            // Sorts the children by path and returns them all in one list, with no paging.
            Arrays.sort(children);
            BoxIteratorItems items = new BoxIteratorItems();
            for (File child : children) {
                items.add(item(path.isEmpty() ? child.getName() : path + "/" + child.getName()));
            }
            return items;
        };
    }
}
