// Stand-in for the Maketion card scanner's sign-in callback.
package cn.maketion.uploadSdk;

public interface MkxBackAuth {
	void onBack(int errcode, String errinfo);
}
