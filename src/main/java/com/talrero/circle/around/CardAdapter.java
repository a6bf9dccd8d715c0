/*
 * Binds CardMode items to card views for the swipe container. It keeps the caller's list rather
 * than a copy, so count and items follow that list; the caller calls notifyDataSetChanged after
 * changing it. getView reuses recycled views through a ViewHolder tag.
 */
package com.talrero.circle.around;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private List<CardMode> mCardList;
    private Context mContext;

    public CardAdapter(Context context, List<CardMode> cardList) {
        mContext = context;
        mCardList = cardList;
    }

    @Override
	public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after the first item is removed every remaining card's id drops by
        // one.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The corner radii are set only when a view is inflated; recycled views keep them from
        // that first setup.
        if (convertView==null){
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();
            holder.mCardImageView = (SelectableRoundedImageView) convertView
                    .findViewById(R.id.helloText);
            holder.mCardImageView.setCornerRadiiDP(15, 15, 0, 0);
            holder.mCardName = (TextView) convertView
                    .findViewById(R.id.card_name);
            holder.mCardSex = (ImageView) convertView
                    .findViewById(R.id.card_year);
            holder.qianTV = (TextView) convertView
                    .findViewById(R.id.qianTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardMode item = mCardList.get(position);
        
        ImageLoader.getInstance().displayImage(item.getImages(),
				holder.mCardImageView);
        
        holder.mCardName.setText(item.getName());
        holder.qianTV.setText(item.getSignature());
        // Only the string "0" gets the man icon. Any other value, including null, gets the woman
        // icon.
        if("0".equals(item.getSex())){//男
        	holder.mCardSex.setImageResource(R.drawable.around_man_icon);
        }else{
        	holder.mCardSex.setImageResource(R.drawable.around_woman_icon);
        }

        return convertView;
    }

    class ViewHolder{
        SelectableRoundedImageView mCardImageView;
        TextView mCardName;
        TextView mCardTitle;
        ImageView mCardSex;
        TextView qianTV;
    }
}
