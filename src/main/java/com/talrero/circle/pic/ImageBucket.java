/*
 * Plain data holder grouping a list of image items under a bucket name, with a count field that
 * starts at 0.
 */
package com.talrero.circle.pic;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
