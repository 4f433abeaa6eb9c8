package com.welsatro.library.enums.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One constant of a BaseEnum, as the generated EnumApiResources lists it; serializable so a list of
 * them can be cached.
 */
public class EnumsModel implements Serializable {
    private int value;
    private String desc;
    private String code;
    private Long id;
    private Map<String, Object> extras;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
