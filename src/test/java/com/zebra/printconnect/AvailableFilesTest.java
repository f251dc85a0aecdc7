/*
 * Exercises the available-files screen against three sources: the built-in examples, a local
 * folder and a Box account served from a temp folder named by system properties. Each test writes
 * the storage choice into default shared preferences, then builds, resumes or pull-refreshes the
 * activity and waits until the load has settled before reading the count, header, error texts and
 * items. Setup clears the fragment's static adapter and each storage singleton's cached list and
 * error code so results from one test cannot leak into another, and tearDown removes the stub
 * properties.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.cloud.box.BoxHelper;
import com.zebra.printconnect.cloud.box.BoxStorageData;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;
import com.zebra.printconnect.file.LocalStorageData;
import com.zebra.printconnect.file.zebraexamples.ZebraStorageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AvailableFilesTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The fragment holds its adapter in a static field, so it is reset by reflection;
        // otherwise a list from an earlier test could already be on screen.
        TestPrinter.setStatic(RecursiveFileListFragment.class, "availableItemsArrayListAdapter", null);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each storage singleton keeps its last recursive listing and error code between tests;
        // nulling the list and zeroing the code forces a fresh scan.
        ZebraStorageData.getInstance().setRecursiveFileList(null);
        LocalStorageData.getInstance().setRecursiveFileList(null);
        BoxStorageData.getInstance().setRecursiveFileList(null);
        ZebraStorageData.getInstance().setErrorCode(0);
        LocalStorageData.getInstance().setErrorCode(0);
        BoxStorageData.getInstance().setErrorCode(0);
    }

    @After
    public void tearDown() {
        // Only the Box test sets these; clearing them keeps its temp root and account from
        // reaching later tests in the same JVM.
        System.clearProperty("box.stub.root");
        System.clearProperty("box.stub.email");
    }

    @Test
    public void zebraExamplesAreListedWithHeaderAndCount() {
        // The stored values are the localized titles themselves, so they are read from resources
        // rather than written as literals.
        prefs.edit().putString("storage_type_selection", context.getString(R.string.zebra_storage_selection_title))
                .putString("zebra_storage_location", context.getString(R.string.zebra_storage_path_title)).commit();
        Activity activity = Robolectric.buildActivity(AvailableFilesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.availableFileList);
        // The list fills asynchronously, so the test polls until the adapter holds the four
        // example files.
        TestPrinter.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("(4)", text(activity, R.id.availableFileCount));
        assertEquals(context.getString(R.string.available_files_zebra), text(activity, R.id.fileListHeader));
        // This checks the rendered first row, which needs a laid-out list; the later name() call
        // reads the adapter item instead.
        TextView firstName = TestPrinter.laidOut(list).getChildAt(0).findViewById(R.id.fileName);
        assertEquals("name_badge_variables.zpl", firstName.getText().toString());
        assertEquals("price_tag.zpl", name(list, 1));
    }

    @Test
    public void localFolderEmptyViewMessagesAndPullToRefresh() throws Exception {
        // The controller is kept so later steps can pause and resume the same activity.
        ActivityController<AvailableFilesActivity> controller = Robolectric.buildActivity(AvailableFilesActivity.class).setup();
        Activity activity = controller.get();
        // With no storage_type_selection stored at all, the empty view shows the no-storage-type
        // error.
        assertEquals(context.getString(R.string.error_no_storage_type_selected), text(activity, R.id.fileListErrorTitle));
        // a stored selection that names no storage type, e.g. one kept from another language
        prefs.edit().putString("storage_type_selection", "Speicher").commit();
        // Pausing and resuming makes the screen read preferences again; the unrecognized value
        // must give the same error as no value.
        controller.pause().resume();
        assertEquals(context.getString(R.string.error_no_storage_type_selected), text(activity, R.id.fileListErrorTitle));

        prefs.edit().putString("storage_type_selection", context.getString(R.string.local_storage_selection_title)).commit();
        // Local storage with no local_storage_location gives the no-path error; the pull targets
        // the empty view's refresh layout because no list is shown yet.
        pull(activity, R.id.swipeRefreshEmptyView);
        assertEquals(context.getString(R.string.error_no_path_selected), text(activity, R.id.fileListErrorTitle));

        File folder = Files.createTempDirectory("local").toFile();
        // A path inside the temp folder that was never created gives the invalid-path error.
        prefs.edit().putString("local_storage_location", new File(folder, "missing").getPath()).commit();
        pull(activity, R.id.swipeRefreshEmptyView);
        assertEquals(context.getString(R.string.error_invalid_path), text(activity, R.id.fileListErrorTitle));

        // An existing but empty folder gives the no-files warning together with its help subtitle.
        prefs.edit().putString("local_storage_location", folder.getPath()).commit();
        pull(activity, R.id.swipeRefreshEmptyView);
        assertEquals(context.getString(R.string.warning_no_files_found), text(activity, R.id.fileListErrorTitle));
        assertEquals(context.getString(R.string.warning_no_files_found_help), text(activity, R.id.fileListErrorSubtitle));

        // Three files, one in a subfolder, give a count of 3: files in subfolders are listed, the
        // folder itself is not, and the .doc file is not filtered out.
        new File(folder, "sub").mkdir();
        Files.write(new File(folder, "notes.doc").toPath(), new byte[10]);
        Files.write(new File(folder, "sub/B.txt").toPath(), new byte[2048]);
        Files.write(new File(folder, "a.zpl").toPath(), new byte[3]);
        pull(activity, R.id.swipeRefreshEmptyView);
        ListView list = activity.findViewById(R.id.availableFileList);
        // The order a.zpl, B.txt, notes.doc shows names are compared ignoring case; a plain
        // character sort would put B.txt first, as 'B' is 66 and 'a' is 97.
        assertEquals("(3)", text(activity, R.id.availableFileCount));
        assertEquals(context.getString(R.string.available_files_local), text(activity, R.id.fileListHeader));
        assertEquals("a.zpl", name(list, 0));
        assertEquals("B.txt", name(list, 1));
        assertEquals("notes.doc", name(list, 2));
        FileInformationItem b = (FileInformationItem) list.getAdapter().getItem(1);
        // The display path is the containing folder plus a trailing slash, and the 2048-byte file
        // is shown with one decimal as 2.0 kB.
        assertEquals(new File(folder, "sub").getPath() + "/", b.getDisplayPath());
        assertEquals("2.0 kB", b.getSize());

        // Once files are listed the list's own refresh layout is the one pulled; with a.zpl
        // deleted the count falls from 3 to 2.
        new File(folder, "a.zpl").delete();
        pull(activity, R.id.swipeRefreshFileList);
        assertEquals("(2)", text(activity, R.id.availableFileCount));
    }

    @Test
    public void boxFilesOnlineAndCachedFilesOffline() throws Exception {
        // box.stub.root points Box access at this folder, which holds one file at the top and one
        // under labels.
        File root = Files.createTempDirectory("box").toFile();
        new File(root, "labels").mkdir();
        Files.write(new File(root, "hello.zpl").toPath(), "^XA^FDhello^FS^XZ".getBytes());
        Files.write(new File(root, "labels/ship.zpl").toPath(), "^XA^FDship^FS^XZ".getBytes());
        System.setProperty("box.stub.root", root.getPath());
        System.setProperty("box.stub.email", "bob@example.com");
        // Signing in happens before the activity is built so the listing can query the account.
        BoxHelper.authenticate(context);
        prefs.edit().putString("storage_type_selection", context.getString(R.string.box_storage_selection_title))
                .putString("box_storage_location", "0").commit();

        // Offline with nothing downloaded yet, the screen shows the no-cached-files warning.
        TestPrinter.setNetwork(false);
        ActivityController<AvailableFilesActivity> controller = Robolectric.buildActivity(AvailableFilesActivity.class).setup();
        Activity activity = controller.get();
        assertEquals(context.getString(R.string.warning_no_cached_files_found), text(activity, R.id.fileListErrorTitle));

        // Back online, a pull lists both files; the one under labels has display path /labels/ and
        // is FILE_CLOUD_UNCACHED because it was never downloaded.
        TestPrinter.setNetwork(true);
        pull(activity, R.id.swipeRefreshEmptyView);
        ListView list = activity.findViewById(R.id.availableFileList);
        assertEquals("(2)", text(activity, R.id.availableFileCount));
        assertEquals(context.getString(R.string.available_files_box), text(activity, R.id.fileListHeader));
        FileInformationItem ship = (FileInformationItem) list.getAdapter().getItem(1);
        assertEquals("/labels/", ship.getDisplayPath());
        assertEquals(FileType.FILE_CLOUD_UNCACHED, ship.getType());
        // signed out: printing the file fails each time, with no empty file taken for it
        BoxHelper.logout(context);
        // Run twice so the second attempt must fail exactly as the first did.
        for (int i = 0; i < 2; i++) {
            assertThrows(CloudStorageException.class, () -> FileSetupHelper.getTemplateByteArray(context, "labels/ship.zpl"));
        }
        // Signed in again, the file is downloaded into the cache using the location and hash
        // carried by the listed item.
        BoxHelper.authenticate(context);
        CloudAccountHelper.downloadFileToCache(context, new BoxStorageTemplateHelper(), ship.getStorageLocation(), ship.getCloudStorageHash());

        // Offline again, a pause and resume lists only the downloaded file: count 1, type
        // FILE_CLOUD_UNSYNCED.
        TestPrinter.setNetwork(false);
        controller.pause().resume();
        assertEquals("(1)", text(activity, R.id.availableFileCount));
        FileInformationItem cached = (FileInformationItem) list.getAdapter().getItem(0);
        assertEquals("ship.zpl", cached.getName());
        assertEquals(FileType.FILE_CLOUD_UNSYNCED, cached.getType());
    }

    /** Pulls the layout down as the user does (its refresh listener) and waits until the spinner stops. */
    private static void pull(Activity activity, int id) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(id);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and its onRefresh called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Polls until the layout is no longer refreshing, which the tests take as the load being
        // done.
        TestPrinter.waitFor(() -> !layout.isRefreshing());
    }

    /**
     * Reads the text shown by the TextView with this id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the name from the adapter item rather than a row view, so the list need not be laid
     * out.
     */
    private static String name(ListView list, int position) {
        return ((FileInformationItem) list.getAdapter().getItem(position)).getName();
    }
}
