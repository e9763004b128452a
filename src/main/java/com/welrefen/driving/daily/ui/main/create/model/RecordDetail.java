/*
 * Mutable holder of four String fields describing a car record; nothing is validated, so callers
 * own formatting and nulls.
 */
package com.welrefen.driving.daily.ui.main.create.model;

/**
 * 상세 기록
 */

public final class RecordDetail {
    /**
     * CAR_TYPE
     */
    public String carType;

    /**
     * CAR_NO
     */
    public String carNo;

    /**
     * ASSIGN_TYPE
     */
    public String assignType;

    /**
     * USE_YN
     */
    public String useYn;

    public RecordDetail(){};

    /**
     * Arguments are assigned in declaration order, so swapping carType and carNo at a call site
     * still compiles.
     */
    public RecordDetail(String carType, String carNo ,String assignType, String useYn){
        this.carType = carType;
        this.carNo = carNo;
        this.assignType = assignType;
        this.useYn = useYn;
    }
}
