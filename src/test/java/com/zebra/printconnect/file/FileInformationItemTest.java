package com.zebra.printconnect.file;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileInformationItemTest {

    @Test
    public void printableFilesComeFirstThenNamesIgnoringCase() {
        Locale original = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            FileInformationItem notes = item("a_notes.doc");
            List<FileInformationItem> items = new ArrayList<>(Arrays.asList(
                    notes, item("zebra.zpl"), item("ink.txt"), item("Info.zpl"), item("Beta.PNG")));
            Collections.sort(items);
            // ink.txt ranks with the printable files ahead of a_notes.doc, and Info.zpl precedes
            // ink.txt since case is ignored and f sorts before k.
            assertEquals(Arrays.asList("Beta.PNG", "Info.zpl", "ink.txt", "zebra.zpl", "a_notes.doc"), names(items));

            // Renaming to .prn makes the item printable, so after a new sort its leading a puts it
            // first.
            notes.setFileName("a_notes.prn");
            Collections.sort(items);
            assertEquals("a_notes.prn", items.get(0).getName());
        } finally {
            Locale.setDefault(original);
        }
    }

    private static FileInformationItem item(String name) {
        return new FileInformationItem(name, "/files/" + name, null, "1 B", FileType.FILE, null, null, false);
    }

    private static List<String> names(List<FileInformationItem> items) {
        List<String> names = new ArrayList<>();
        for (FileInformationItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
