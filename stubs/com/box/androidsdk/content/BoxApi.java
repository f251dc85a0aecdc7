// Box client stand-in: the account's files are the folder named by system property box.stub.root. An item's
// id is its path below that folder read as a number (so the root folder is "0"); a file's SHA-1 is computed
// from its content.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxApi {
    protected final BoxSession session;

    public BoxApi(BoxSession session) {
        this.session = session;
    }

    protected static String id(String path) {
        return new BigInteger(1, path.getBytes(StandardCharsets.UTF_8)).toString();
    }

    protected static String path(String id) throws BoxException {
        try {
            byte[] bytes = new BigInteger(id).toByteArray();
            // toByteArray puts a 0 sign byte in front when the first byte is 0x80 or above, and gives [0] for 0
            int start = bytes[0] == 0 ? 1 : 0;
            return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            throw new BoxException("Not found: " + id, e);
        }
    }

    protected File file(String path) throws BoxException {
        if (session == null || session.getUser() == null) {
            throw new BoxException("Session is not authenticated");
        }
        String root = System.getProperty("box.stub.root");
        if (root == null) {
            throw new BoxException("box.stub.root is not set");
        }
        File file = new File(root, path);
        if (!file.exists()) {
            throw new BoxException("Not found: " + path);
        }
        return file;
    }

    protected BoxItem item(String path) throws BoxException {
        File file = file(path);
        List<BoxFolder> ancestors = new ArrayList<BoxFolder>();
        String name = "All Files";
        if (!path.isEmpty()) {
            ancestors.add(new BoxFolder("0", name, null, null));
            String[] parts = path.split("/");
            for (int i = 0; i < parts.length - 1; i++) {
                ancestors.add(new BoxFolder(id(String.join("/", Arrays.copyOf(parts, i + 1))), parts[i], null, null));
            }
            name = file.getName();
        }
        BoxFolder parent = ancestors.isEmpty() ? null : ancestors.get(ancestors.size() - 1);
        if (file.isDirectory()) {
            return new BoxFolder(id(path), name, parent, ancestors);
        }
        try {
            // The whole file is read to hash it here, while the Box SDK takes the SHA-1 from the
            // file record the service sends.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()));
            return new BoxFile(id(path), name, parent, ancestors, file.length(), String.format("%040x", new BigInteger(1, digest)));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new BoxException("Reading " + path + " failed", e);
        }
    }
}
