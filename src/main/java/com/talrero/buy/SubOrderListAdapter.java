/*
 * Adapter whose row count follows the given string list, but each row is an inflated
 * suborderlistadapter_layout with no data bound to it and an empty ViewHolder kept as its tag.
 * getItem returns null, and every item id is 0. setSubListViewHeight is a helper that sizes a
 * nested ListView to the sum of its rows, so it shows fully expanded inside another scrolling
 * view.
 */
package com.talrero.buy;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubOrderListAdapter extends BaseAdapter {
    /**
     * Row source; only its size is used, by getCount.
     */
    private ArrayList<String> lvb; //类型bean
    private Context context;
    private ArrayList<String> datas = new ArrayList<String>();
    private static HashMap<Integer, Integer> visimap = new HashMap<Integer, Integer>();
    private int[] bitmap1;
    private LayoutInflater inflater;

    /**
     * 适配器构造函数，用来接收父类传递的参数
     *
     * @param context  传入上下文
     * @param listviewbean 列表数据
     */
    public SubOrderListAdapter(Context context, ArrayList<String> listviewbean) {
        this.context = context;
        this.lvb = listviewbean;
        //LayoutInflater是用来找layout文件夹下的xml布局文件
        //并且实例化的
        inflater = LayoutInflater.from(context);
    }

    //返回数据总数，即ListView有多少条数据
    @Override
    public int getCount() {
        return lvb.size();
    }

    //不提供条目数据
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //具体数据的引入，布局的选择
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            //这个方法是将xml布局文件生成为一个view对象的过程。
            //没有convertView时就重新布局
            convertView = inflater.inflate(R.layout.suborderlistadapter_layout, null);
            holder = new ViewHolder();
            //保存一行的控件
            convertView.setTag(holder);
        } else {//有convertData的话就直接取也就是convertView
            holder = (ViewHolder) convertView.getTag();
        }
        // Replaces the params on every bind, whether the row is new or recycled;
        // AbsListView.LayoutParams is the params type a ListView row carries.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,      AbsListView.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(lp);
        return convertView;
    }

    //设置子列表的高度为全展开
    private ViewGroup.LayoutParams setSubListViewHeight(ListView list, ViewGroup parent) {
        ViewGroup.LayoutParams params = null;
        //测量子item的高度
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter != null) {
            //在从ListView的条目总数中减去一，再乘以分隔条的高度，就可以得到分隔条的总高度
            int totalHeight = 0;
            //目的是选择每个子条目的View，修正高度
            Log.e("listAdapter.getCount()", "" + listAdapter.getCount());
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Each row is built fresh with a null convertView and measured unconstrained, so
                // its natural height is used.
                View listItem = listAdapter.getView(i, null, parent);
                listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                //合并所有子条目的高度
                totalHeight += listItem.getMeasuredHeight();
            }
            Log.e("totalHeight", "" + totalHeight);
            //返回子列表的布局尺寸
            params = list.getLayoutParams();
            //当前列表的高度=合并后的高度
            params.height = totalHeight + list.getDividerHeight() * (listAdapter.getCount() - 1);
        }
        //返回列表尺寸

        return params;
    }

    //适配器view的缓存类
    private final class ViewHolder {
        private TextView tv_sj_one_name;
        private TextView tv_sj_one_code;
        private TextView tv_sj_one_type;
        private TextView tv_sj_one_time;
        private TextView tv_sj_one_phone;
        private TextView tv_sj_one_address;
        private ArrayAdapter<String> adapter;

        private LinearLayout ly_status_color;
        private LinearLayout ly_totalmoney;

        private ListView lv_detail;
    }
}
