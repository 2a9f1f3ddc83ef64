package com.ixmenex.printer.template;

/**
 * 프린터의 폰트 파일 (E: 플래시)
 */
public enum FontFile {
    KFONT3("E:KFONT3.TTF"); // 한글 라벨 폰트 (TrueType)

    private final String mPath;

    FontFile(String path) {
        mPath = path;
    }

    /** ^CW 에 쓰는 프린터 경로 */
    public String getPath() {
        return mPath;
    }
}
