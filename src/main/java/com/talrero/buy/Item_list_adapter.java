package com.talrero.buy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import java.util.List;

/**
 * Shows each ProductInfo's type name as one row of a section list.
 */
public class Item_list_adapter extends BaseAdapter {

	/** 上下文对象 */
	private Context context;

	/** 列表组件数据源 */
	private List<ProductInfo> kinds;

	int version;

	/**
	 * The highlighted row and the view showing it: row 0 until a tap moves the caller's lastView
	 * to another row's view.
	 */
	private int selected;
	private TextView selectedView;

	/** 回调接口 */
	public interface Callback {
		public void click(View v, int postion);
	}

	/**
	 * 初始化适配器
	 * 
	 * @param context
	 *            上下文对象
	 * @param listviewbean
	 *            列表组件数据源
	 */
	public Item_list_adapter(Context context, List<ProductInfo> listviewbean,
			int i) {
		this.context = context;
		this.kinds = listviewbean;
		this.version = i;
	}

	@Override
	public int getCount() {
		return kinds.size();
	}

	@Override
	public Object getItem(int position) {
		return kinds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_layout_new,
					null);
			holder = new ViewHolder();
			holder.tv_section = (TextView) convertView
					.findViewById(R.id.tv_section);
			holder.defaultTextColors = holder.tv_section.getTextColors();
			holder.defaultBackground = holder.tv_section.getBackground();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView lastView = version == 1 ? ProductFragment.lastView
				: version == 2 ? WineMainActivity.lastView : null;
		// The caller's item click highlights the tapped view and makes it lastView, so that view's
		// row is the highlighted one from then on.
		if (lastView != null && lastView != selectedView && lastView.getParent() == parent) {
			selected = ((ViewHolder) lastView.getTag()).position;
			selectedView = lastView;
		}
		holder.position = position;
			// The highlight is applied to whichever view shows the highlighted row. Other rows
			// get the layout's own colours back.
			if (position == selected) {
				holder.tv_section.setTextColor(Color.parseColor("#fc7301"));
				holder.tv_section.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f9f9f9")));
				// version chooses which static lastView gets the highlighted row's label. Any
				// other value stores nothing.
				selectedView = holder.tv_section;
				if (version == 1) {
					ProductFragment.lastView = holder.tv_section;

				} else if (version == 2) {
					WineMainActivity.lastView = holder.tv_section;
				}
			} else {
				holder.tv_section.setTextColor(holder.defaultTextColors);
				holder.tv_section.setBackgroundDrawable(holder.defaultBackground);
			}

		ProductInfo produtInfo = kinds.get(position);
		holder.tv_section.setText(produtInfo.getTypeName());

		return convertView;
	}

	private final class ViewHolder {
		private TextView tv_section;
		private int position;
		private ColorStateList defaultTextColors;
		private Drawable defaultBackground;
	}
}
