/*
 * Stand-in for the vendor SDK's (com.linklib, not served) network speed listener: the speed test
 * reports each reading as text.
 */
package com.linklib.interfaces;

public interface OnSpeedListener {

    void onSpeed(String speed);
}
