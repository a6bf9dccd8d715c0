package com.talrero.buy;

import android.content.Context;
import android.graphics.Color;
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

			// The highlight is applied only when the view for row 0 is first inflated. Recycled
			// views keep the colours they already have.
			if (position == 0) {
				holder.tv_section.setTextColor(Color.parseColor("#fc7301"));
				holder.tv_section.setBackgroundColor(Color.parseColor("#f9f9f9"));
				// version chooses which static lastView gets the first row's label. Any other
				// value stores nothing.
				if (version == 1) {
					ProductFragment.lastView = holder.tv_section;

				} else if (version == 2) {
					WineMainActivity.lastView = holder.tv_section;
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductInfo produtInfo = kinds.get(position);
		holder.tv_section.setText(produtInfo.getTypeName());

		return convertView;
	}

	private final class ViewHolder {
		private TextView tv_section;
	}
}
