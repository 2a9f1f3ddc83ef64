package com.ixmenex.printer.template;

/**
 * 프린터의 폰트 파일 (E: 플래시). 같은 이름의 assets 파일이 있으면 프린터 초기화 때 내려보낸다.
 */
public enum FontFile {
    KFONT3("E", "KFONT3"); // 한글 라벨 폰트 (TrueType)

    private final String mDrive;
    private final String mName;

    FontFile(String drive, String name) {
        mDrive = drive;
        mName = name;
    }

    public String getFileName() {
        return mName + ".TTF";
    }

    /** ^CW 에 쓰는 프린터 경로 */
    public String getPath() {
        return mDrive + ":" + getFileName();
    }

    /** ~DY (TrueType, binary) 머리, 뒤에 크기와 데이터가 붙는다 */
    public String getDownloadHeader() {
        return "~DY" + mDrive + ":" + mName + ",B,T,";
    }
}
