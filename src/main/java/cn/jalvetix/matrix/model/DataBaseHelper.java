/*
 * Owns the app's single SQLite database. On first open it creates each DAO's table, it migrates
 * older schemas step by step, and it fills the city table from a bundled XML resource. init must
 * be called before getInstance, because the static context feeds both the helper and the XML
 * import. DAOs are built by reflection through their SQLiteOpenHelper constructor and cached per
 * class on the shared instance, so onCreate, onUpgrade and callers all reuse the same objects.
 */
package cn.jalvetix.matrix.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.HotelDao;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.dao.IItemDao;
import cn.jalvetix.matrix.model.dao.RecentCityDao;
import cn.jalvetix.matrix.model.dao.RecentTravelDao;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "matrix.db";
    public static final int DATABASE_VERSION = 5;

    /**
     * Set by init. The city import also casts its application context to MatrixApplication, so it
     * must belong to that application.
     */
    protected static Context context;
    private static DataBaseHelper instance;
    /**
     * Every class listed here gets its table created in onCreate. A DAO left out of this array
     * gets no table on a fresh install.
     */
    @SuppressWarnings("rawtypes")
    protected static Class[] allDaoClass = new Class[] { CityDao.class, HotelDao.class, HotelFavoriteDao.class,
            RecentCityDao.class, RecentTravelDao.class };

    // cache for dao object instance
    private HashMap<Class, IItemDao> mDaoCache = new HashMap<Class, IItemDao>();

    protected DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static DataBaseHelper getInstance() {
        return createHelper(DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Lazy singleton: the first call fixes the database name and version. Later calls return that
     * same instance and ignore both arguments.
     */
    protected static DataBaseHelper createHelper(String databaseName, int version) {
        if (instance == null) {
            instance = new DataBaseHelper(context, databaseName, null, version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in array order, and only then is the city data imported into the
        // newly created city table.
        for (Class clsDao : allDaoClass) {
            IItemDao dao = getDao(clsDao);
            dao.createTable(db);
        }

        // import initial data into database from xml file
        initCityTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative rather than exclusive, because each block runs whenever the
        // stored version is below its number. For example, upgrading from 1 to 5 runs all four
        // blocks, and upgrading from 3 runs only the last two.
        if (oldVersion < 2) {
            // === add hotel_type field to the hotel favorite table
            db.execSQL("ALTER TABLE fav_table_hotel ADD hotel_type TEXT");

            // === create the newly added recent travel table
            RecentTravelDao recentTravelDao = (RecentTravelDao) getDao(RecentTravelDao.class);
            recentTravelDao.createTable(db);
        }

        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS recent_city");
            RecentCityDao recentCityDao = (RecentCityDao) getDao(RecentCityDao.class);
            recentCityDao.createTable(db);
        }

        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS city_table");
            CityDao cityDao = (CityDao) getDao(CityDao.class);
            cityDao.createTable(db);
            // The city table is rebuilt and then refilled from the XML, through the same import
            // that onCreate uses.
            initCityTable(db);

            db.execSQL("DROP TABLE IF EXISTS travel_table");
            RecentTravelDao recentTravelDao = (RecentTravelDao) getDao(RecentTravelDao.class);
            recentTravelDao.createTable(db);
        }

        if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS travel_table");
            RecentTravelDao recentTravelDao = (RecentTravelDao) getDao(RecentTravelDao.class);
            recentTravelDao.createTable(db);
        }
    }

    private void initCityTable(SQLiteDatabase db) {
        long start = System.currentTimeMillis();
        ContentValues cv;
        // The whole import runs in one transaction. If any step throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every insert, so no partial city list is kept.
        // The error is only printed.
        db.beginTransaction();
        try {
            XmlResourceParser xpp = context.getResources().getXml(R.xml.city_list);
            // Names the column that the next TEXT event fills. It is null when text should be
            // ignored, which is the case for any tag outside the mapped set.
            String tagData = null;
            cv = new ContentValues();
            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlResourceParser.START_TAG) {
                    String tagName = xpp.getName();
                    if (tagName.equals("locationGroups")) {
                        MatrixApplication app = (MatrixApplication) context.getApplicationContext();
                        app.setCityVersion(xpp.getAttributeValue(null, "version"));
                    }

                    if (xpp.getName().equals("location")) {
                        // Each location tag starts a fresh row: the values are cleared, and the id
                        // comes from the tag's attribute rather than from text.
                        cv.clear();
                        cv.put("id", xpp.getAttributeValue(null, "id"));
                    } else if (tagName.equals("name")) {
                        tagData = "name";
                    } else if (tagName.equals("namePinyin")) {
                        tagData = "pinyin";
                    } else if (tagName.equals("lat")) {
                        tagData = "latitude";
                    } else if (tagName.equals("lng")) {
                        tagData = "longitude";
                    } else if (tagName.equals("hotIndex")) {
                        tagData = "hot_index";
                    } else if (tagName.equals("supportedSubSystem")) {
                        tagData = "support_sub_system";
                    } else {
                        tagData = null;
                    }
                } else if (xpp.getEventType() == XmlResourceParser.END_TAG) {
                    // The row is inserted when the location tag closes, after all of its child
                    // text has been collected. For example, a location with name and lat children
                    // yields one row holding id, name and latitude.
                    if (xpp.getName().equalsIgnoreCase("location")) {
                        // when "location" tag close, insert the row into table
                        db.insert("city_table", null, cv);
                    }
                } else if (xpp.getEventType() == XmlResourceParser.TEXT) {
                    if (tagData != null) {
                        cv.put(tagData, xpp.getText());
                    }
                }

                xpp.next();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        LogUtils.d("Database onCreate", "Import city info cost " + (System.currentTimeMillis() - start) + "ms");
    }

    // get database access dao object
    public IItemDao getDao(Class cls) {
        // Results are cached per class, so each DAO is built once per helper.
        IItemDao dao = mDaoCache.get(cls);
        if (dao == null) {
            try {
                Constructor ctor;
                ctor = cls.getConstructor(SQLiteOpenHelper.class);
                // The DAO class needs a public constructor that takes an SQLiteOpenHelper, because
                // getConstructor finds only public constructors.
                dao = (IItemDao) ctor.newInstance(this);
                mDaoCache.put(cls, dao);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // On any reflection failure the error is printed, nothing is cached and null is returned,
        // so a later call tries again.
        return dao;
    }
}
