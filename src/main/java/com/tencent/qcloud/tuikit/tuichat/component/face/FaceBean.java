package com.tencent.qcloud.tuikit.tuichat.component.face;

import java.io.Serializable;

/** The chat's faces. */
public class FaceBean {
    /**
     * An animated face (sticker): its still image (fileName) and animation (gifName), its size in
     * dp, and for a super emoji the path of its full animation.
     */
    public static class Gifface implements Serializable {
        private String fileName;
        private String gifName;
        private int width;
        private int height;
        private String superAnimationPath;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getGifName() {
            return gifName;
        }

        public void setGifName(String gifName) {
            this.gifName = gifName;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getSuperAnimationPath() {
            return superAnimationPath;
        }

        public void setSuperAnimationPath(String superAnimationPath) {
            this.superAnimationPath = superAnimationPath;
        }
    }
}
