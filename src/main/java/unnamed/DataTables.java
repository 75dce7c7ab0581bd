/*
 * Holds three shared, statically reachable three-level tables: two of strings and one of shorts.
 */
package unnamed;

public final class DataTables {
    public static String[][][] textTable;
    public static String[][][] textAltTable;
    public static short[][][] shortTable;
}
