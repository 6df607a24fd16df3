/*
 * ORMLite table class pairing an H5 app id with a version; each field marked DatabaseField is a
 * column, and the id is generated on insert.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An H5 mini-app and its version; useState marks those in use.
 */
@DatabaseTable(tableName = "H5AppData")
public class H5AppData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String appId;
    @DatabaseField
    private String version;
    /**
     * Primitive, so a new row reads false; its getter is getUseState rather than isUseState.
     */
    @DatabaseField
    private boolean useState;

    public int getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getUseState() {
        return useState;
    }

    public void setUseState(boolean useState) {
        this.useState = useState;
    }
}
