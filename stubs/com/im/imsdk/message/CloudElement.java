// Stand-in for the IM SDK (com.im.imsdk): what a cloud drive notice carries: the operation, the
// files and folders it concerns, or for a week report its figures (dates as the server writes them,
// yyyy-MM-dd'T'HH:mm:ss.SSSZ).
package com.im.imsdk.message;

import java.io.Serializable;

public class CloudElement {
    public enum CloudDriveOperationType { CreateFolder, Upload, Delete, WeekReport }

    public static class StatsData implements Serializable {
        public String startDate;
        public String endDate;
        public int createFolderCount;
        public int uploadCount;
        public int deleteCount;
    }

    public static class ContentMessage implements Serializable {
        public String name;
        public boolean isFolder;
        public String creator;
    }
}
