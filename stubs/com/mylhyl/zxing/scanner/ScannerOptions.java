/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves.
 * Settings of the scanner screen, made with ScannerOptions.Builder.
 */
package com.mylhyl.zxing.scanner;

public final class ScannerOptions {

    /**
     * Only RES_LINE is defined in this stub; the library's LaserStyle also offers colour and grid
     * styles.
     */
    public enum LaserStyle {
        /** The laser line is a drawable resource. */
        RES_LINE
    }

    final int mediaResId;
    final String tipText;
    final boolean tipTextToFrameTop;
    final int tipTextColor;
    final boolean createQrThumbnail;
    final boolean scanFullScreen;
    final int laserMoveSpeed;
    final LaserStyle laserStyle;
    final int laserLineResId;

    private ScannerOptions(Builder builder) {
        mediaResId = builder.mediaResId;
        tipText = builder.tipText;
        tipTextToFrameTop = builder.tipTextToFrameTop;
        tipTextColor = builder.tipTextColor;
        createQrThumbnail = builder.createQrThumbnail;
        scanFullScreen = builder.scanFullScreen;
        laserMoveSpeed = builder.laserMoveSpeed;
        laserStyle = builder.laserStyle;
        laserLineResId = builder.laserLineResId;
    }

    public static final class Builder {
        private int mediaResId;
        private String tipText = "";
        private boolean tipTextToFrameTop;
        private int tipTextColor = 0xFFFFFFFF;
        private boolean createQrThumbnail;
        private boolean scanFullScreen;
        private int laserMoveSpeed = 6;
        private LaserStyle laserStyle;
        private int laserLineResId;

        /** Sound (raw resource) played when a code is read. */
        public Builder setMediaResId(int mediaResId) {
            this.mediaResId = mediaResId;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        /** True puts the tip above the scan frame, false below it. */
        public Builder setTipTextToFrameTop(boolean toFrameTop) {
            this.tipTextToFrameTop = toFrameTop;
            return this;
        }

        public Builder setTipTextColor(int color) {
            this.tipTextColor = color;
            return this;
        }

        public Builder setCreateQrThumbnail(boolean create) {
            this.createQrThumbnail = create;
            return this;
        }

        public Builder setScanFullScreen(boolean fullScreen) {
            this.scanFullScreen = fullScreen;
            return this;
        }

        /** Pixels the laser line moves per frame. */
        public Builder setLaserMoveSpeed(int speed) {
            this.laserMoveSpeed = speed;
            return this;
        }

        public Builder setLaserLine(LaserStyle style, int resId) {
            this.laserStyle = style;
            this.laserLineResId = resId;
            return this;
        }

        public ScannerOptions build() {
            return new ScannerOptions(this);
        }
    }
}
