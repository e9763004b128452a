/*
 * Plain mutable holder for one driving record, with every field a public String and no behaviour
 * or validation of its own.
 */
package com.welrefen.driving.daily.ui.main.create.model;

/**
 * 주행 기록
 */
public final class DrivingRecord {
    /**
     * CAR_NO
     */
    public String carNo;

    /**
     * USE_DT
     */
    public String useDt;

    /**
     * STT_HOUR
     */
    public String startHour;

    public String endHour; //END_HOUR
    public String allDayYn; //ALL_DAY_YN
    public String dailyYn;
}
