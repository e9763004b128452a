package com.welrefen.driving.daily.ui.main.create.model;

/**
 * 주행 기록
 */
public final class DrivingRecord {
    /**
     * 운행명
     */
    public String title;

    /**
     * 운행일자
     */
    public String date;

    /**
     * 운행장소
     */
    public String place;

    public String startTime; //운행 시작 시간
    public String endTime; //운행 종료 시간
    public String memo;
}
