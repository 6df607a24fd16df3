package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * An app entry of the PUBLIC module of a city, from getModules: the columns of AllAppData, in a
 * table of its own.
 */
@DatabaseTable(tableName = "AppConfigData")
public class AppConfigData extends AllAppData {
}
