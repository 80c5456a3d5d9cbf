/* Stand-in for jsqlite's native library. The Java stand-in in stubs/jsqlite does the work through
 * sqlite-jdbc and SpatiaLite, so System.loadLibrary("jsqlite") only needs a library to load. */
int jsqlite_stand_in;
