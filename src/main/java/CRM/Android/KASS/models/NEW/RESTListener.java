package CRM.Android.KASS.models.NEW;

/**
 * All RestQueryFinish Listener must implement this interface.
 */
public interface RESTListener
{
	/**
	 * if rest response correctly, this method will be called.
	 * @param result
	 */
	public void onSuccess(Object result);
	
	/**
	 * if rest response wrongly, this method will be called.
	 * @param result
	 */
	public void onError(Object result);

}
