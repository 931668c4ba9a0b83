/*
 * Holds the permission name string for the Baidu location service as a constant.
 */
package CRM.Android.KASS;

public final class Manifest {
    public static final class permission {
        /**
         * Allows access to the BaiduLocationService
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
