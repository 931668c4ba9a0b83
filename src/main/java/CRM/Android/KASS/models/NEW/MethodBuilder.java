/*
 * Declares one no-argument callback, startMethod, for implementing classes to provide.
 */
package CRM.Android.KASS.models.NEW;

public interface MethodBuilder {
	public void startMethod();
}
