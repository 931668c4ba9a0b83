// Stand-in for the Maketion card scanner's upload callback (status 0 uploading, 1 uploaded, 2 failed).
package cn.maketion.uploadSdk;

public interface MkxBackUpload {
	void onBack(int code, String msg, String uuid, int status);
}
