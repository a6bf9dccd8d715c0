/*
 * Binds product comments to rows: an avatar loaded through Universal Image Loader, the name, time
 * and text, up to five score stars and a grid of the comment's pictures. Tapping a picture opens
 * PicShowActivity with every picture URL of that comment and the tapped index. The item type is
 * the model package's CommentInfo, not the buy package's class of the same name.
 */
package com.talrero.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/* 商品评论列表：头像、名字、时间、评分星、内容和评论图片 */
public class LoadAdapter extends BaseAdapter {
	private List<CommentInfo> datas;
	private Context context;

	public LoadAdapter(List<CommentInfo> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.g1_comment_item, null);
		}
		final CommentInfo comment = datas.get(position);
		ImageLoader.getInstance().displayImage(comment.getHeadImage(),
				(ImageView) view.findViewById(R.id.g1_commentHead));
		((TextView) view.findViewById(R.id.g1_commentName)).setText(comment.getUserName());
		((TextView) view.findViewById(R.id.g1_commentTime)).setText(comment.getScoreTime());
		((TextView) view.findViewById(R.id.g1_commentContent)).setText(comment.getContent());
		// 评分星：0 表示没有评分，不显示
		int[] stars = { comment.getShow01(), comment.getShow02(), comment.getShow03(),
				comment.getShow04(), comment.getShow05() };
		// ids[i] pairs with stars[i], and each non-zero entry in stars is used as an image
		// resource id.
		int[] ids = { R.id.g1_score01, R.id.g1_score02, R.id.g1_score03, R.id.g1_score04,
				R.id.g1_score05 };
		for (int i = 0; i < 5; i++) {
			ImageView star = (ImageView) view.findViewById(ids[i]);
			// Both branches set visibility because a recycled row may still show or hide stars
			// from its previous comment.
			if (stars[i] == 0) {
				star.setVisibility(View.GONE);
			} else {
				star.setVisibility(View.VISIBLE);
				star.setImageResource(stars[i]);
			}
		}
		NoScrollGridView grid = (NoScrollGridView) view.findViewById(R.id.g1_commentGrid);
		// A fresh MyGridAdapter is set on each bind, so the grid always shows this row's pictures
		// and not those of an earlier comment.
		grid.setAdapter(new MyGridAdapter(comment.getImages(), context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				List<UserImgs> ui = comment.getImages();
				Bundle bundle = new Bundle();
				// Extras use the keys image0, image1 and so on, with count giving how many there
				// are; three pictures give image0 to image2 and a count of 3.
				for (int i = 0; i < ui.size(); i++) {
					bundle.putString("image" + i, ui.get(i).getUrls());
				}
				Intent intent = new Intent(context, PicShowActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("position", index);
				intent.putExtra("count", ui.size());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
