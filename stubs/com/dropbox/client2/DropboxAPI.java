// Dropbox client stand-in: the account's files are the folder named by system property dropbox.stub.root,
// its e-mail is dropbox.stub.email; a file's rev is computed from its content. The delta feed gives the
// folder's tree and then, as deleted entries, the paths it gave before that are gone; it comes in pages of
// dropbox.stub.deltaPageSize entries (all in one page when unset).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DropboxAPI<SESS_T extends Session> {
    /** The paths the delta feed has given, by account folder. */
    private static final Map<String, Set<String>> GIVEN = new HashMap<String, Set<String>>();
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        // Ignores hash and rev and always gives the current entry. The Dropbox client answers an
        // unchanged hash with a not-modified error, and a rev with that revision's metadata.
        return entry(path, list ? fileLimit : 0);
    }

    /** The feed from the start; the cursor is the number of entries given on the earlier pages. */
    public DeltaPage<Entry> delta(String cursor) throws DropboxException {
        List<DeltaEntry<Entry>> feed = new ArrayList<DeltaEntry<Entry>>();
        addTree(entry("/", Integer.MAX_VALUE), feed);
        synchronized (GIVEN) {
            Set<String> given = GIVEN.computeIfAbsent(System.getProperty("dropbox.stub.root"), root -> new TreeSet<String>());
            for (String path : given) {
                if (!new File(System.getProperty("dropbox.stub.root"), path).exists()) {
                    // A deleted entry carries no path here. The Dropbox client's delta entries
                    // also name the lower-cased path, so its callers can tell which path went
                    // away.
                    feed.add(new DeltaEntry<Entry>(null));
                }
            }
            for (DeltaEntry<Entry> entry : feed) {
                if (entry.metadata != null) {
                    given.add(entry.metadata.path);
                }
            }
        }
        int start = cursor == null ? 0 : Integer.parseInt(cursor);
        int end = start + Math.min(feed.size() - start, Integer.getInteger("dropbox.stub.deltaPageSize", Integer.MAX_VALUE));
        // This page has no reset flag, unlike the Dropbox client's delta page.
        DeltaPage<Entry> page = new DeltaPage<Entry>();
        page.entries.addAll(feed.subList(start, end));
        page.cursor = Integer.toString(end);
        page.hasMore = end < feed.size();
        return page;
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        // The rev argument is not used; the Dropbox client downloads that revision when one is
        // given.
        Entry entry = entry(path, 0);
        if (entry.isDir) {
            throw new DropboxException(path + " is a folder");
        }
        try {
            Files.copy(file(path).toPath(), os);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        if (listener != null) {
            // Reports progress once, with the full size, after the copy has finished. The Dropbox
            // client reports as the bytes arrive.
            listener.onProgress(entry.bytes, entry.bytes);
        }
        return new DropboxFileInfo(entry);
    }

    public Account accountInfo() throws DropboxException {
        file("/"); // fails as the other calls do while unlinked
        Account account = new Account();
        account.email = System.getProperty("dropbox.stub.email");
        return account;
    }

    private void addTree(Entry folder, List<DeltaEntry<Entry>> entries) throws DropboxException {
        for (Entry child : folder.contents) {
            entries.add(new DeltaEntry<Entry>(child));
            if (child.isDir) {
                addTree(entry(child.path, Integer.MAX_VALUE), entries);
            }
        }
    }

    private File file(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("Session is not linked");
        }
        String root = System.getProperty("dropbox.stub.root");
        if (root == null) {
            throw new DropboxException("dropbox.stub.root is not set");
        }
        File file = new File(root, path);
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        return file;
    }

    /** The entry at path, with up to childLimit children listed. */
    private Entry entry(String path, int childLimit) throws DropboxException {
        File file = file(path);
        Entry entry = new Entry();
        entry.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        entry.isDir = file.isDirectory();
        if (entry.isDir) {
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (int i = 0; i < children.length && i < childLimit; i++) {
                entry.contents.add(entry((entry.path.equals("/") ? "" : entry.path) + "/" + children[i].getName(), 0));
            }
        } else {
            entry.bytes = file.length();
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()));
                entry.rev = String.format("%040x", new BigInteger(1, digest)).substring(0, 12);
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new DropboxException(e);
            }
        }
        return entry;
    }

    public static class Entry {
        public String path;
        public String rev;
        public long bytes;
        public boolean isDir;
        public boolean isDeleted;
        public List<Entry> contents = new ArrayList<Entry>();

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** "" for the root, else the parent folder ending in "/". */
        public String parentPath() {
            return path.equals("/") ? "" : path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public static class DeltaPage<MD> {
        public List<DeltaEntry<MD>> entries = new ArrayList<DeltaEntry<MD>>();
        public String cursor;
        public boolean hasMore;
    }

    /** metadata is null for a deleted path. */
    public static class DeltaEntry<MD> {
        public MD metadata;

        public DeltaEntry(MD metadata) {
            this.metadata = metadata;
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }

    public static class Account {
        public String email;
    }
}
