package com.demo.app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void namesAndExtensionsOfPaths() {
        assertEquals("a.b.JPG", FileUtils.getFileName("http://host/files/a.b.JPG"));
        assertEquals("JPG", FileUtils.getFileExtension("a.b.JPG"));
        assertEquals("", FileUtils.getFileName(null));
        assertEquals("", FileUtils.getFileExtension(""));
    }
}
