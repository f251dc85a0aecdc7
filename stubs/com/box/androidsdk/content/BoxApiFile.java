// Box client stand-in: file information and downloads.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class BoxApiFile extends BoxApi {
    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequest<BoxFile> getInfoRequest(final String id) {
        return () -> {
            BoxItem item = item(path(id));
            if (!(item instanceof BoxFile)) {
                throw new BoxException(id + " is not a file");
            }
            return (BoxFile) item;
        };
    }

    /** Writes the file's bytes into the stream; send() gives their number. */
    public BoxRequest<Long> getDownloadRequest(final OutputStream outputStream, final String id) {
        // Unlike the Box SDK, where send() gives a BoxDownload, this request's send() gives the
        // copied byte count.
        return () -> {
            getInfoRequest(id).send();
            try {
                return Files.copy(file(path(id)).toPath(), outputStream);
            } catch (IOException e) {
                throw new BoxException("Download of " + id + " failed", e);
            }
        };
    }
}
