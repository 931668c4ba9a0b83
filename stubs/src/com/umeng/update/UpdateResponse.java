// Stand-in for Umeng update's answer: holds no version, since no update is ever offered.
package com.umeng.update;

public class UpdateResponse {
}
