package com.welrefen.driving.daily.ui.main.create.model;

/**
 * 상세 기록
 */

public final class RecordDetail {
    /**
     * 상호/거래처/장소명/사무실명
     */
    public String name;

    /**
     * 주소
     */
    public String address;

    /**
     * 우편번호
     */
    public String zipCode;

    /**
     * 비고
     */
    public String remark;

    public RecordDetail(){};

    public RecordDetail(String name, String address ,String zipCode, String remark){
        this.name = name;
        this.address = address;
        this.zipCode = zipCode;
        this.remark = remark;
    }
}
