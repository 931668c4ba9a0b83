package CRM.Android.KASS.util;

/**
 * Folders on the storage where the app keeps its images and recordings.
 */
public class Configuration {
	private static final String ROOT = Util.getStorageDirectory() + "/KASS/";
	public static final String LOCAL_WELCOME_URL = ROOT + "welcome/";
	public static final String LOCAL_AVATAR_URL = ROOT + "avatar/";
	public static final String LOCAL_CUSTOMER_AVATAR_URL = ROOT + "customer/";
	public static final String LOCAL_NOTE_IMAGE_URL = ROOT + "note/image/";
	public static final String LOCAL_NOTE_IMAGE_SMALL_URL = ROOT + "note/small/";
	public static final String LOCAL_NOTE_RECORD_URL = ROOT + "note/record/";
}
