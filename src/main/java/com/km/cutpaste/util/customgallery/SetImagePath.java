/*
 * Callback that hands a single chosen image path to its receiver.
 */
package com.km.cutpaste.util.customgallery;

public interface SetImagePath {
	void setPath(String path);
}
