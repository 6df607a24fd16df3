package com.alipay.mobile.common.logging.api.behavor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's behaviour event: a seed id, three params and extra params.
 */
public class Behavor {
    private String seedID;
    private String param1;
    private String param2;
    private String param3;
    private String behaviourPro;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public String getSeedID() {
        return seedID;
    }

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setBehaviourPro(String behaviourPro) {
        this.behaviourPro = behaviourPro;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    @Override
    public String toString() {
        return seedID + " " + param1 + "," + param2 + "," + param3 + " " + behaviourPro + " " + extParams;
    }
}
