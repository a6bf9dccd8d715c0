/*
 * Lists every image in the device's media store, newest first, in a grid where a tap toggles
 * selection. Selection is capped so that Bimp.drr plus the new picks stay within nine. done()
 * appends the selected paths to Bimp.drr and returns to the publish page; back() discards the
 * selection.
 */
package com.talrero.circle.pic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图：列出手机里的图片，点选（连同已选的共 9 张以内），"完成"后加进 Bimp.drr 并回到发布页。
 */
public class TestPicActivity extends Activity {

	private static final int MAX_PICS = 9;
	private List<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Count of items selected on this page, not counting Bimp.drr; kept in step with the
	 * isSelected flags.
	 */
	private int selectedCount;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgets_test_pic);
		loadImages();
		GridView grid = (GridView) findViewById(R.id.widgets_test_pic_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				// Deselecting is always allowed; selecting is refused once drr plus selections
				// reaches nine, so with 6 paths in drr the fourth new tap is refused.
				if (!item.isSelected && Bimp.drr.size() + selectedCount >= MAX_PICS) {
					Toast.makeText(TestPicActivity.this, "最多选择" + MAX_PICS + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				selectedCount += item.isSelected ? 1 : -1;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadImages() {
		// Fetches id and file path, newest first; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			items.add(item);
		}
		cursor.close();
	}

	public void back(View view) {
		finish();
	}

	public void done(View view) {
		for (ImageItem item : items) {
			if (item.isSelected) {
				// Paths are appended in grid order (newest image first), not in the order they
				// were tapped.
				Bimp.drr.add(item.imagePath);
			}
		}
		// 发布页已在下面时回到它，否则新开一个
		Intent intent = new Intent(this, PublishedActivity.class);
		// Coming back to an existing publish page runs its onResume, which refreshes its grid with
		// the appended paths.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.widgets_test_pic_item, parent, false);
			}
			ImageItem item = items.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.widgets_test_pic_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.widgets_test_pic_check);
			// The checkbox state comes from the item, so recycled views show the right selection.
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, image);
			check.setChecked(item.isSelected);
			return convertView;
		}
	}
}
