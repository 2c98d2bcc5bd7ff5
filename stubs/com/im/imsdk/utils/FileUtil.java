// Stand-in for the IM SDK (com.im.imsdk): the file helpers; getFileTypeRes names the icon image of
// a file by the type its name's extension tells.
package com.im.imsdk.utils;

import java.util.Locale;

public final class FileUtil {
    private FileUtil() {}

    public static String getFileTypeRes(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "pdf":
                return "file_pdf_icon.png";
            case "doc":
            case "docx":
                return "file_word_icon.png";
            case "xls":
            case "xlsx":
                return "file_excel_icon.png";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                return "file_image_icon.png";
            default:
                return "file_other_icon.png";
        }
    }
}
