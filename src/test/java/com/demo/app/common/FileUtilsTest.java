/*
 * Checks path helpers for file names and extensions, and that an image which cannot be compressed
 * to the requested output keeps its source path.
 */
package com.demo.app.common;

import static org.junit.Assert.assertEquals;

import com.demo.app.AppTestBase;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest extends AppTestBase {

    @Test
    public void namesAndExtensionsOfPaths() {
        // The name is the part after the last slash, and the extension is the part after the last
        // dot with its case kept.
        assertEquals("a.b.JPG", FileUtils.getFileName("http://host/files/a.b.JPG"));
        assertEquals("JPG", FileUtils.getFileExtension("a.b.JPG"));
        assertEquals("", FileUtils.getFileName(null));
        assertEquals("", FileUtils.getFileExtension(""));
    }

    @Test
    public void imageThatCannotBeCompressedIsKeptAsItIs() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        writePng(photo);
        // A regular file stands where a folder is expected, so the output path beneath it cannot
        // be created and compressImageFile returns the source path.
        File notAFolder = new File(app.getCacheDir(), "file");
        notAFolder.createNewFile();
        assertEquals(photo.getPath(), ImageFileUtils.compressImageFile(photo.getPath(), notAFolder + "/out.jpg"));
    }
}
