/*
 * Checks the file helpers inside a fresh temporary folder. Copying a stream succeeds only into a
 * path that does not exist yet, and deleting removes the file behind a file Uri. The Robolectric
 * runner lets android.net.Uri work in a JVM test.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static com.drasara.safetyplan.safetyplan.helpers.FileUtilKt.copyToNewFile;
import static com.drasara.safetyplan.safetyplan.helpers.FileUtilKt.deleteFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    /**
     * TemporaryFolder makes a new directory for each test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyMakesANewFileOnly() throws Exception {
        File image = new File(folder.getRoot(), "item_image_1");
        assertTrue(copyToNewFile(new ByteArrayInputStream("picture".getBytes()), image.getPath()));
        assertEquals("picture", new String(Files.readAllBytes(image.toPath())));

        // Copying onto an existing path returns false and leaves the old bytes in place.
        assertFalse(copyToNewFile(new ByteArrayInputStream("other".getBytes()), image.getPath()));
        assertEquals("picture", new String(Files.readAllBytes(image.toPath())));

        File empty = new File(folder.getRoot(), "item_image_2");
        // An empty stream reports false, yet the target file is still created.
        assertFalse(copyToNewFile(new ByteArrayInputStream(new byte[0]), empty.getPath()));
        assertTrue(empty.exists());
    }

    @Test
    public void deleteRemovesTheFileOfAFileUri() throws Exception {
        File image = folder.newFile("item_image_3");
        assertTrue(deleteFile(Uri.fromFile(image)));
        assertFalse(image.exists());
        // A second delete of the same file, or a null Uri, returns false.
        assertFalse(deleteFile(Uri.fromFile(image)));
        assertFalse(deleteFile(null));
    }
}
