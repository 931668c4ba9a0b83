package CRM.Android.KASS;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
