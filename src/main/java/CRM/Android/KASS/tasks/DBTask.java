/*
 * Declares an empty public class with no members of its own.
 */
package CRM.Android.KASS.tasks;

public class DBTask{
}
