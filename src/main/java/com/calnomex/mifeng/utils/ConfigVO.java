package com.calnomex.mifeng.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Keeps the last parsed server config in a static field. getConfigVO() returns null until
 * setConfigVO has succeeded once.
 */
public class ConfigVO {
    private static ConfigVO configVO;
    // field names match the keys of the server's JSON
    private String ou;
    private boolean si = false;
    private List<String> dm;

    public static ConfigVO getConfigVO() {
        return configVO;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public boolean isSi() {
        return si;
    }

    public void setSi(boolean si) {
        this.si = si;
    }

    public List<String> getDm() {
        return dm;
    }

    public void setDm(List<String> dm) {
        this.dm = dm;
    }


    public static void setConfigVO(String body) {
        // Each call replaces the whole shared instance; fields are not merged.
        configVO = JSON.parseObject(body, ConfigVO.class);
    }
}
