/*
 * Persists a map configuration to a local SQLite database and reads it back as model objects. The
 * nested SQLiteOpenHelper builds twelve tables on first creation and, on a version change, drops
 * and rebuilds them. Every add, get and update method works through the shared mDb handle, so
 * open() must run first, and close() releases it. Saving runs top-down: addGPMap, addMapService
 * and addGPWidget insert the parent row and then insert each child row tagged with the parent's
 * id. Reading runs the other way, building objects from cursors and filling their parameter lists
 * with follow-up queries.
 */
package pl.welvero.imapmobile.common;

import static pl.welvero.imapmobile.model.database.DatabaseConstants.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.Layer;
import pl.welvero.imapmobile.model.data.LegendGroup;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.gp.ActiveLyr;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.model.data.gp.GPMapService;
import pl.welvero.imapmobile.model.database.DatabaseConstants;

/**
 * Klasa do obsługi bazy danych. Wykorzystywana jest do zapisywania mapy ustawień w bazie danych
 * SQLite. Znajdują się tutaj metody do dodawania obiektów oraz podstawowe obmane danych między
 * bazą danych a aplikacją.
 *
 */
public class DbAdapter {
    /**
     * Public because exist() and the helper both resolve the database file from this name, and
     * exist() finds it through the context's database path.
     */
    public static final String DATABASE_NAME = "imapconfig";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and that wipes
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TAG = "iMapConfigDbAdapter";

    /**
     * Map rows are keyed by their text id alone, so a second map with the same id fails to insert
     * and SQLiteDatabase.insert returns -1.
     */
    private static final String CREATE_GPMAP_TABLE = "create table " + GPMAPS_TABLE + " ("
            + ID + " TEXT primary key, " + LABEL + " TEXT not null, "
            + ICON + " TEXT, " + TYPE + " TEXT )";

    /**
     * The three-column key lets one active-layer id repeat under different maps or different map
     * ids, but not twice for the same pair.
     */
    private static final String CREATE_ACTIVE_LYR_TABLE = "create table " + ACTIVE_LYRS_TABLE + " ("
            + ID + " TEXT, " + MAP_ID + " TEXT not null, " + LID + " TEXT not null, "
            + FOREIGN_KEY_GPMAP + " TEXT, primary key(" + ID + "," + FOREIGN_KEY_GPMAP + "," + MAP_ID
            + "), foreign key(" + FOREIGN_KEY_GPMAP + ") references " + GPMAPS_TABLE + "(" + ID + ") );";

    /**
     * The key (id, map) makes a parameter id unique within one map while allowing the same id
     * under other maps.
     */
    private static final String CREATE_GPMAP_PARAMS_TABLE = "create table " + GPMAP_PARAMS_TABLE + " ("
            + ID + " TEXT, " + VALUE + " TEXT not null, " + FOREIGN_KEY_GPMAP + " TEXT, primary key("
            + ID + "," + FOREIGN_KEY_GPMAP + "), foreign key(" + FOREIGN_KEY_GPMAP + ") references "
            + GPMAPS_TABLE + "(" + ID + ") );";

    /**
     * Service parameters are keyed by parameter id, map and service, matching the lookup in
     * getGPMapServiceParams, which filters on the last two.
     */
    private static final String CREATE_GPMAP_SERVICE_PARAMS_TABLE = "create table "
            + GPMAP_SERVICES_PARAMS_TABLE + " (" + ID + " TEXT, " + VALUE + " TEXT not null, "
            + FOREIGN_KEY_GPMAP + " TEXT, " + FOREIGN_KEY_GPMAP_SERVICE + " TEXT, primary key(" + ID + ","
            + FOREIGN_KEY_GPMAP + "," + FOREIGN_KEY_GPMAP_SERVICE + "), foreign key(" + FOREIGN_KEY_GPMAP
            + ") references " + GPMAP_SERVICES_TABLE + "(" + FOREIGN_KEY_GPMAP + ") foreign key("
            + FOREIGN_KEY_GPMAP_SERVICE + ") references " + GPMAP_SERVICES_TABLE + "(" + ID + ") );";

    /**
     * Per-map service settings: INDEX is stored as an integer, ALPHA as real, and VISIBLE as an
     * integer flag, because SQLite has no boolean type.
     */
    private static final String CREATE_GP_MAP_SERVICES_TABLE = "create table " + GPMAP_SERVICES_TABLE + " ("
            + ID + " TEXT, " + INDEX + " integer not null, " + ALPHA + " real, " + VISIBLE
            + " integer not null, " + FOREIGN_KEY_GPMAP + " TEXT, primary key(" + ID + "," + FOREIGN_KEY_GPMAP
            + "), foreign key(" + FOREIGN_KEY_GPMAP + ") references " + GPMAPS_TABLE + "(" + ID + ") );";

    /**
     * Map services are global, not tied to a map; SECURED is an integer flag, like VISIBLE.
     */
    private static final String CREATE_MAPSERVICES_TABLE = "create table " + MAP_SERVICES_TABLE + " ("
            + ID + " TEXT primary key, " + SERVICE_URL + " TEXT not null, " + LABEL + " TEXT not null, "
            + TYPE + " TEXT not null, " + SECURED + " integer not null);";

    private static final String CREATE_MAPSERVICE_PARAMS_TABLE = "create table " + MAP_SERVICE_PARAMS_TABLE
            + " (" + ID + " TEXT, " + VALUE + " TEXT not null, " + FOREIGN_KEY_MAPSERVICES
            + " TEXT, primary key(" + ID + "," + FOREIGN_KEY_MAPSERVICES + "), foreign key("
            + FOREIGN_KEY_MAPSERVICES + ") references " + MAP_SERVICES_TABLE + "(" + ID + ") );";

    /**
     * Layers are keyed by NAME only, so a layer name can appear once across all map services, not
     * once per service.
     */
    private static final String CREATE_LAYERS_TABLE = "create table " + LAYERS_TABLE + " ("
            + NAME + " TEXT primary key, " + VISIBLE + " integer not null, " + FOREIGN_KEY_MAPSERVICES
            + " TEXT, foreign key(" + FOREIGN_KEY_MAPSERVICES + ") references " + MAP_SERVICES_TABLE + "("
            + ID + ") );";

    /**
     * This table has no primary key, so duplicate legend-group ids are stored without error.
     */
    private static final String CREATE_LEGEND_GROUP_TABLE = "create table " + LEGEND_GROUPS_TABLE + " ("
            + ID + " TEXT not null, " + LABEL + " TEXT not null, " + FOREIGN_KEY_MAPSERVICES
            + " TEXT, foreign key(" + FOREIGN_KEY_MAPSERVICES + ") references " + MAP_SERVICES_TABLE + "("
            + ID + ") );";

    /**
     * One row per integer value, linked only through the legend-group id; with no key, repeated
     * values are all kept.
     */
    private static final String CREATE_LEGEND_GROUP_VALUES_TABLE = "create table " + LEGEND_GROUP_VALUES_TABLE
            + " (" + VALUE + " integer not null, " + FOREIGN_KEY_LEGEND_GROUP + " TEXT not null, foreign key("
            + FOREIGN_KEY_LEGEND_GROUP + ") references " + LEGEND_GROUPS_TABLE + "(" + ID + ") );";

    private static final String CREATE_GPWIDGETS_TABLE = "create table " + GPWIDGETS_TABLE + " ("
            + ID + " TEXT primary key, " + COMMAND + " TEXT not null, " + LABEL + " TEXT not null );";

    /**
     * Widget parameters use the same shape as the other params tables: ID, VALUE and one
     * foreign-key column. That lets getAllParams read them.
     */
    private static final String CREATE_GPWIDGETS_PARAMS_TABLE = "create table " + GPWIDGET_PARAMS_TABLE + " ("
            + ID + " TEXT, " + VALUE + " TEXT not null, " + FOREIGN_KEY_GPWIDGET + " TEXT, primary key("
            + ID + "," + FOREIGN_KEY_GPWIDGET + "), foreign key(" + FOREIGN_KEY_GPWIDGET + ") references "
            + GPWIDGETS_TABLE + "(" + ID + ") );";

    /**
     * Created lazily in open() and reused afterwards.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Null until open() runs; every insert, query and update below goes through it.
     */
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is created after the table it references, for example
            // GPMAP_SERVICE_PARAMS after GP_MAP_SERVICES and LAYERS after MAPSERVICES.
            db.execSQL(CREATE_GPMAP_TABLE);
            db.execSQL(CREATE_ACTIVE_LYR_TABLE);
            db.execSQL(CREATE_GPMAP_PARAMS_TABLE);
            db.execSQL(CREATE_GP_MAP_SERVICES_TABLE);
            db.execSQL(CREATE_GPMAP_SERVICE_PARAMS_TABLE);
            db.execSQL(CREATE_MAPSERVICES_TABLE);
            db.execSQL(CREATE_MAPSERVICE_PARAMS_TABLE);
            db.execSQL(CREATE_LAYERS_TABLE);
            db.execSQL(CREATE_LEGEND_GROUP_TABLE);
            db.execSQL(CREATE_LEGEND_GROUP_VALUES_TABLE);
            db.execSQL(CREATE_GPWIDGETS_TABLE);
            db.execSQL(CREATE_GPWIDGETS_PARAMS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Child tables are dropped before the parent tables they reference, the reverse of the
            // creation order.
            dropTable(db, DatabaseConstants.GPMAP_PARAMS_TABLE.toString());
            dropTable(db, DatabaseConstants.GPMAP_SERVICES_PARAMS_TABLE.toString());
            dropTable(db, DatabaseConstants.GPMAP_SERVICES_TABLE.toString());
            dropTable(db, DatabaseConstants.ACTIVE_LYRS_TABLE.toString());
            dropTable(db, DatabaseConstants.GPMAPS_TABLE.toString());
            dropTable(db, DatabaseConstants.MAP_SERVICE_PARAMS_TABLE.toString());
            dropTable(db, DatabaseConstants.LAYERS_TABLE.toString());
            dropTable(db, DatabaseConstants.LEGEND_GROUP_VALUES_TABLE.toString());
            dropTable(db, DatabaseConstants.LEGEND_GROUPS_TABLE.toString());
            dropTable(db, DatabaseConstants.MAP_SERVICES_TABLE.toString());
            dropTable(db, DatabaseConstants.GPWIDGET_PARAMS_TABLE.toString());
            dropTable(db, DatabaseConstants.GPWIDGETS_TABLE.toString());

            // Rebuilding through onCreate keeps one schema definition; after an upgrade the
            // database is empty.
            onCreate(db);
        }

        private void dropTable(SQLiteDatabase db, String tableName) {
            // IF EXISTS keeps the upgrade from throwing when a table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Stores the context only; no database file is touched until open().
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Methoda otwierająca bazę danych.
     */
    public DbAdapter open() throws SQLException {
        // open() is idempotent: it reuses the helper and only fetches a new handle when none
        // exists or the previous one was closed. That lets close() followed by open() work.
        // Returning this allows new DbAdapter(ctx).open().
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        if (mDb == null || !mDb.isOpen()) {
            mDb = mDbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Relies on open() having assigned mDb first.
     */
    public boolean isOpen() {
        return mDb.isOpen();
    }

    public boolean exist() {
        try {
            // Opens the file read-only and separately from mDb, so it can be called without open()
            // and leaves the adapter's handle alone.
            SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(mCtx.getDatabasePath(DATABASE_NAME).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = checkDb.query(GPMAPS_TABLE.toString(),
                    DatabaseConstants.getAllGPMapTableColumns(), null, null, null, null, null);

            // Counts only GPMAPS rows: a database that holds map services or widgets but no map
            // still reports false.
            if(cursor.getCount() < 1) {
                cursor.close();
                checkDb.close();
                return false;
            } else {
                cursor.close();
                checkDb.close();
                return true;
            }
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Methoda do zamykania bazy danych.
     */
    public void close() {
        // SQLiteOpenHelper.close() also closes the handle it handed out, so mDb.isOpen() turns
        // false and the next open() fetches a new one.
        mDbHelper.close();
    }

    /**
     * Returns the row id of the map row, or -1 if that insert failed. The parameter, service and
     * active-layer inserts still run either way, each as its own statement, all keyed by
     * getGpMapId().
     */
    public long addGPMap(GPMap gpMap) {
        ContentValues contentValues = gpMap.asDatabaseObject();
        long id = mDb.insert(DatabaseConstants.GPMAPS_TABLE.toString(), null, contentValues);
        for(Parameter param : gpMap.getParams().getParamsAsList())
            addGPMapParam(param, gpMap.getGpMapId());
        for(GPMapService gpMapService : gpMap.getGpMapServices())
            addGPMapService(gpMapService, gpMap.getGpMapId());
        // Exactly one active-layer row is written per map.
        addActiveLyr(gpMap.getActiveLyr(), gpMap.getGpMapId());
        return id;
    }

    public long addGPMapParam (Parameter param, String gpMapId) {
        ContentValues contentValues = param.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPMAP.toString(), gpMapId);
        return mDb.insert(GPMAP_PARAMS_TABLE.toString(), null, contentValues);
    }

    /**
     * Parameters are written before the service row. They are keyed by the map id and by
     * getMapId(), the same value update and read use as the service's ID. The returned id is that
     * of the service row.
     */
    public long addGPMapService(GPMapService gpMapService, String gpMapId) {
        ContentValues contentValues = gpMapService.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPMAP.toString(), gpMapId);
        for(Parameter param : gpMapService.getParams().getParamsAsList())
            addGPMapServiceParam(param, gpMapId, gpMapService.getMapId());
        return mDb.insert(GPMAP_SERVICES_TABLE.toString(), null, contentValues);
    }

    public long addActiveLyr (ActiveLyr activeLyr, String gpMapId) {
        ContentValues contentValues = activeLyr.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPMAP.toString(), gpMapId);
        return mDb.insert(ACTIVE_LYRS_TABLE.toString(), null, contentValues);
    }

    /**
     * The same cascade as addGPMap: the service row first, then its parameters, legend groups and
     * layers, each tagged with mapService.getId(). Only the service row's id is returned.
     */
    public long addMapService(MapService mapService) {
        ContentValues contentValues = mapService.asDatabaseObject();
        long id = mDb.insert(MAP_SERVICES_TABLE.toString(), null, contentValues);
        for(Parameter param : mapService.getParams().getParamsAsList())
            addMapServiceParam(param, mapService.getId());
        for(LegendGroup legendGroup : mapService.getLegendGroups())
            addLegendGroup(legendGroup, mapService.getId());
        for(Layer layer : mapService.getLayers())
            addLayer(layer, mapService.getId());
        return id;
    }

    /**
     * Argument order is map id, then service id; swapping them stores rows that
     * getGPMapServiceParams will not find.
     */
    public long addGPMapServiceParam (Parameter param, String gpMapId, String gpMapServiceId) {
        ContentValues contentValues = param.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPMAP_SERVICE.toString(), gpMapServiceId);
        contentValues.put(FOREIGN_KEY_GPMAP.toString(), gpMapId);
        return mDb.insert(GPMAP_SERVICES_PARAMS_TABLE.toString(), null, contentValues);
    }

    public long addMapServiceParam (Parameter param, String mapServiceId) {
        ContentValues contentValues = param.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_MAPSERVICES.toString(), mapServiceId);
        return mDb.insert(MAP_SERVICE_PARAMS_TABLE.toString(), null, contentValues);
    }

    /**
     * After the group row, each value is inserted under legendGroup.getId() alone, so groups with
     * the same id under different services share one pool of values.
     */
    public long addLegendGroup (LegendGroup legendGroup, String mapServiceId) {
        ContentValues contentValues = legendGroup.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_MAPSERVICES.toString(), mapServiceId);
        long id = mDb.insert(LEGEND_GROUPS_TABLE.toString(), null, contentValues);
        for(Integer value : legendGroup.getValues()) {
            addLegendGroupValue(value, legendGroup.getId());
        }
        return id;
    }

    public long addLegendGroupValue (Integer value, String legendGroupId) {
        // Built by hand rather than through asDatabaseObject, since a value is a bare Integer with
        // no model object.
        ContentValues contentValues = new ContentValues();
        contentValues.put(VALUE.toString(), value);
        contentValues.put(FOREIGN_KEY_LEGEND_GROUP.toString(), legendGroupId);
        return mDb.insert(LEGEND_GROUP_VALUES_TABLE.toString(), null, contentValues);
    }

    public long addLayer (Layer layer, String mapServiceId) {
        ContentValues contentValues = layer.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_MAPSERVICES.toString(), mapServiceId);
        return mDb.insert(LAYERS_TABLE.toString(), null, contentValues);
    }

    /**
     * Inserts the widget row, then one row per parameter under gpWidget.getId(); returns the
     * widget row id.
     */
    public long addGPWidget(GPWidget gpWidget) {
        ContentValues contentValues = gpWidget.asDatabaseObject();
        long id = mDb.insert(GPWIDGETS_TABLE.toString(), null, contentValues);
        for(Parameter param : gpWidget.getParams().getParamsAsList())
            addGPWidgetParam(param, gpWidget.getId());
        return id;
    }

    public long addGPWidgetParam (Parameter param, String gpWidgetId) {
        ContentValues contentValues = param.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPWIDGET.toString(), gpWidgetId);
        return mDb.insert(GPWIDGET_PARAMS_TABLE.toString(), null, contentValues);
    }

    /**
     * Each GPMap is built from its own row only; this method runs no follow-up queries, so
     * services and parameters come from getGPMapServices and the params readers.
     */
    public List<GPMap> getAllGPMaps() {
        List<GPMap> gpMaps = new ArrayList<GPMap>();
        Cursor cursor = mDb.query(GPMAPS_TABLE.toString(), DatabaseConstants.getAllGPMapTableColumns(), null,
                null, null, null, null);
        // Rows are read with moveToFirst/moveToNext, so an empty table yields an empty list, not
        // null.
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GPMap map = new GPMap(cursor);
                    gpMaps.add(map);
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return gpMaps;
    }

    public List<MapService> getAllMapServices() {
        List<MapService> mapServices = new ArrayList<MapService>();
        Cursor cursor = mDb.query(MAP_SERVICES_TABLE.toString(), DatabaseConstants.getAllMapServiceTableColumns(), null,
                null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MapService mapService = new MapService(cursor);
                    mapServices.add(mapService);
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return mapServices;
    }

    /**
     * For each service row found for the map, a second query loads its parameters by (gpMapId,
     * getMapId()). A map with three services therefore costs four queries.
     */
    public List<GPMapService> getGPMapServices(String gpMapId) {
        List<GPMapService> gpMapServices = new ArrayList<GPMapService>();
        Cursor cursor = mDb.query(GPMAP_SERVICES_TABLE.toString(), DatabaseConstants.getAllGPMapServiceTableColumns(),
                FOREIGN_KEY_GPMAP + "=?", new String[] { String.valueOf(gpMapId) }, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GPMapService gpMapService = new GPMapService(cursor);
                    gpMapService.setParams(getGPMapServiceParams(gpMapId, gpMapService.getMapId()));
                    gpMapServices.add(gpMapService);
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return gpMapServices;
    }

    /**
     * Joins in memory: the result follows the order of gpMapServices, not of the table. Services
     * with no match are skipped, and repeated map ids give repeated entries. Example: map ids [B,
     * A, X] against stored [A, B] give [B, A].
     */
    public List<MapService> getMapServices(List<GPMapService> gpMapServices) {
        List<MapService> mapServices = new ArrayList<MapService>();
        List<MapService> allMapServices = getAllMapServices();

        for(GPMapService gpMapService : gpMapServices) {
            for(MapService mapService : allMapServices) {
                if(gpMapService.getMapId().equals(mapService.getId())) {
                    mapServices.add(mapService);
                    // Stops at the first match, since MAP_SERVICES ids are a primary key and can
                    // match at most once.
                    break;
                }
            }
        }
        return mapServices;
    }

    /**
     * Updates one service at a time; services without a stored row are silently left out, because
     * update simply affects zero rows.
     */
    public void updateGpMapServices(List<GPMapService> gpMapServices, String gpMapId) {
        for(GPMapService gpMapService : gpMapServices) {
            updateGPMapService(gpMapService, gpMapId);
        }
    }

    /**
     * Matches the row by ID = getMapId() together with the map's foreign key and rewrites its
     * columns from asDatabaseObject(). Returns the number of rows changed, 0 or 1 given the key.
     * Service parameters are not touched.
     */
    public int updateGPMapService(GPMapService gpMapService, String gpMapId) {
        ContentValues contentValues = gpMapService.asDatabaseObject();
        contentValues.put(FOREIGN_KEY_GPMAP.toString(), gpMapId);
        return mDb.update(GPMAP_SERVICES_TABLE.toString(), contentValues,
                ID.toString() + "=? AND " + FOREIGN_KEY_GPMAP.toString() + "=?",
                new String[] { String.valueOf(gpMapService.getMapId()), String.valueOf(gpMapId) });
    }

    /**
     * Each widget's parameters are loaded with the generic getAllParams, one extra query per
     * widget.
     */
    public List<GPWidget> getAllGPWidgets() {
        List<GPWidget> gpWidgets = new ArrayList<GPWidget>();
        Cursor cursor = mDb.query(GPWIDGETS_TABLE.toString(), DatabaseConstants.getAllGPWidgetTableColumns(), null,
                null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GPWidget gpWidget = new GPWidget(cursor);
                    gpWidget.getParams().setParamsList(getAllParams(GPWIDGET_PARAMS_TABLE, FOREIGN_KEY_GPWIDGET,
                            gpWidget.getId()));
                    gpWidgets.add(gpWidget);
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return gpWidgets;
    }

    /**
     * Returns null when no widget has this id; because ID is the primary key, at most one row can
     * match.
     */
    public GPWidget getGPWidget(String gpWidgetId) {
        GPWidget gpWidget = null;
        Cursor cursor = mDb.query(GPWIDGETS_TABLE.toString(), DatabaseConstants.getAllGPWidgetTableColumns(),
                ID + "= ?", new String[] { String.valueOf(gpWidgetId) }, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                gpWidget = new GPWidget(cursor);
                // Parameters are looked up by the requested id rather than the id read from the
                // row; the two are equal because the row was selected by that id.
                gpWidget.getParams().setParamsList(getAllParams(GPWIDGET_PARAMS_TABLE,
                        FOREIGN_KEY_GPWIDGET, gpWidgetId));
            }
            cursor.close();
        }
        return gpWidget;
    }

    /**
     * Selects both foreign-key columns alongside ID and VALUE, so Parameter(cursor) receives a
     * wider row than getAllParams gives it.
     */
    public List<Parameter> getGPMapServiceParams(String gpMapId, String gpMapServiceId) {
        List<Parameter> params = new ArrayList<Parameter>();
        String[] colums = new String[] { ID.toString(), VALUE.toString(), FOREIGN_KEY_GPMAP.toString(),
            FOREIGN_KEY_GPMAP_SERVICE.toString() };
        Cursor cursor = mDb.query(GPMAP_SERVICES_PARAMS_TABLE.toString(), colums,
                FOREIGN_KEY_GPMAP.toString() + "=? AND " + FOREIGN_KEY_GPMAP_SERVICE.toString() + "=?",
                new String[] { String.valueOf(gpMapId), String.valueOf(gpMapServiceId) }, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    params.add(new Parameter(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return params;
    }

    /**
     * Generic reader for any params table shaped as ID, VALUE and one foreign key. The table and
     * key are passed as DatabaseConstants, for example GPWIDGET_PARAMS_TABLE with
     * FOREIGN_KEY_GPWIDGET. It returns an empty list when the owner has no parameters.
     */
    public List<Parameter> getAllParams(DatabaseConstants table, DatabaseConstants foreignKey, String id) {
        List<Parameter> params = new ArrayList<Parameter>();
        String[] colums = new String[] { ID.toString(), VALUE.toString(), foreignKey.toString() };
        Cursor cursor = mDb.query(table.toString(), colums,
                foreignKey.toString() + "= ?", new String[] { String.valueOf(id) }, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    params.add(new Parameter(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return params;
    }
}
