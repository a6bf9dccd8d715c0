/*
 * Serializable data holder for one image: its id, thumbnail and full image paths, and a selection
 * flag that starts false.
 */
package com.talrero.circle.pic;

import java.io.Serializable;

/**
 * 一个图片实体类
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
