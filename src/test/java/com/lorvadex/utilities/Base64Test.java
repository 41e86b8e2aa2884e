/*
 * Checks that Base64.decodeToFile writes exactly the decoded bytes to a path that already holds a
 * longer file.
 */
package com.lorvadex.utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodeToFileWritesThePhotoBytesOverAnyOldFile() throws Exception {
        File photo = new File(folder.getRoot(), "member.jpg");
        // The old content is longer than the decoded bytes, so any leftover tail would make the
        // byte comparison fail.
        Files.writeAllText(photo, "an older and longer photo file");

        Base64.decodeToFile("/9j/4AAQSkZJRg==", photo.getPath());

        byte[] jpegStart = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F' };
        assertArrayEquals(jpegStart, Files.getFileBytes(photo));
    }
}
