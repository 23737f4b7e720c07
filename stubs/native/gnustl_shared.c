/* Stand-in for the card terminal SDK's native library gnustl_shared, which PayGuardian.connect()
 * loads with System.loadLibrary: an empty shared object, since the RBA SDK it served is a stand-in. */
