/*
 * Splits paths at their last separator or dot; when none is found, lastIndexOf gives -1, so the
 * whole input comes back, e.g. "archive" stays "archive".
 */
package com.demo.app.common;

import java.io.File;

public final class FileUtils {

    public static String getFileName(String filePath) {
        return StringUtils2.isEmpty(filePath) ? "" : filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    public static String getFileExtension(String fileName) {
        return StringUtils2.isEmpty(fileName) ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
    }
}
