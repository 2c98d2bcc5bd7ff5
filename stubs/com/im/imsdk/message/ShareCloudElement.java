// Stand-in for the IM SDK (com.im.imsdk): what a shared cloud drive message carries, one
// ShareCloudBean per shared file or folder.
package com.im.imsdk.message;

import java.io.Serializable;

public class ShareCloudElement {
    public static class ShareCloudBean implements Serializable {
        public String name;
        public boolean isFolder;
    }
}
