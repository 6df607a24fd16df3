package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * An announcement of a city: desc is its title, attach its content. It has the columns of
 * AllAppData, in a table of its own, and its creation date.
 */
@DatabaseTable(tableName = "NoticeData")
public class NoticeData extends AllAppData {
    @DatabaseField
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
