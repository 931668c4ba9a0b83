// Stand-in for the Maketion card scanner's card-list callback.
package cn.maketion.uploadSdk;

public interface MkxBackCards {
	void onBack(int errcode, String errinfo, MkxCard[] cards);
}
