/*
 * Central registry of the SQLite table and column names used by the database model. Each constant
 * carries its stored string, and toString returns that string, so constants can be concatenated or
 * used directly as names. Column constants come first, then table names, then foreign-key columns
 * built from both. Static helpers return each table's column list in a fixed order.
 */
package pl.welvero.imapmobile.model.database;

public enum DatabaseConstants {
    ID("id"),
    NAME("name"),
    SERVICE_URL("service_url"),
    ALPHA("alpha"),
    LABEL("label"),
    MAP_ID("map_id"),
    LID("lid"),
    VALUE("value"),
    ICON("icon"),
    COMMAND("command"),
    TYPE("type"),
    VISIBLE("visible"),
    SECURED("secured"),
    /**
     * The stored column name differs from the constant name: INDEX maps to index_field.
     */
    INDEX("index_field"),
    OPEN("open"),

    GPMAPS_TABLE("gpmaps"),
    GPMAP_PARAMS_TABLE("gpmap_params"),
    GPWIDGET_PARAMS_TABLE("gpwidget_params"),
    GPMAP_SERVICES_TABLE("gpmap_services"),
    ACTIVE_LYRS_TABLE("active_lyrs"),
    MAP_SERVICES_TABLE("map_services"),
    LAYERS_TABLE("layers"),
    MAP_SERVICE_PARAMS_TABLE("map_service_params"),
    LEGEND_GROUPS_TABLE("legend_groups"),
    LEGEND_GROUP_VALUES_TABLE("legend_group_values"),
    GPMAP_SERVICES_PARAMS_TABLE("gpmap_service_params"),
    GPWIDGETS_TABLE("gpwidgets"),

    /**
     * Concatenation calls the overridden toString, so GPMAPS_TABLE + "_" + ID yields gpmaps_id.
     * These constants must be declared after the ones they reference, because Java rejects forward
     * references in enum initializers.
     */
    FOREIGN_KEY_GPMAP(GPMAPS_TABLE+"_"+ID),
    FOREIGN_KEY_MAPSERVICES(MAP_SERVICES_TABLE+"_"+ID),
    FOREIGN_KEY_LEGEND_GROUP(LEGEND_GROUPS_TABLE+"_"+ID),
    FOREIGN_KEY_GPMAP_SERVICE(GPMAP_SERVICES_TABLE+"_"+ID),
    FOREIGN_KEY_GPWIDGET(GPWIDGETS_TABLE+"_"+ID);

    private String value;

    DatabaseConstants(String value) {
        this.value=value;
    }
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.getValue();
    }

    /**
     * Each helper builds a new array on every call, so a caller can change it without affecting
     * other callers.
     */
    public static String[] getAllGPMapTableColumns() {
        return new String[] {ID.toString(), LABEL.toString(), ICON.toString(), TYPE.toString()};
    }

    public static String[] getAllGPMapParamsTableColums() {
        return new String[] {ID.toString(), VALUE.toString(), FOREIGN_KEY_GPMAP.toString()};
    }

    public static String[] getAllGPMapServiceTableColumns() {
        return new String[] {ID.toString(), INDEX.toString(), ALPHA.toString(), VISIBLE.toString(), FOREIGN_KEY_GPMAP.toString()};
    }

    public static String[] getAllActiveLyrTableColumns() { return new String[] { ID.toString(), MAP_ID.toString(), LID.toString(), FOREIGN_KEY_GPMAP.toString() }; }

    public static String[] getAllMapServiceTableColumns() { return new String[] { ID.toString(), SERVICE_URL.toString(), LABEL.toString(), TYPE.toString(), SECURED.toString() }; }

    public static String[] getAllMapServiceParamsTableColumns() { return new String[] { ID.toString(), VALUE.toString(),  FOREIGN_KEY_MAPSERVICES.toString() }; }

    /**
     * Unlike the other column lists, the layer list holds no ID column.
     */
    public static String[] getAllLayerTableColumns() { return new String[] { NAME.toString(), VISIBLE.toString(), FOREIGN_KEY_MAPSERVICES.toString() }; }

    public static String[] getAllLegendGroupTableColumns() { return new String[] { ID.toString(), LABEL.toString(), FOREIGN_KEY_MAPSERVICES.toString() }; }

    public static String[] getAllGPWidgetTableColumns() { return new String[] { ID.toString(), LABEL.toString(), COMMAND.toString() }; }

    public static String[] getAllGPWidgetParamsTableColumns() { return new String[] { ID.toString(), LABEL.toString(), FOREIGN_KEY_GPWIDGET.toString() }; }
}
