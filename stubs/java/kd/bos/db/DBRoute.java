// Stand-in for the ERP platform's database route: not the platform itself.
package kd.bos.db;

/** A database route; every route of the stand-in leads to the same H2 database, so one object stands for all. */
public class DBRoute {

    public static final DBRoute meta = new DBRoute();

    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return meta;
    }
}
