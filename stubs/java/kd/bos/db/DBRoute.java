// Stand-in for the ERP platform's database route: not the platform itself.
package kd.bos.db;

/** The name of a database; every route of the stand-in leads to the same H2 database. */
public class DBRoute {

    public static final DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
