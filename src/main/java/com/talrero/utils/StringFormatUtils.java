/*
 * Builds a SpannableStringBuilder over a whole string, coloring the first occurrence of up to two
 * substrings. The constructor only stores its inputs, and fillColor must run before getResult,
 * which returns null until then. The color argument is a color resource id, which fillColor
 * resolves through the context.
 */
package com.talrero.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

public class StringFormatUtils {
	    
	    private Context mContext;
	    private String wholeStr;
	    private String highlightStr,highlightStr2;
	    private SpannableStringBuilder spBuilder;
	    private int color,start=0,end=0,start2=0,end2=0;
	    
	    
	    public StringFormatUtils(Context context,String wholeStr,String highlightStr,String highlightStr2,int color){
	        
	        mContext = context;
	        this.wholeStr = wholeStr;
	        this.highlightStr = highlightStr;
	        this.highlightStr2 = highlightStr2;
	        this.color = color;
	    }
	    
	    /**
	     * On a first call, the offsets are the first index of each substring. For example, for
	     * wholeStr "price 12 yuan" and highlightStr "12", start is 6 and end is 8. The first
	     * substring is set to black and the second to the resolved color. highlightStr2 is
	     * searched only when highlightStr is found. When it is not searched, or a substring is
	     * absent, its offsets stay 0 and the span set over 0..0 covers no characters.
	     */
	    public StringFormatUtils fillColor(){
	        
	        if(!TextUtils.isEmpty(wholeStr) && !TextUtils.isEmpty(highlightStr)){
	            if(wholeStr.contains(highlightStr)){
	                start = wholeStr.indexOf(highlightStr);
	                end = start+highlightStr.length();
	                if (!TextUtils.isEmpty(highlightStr2) && wholeStr.contains(highlightStr2)) {
					start2 = wholeStr.indexOf(highlightStr2);
					end2 = start2+highlightStr2.length();
					}
	            }
	        }
	        
	        spBuilder = new SpannableStringBuilder(wholeStr);
	        // 资源id转换为实际颜色值
	        color = mContext.getResources().getColor(color);
	        CharacterStyle charaStyle = new ForegroundColorSpan(color);
	        spBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        if (!TextUtils.isEmpty(highlightStr2)) {
	        spBuilder.setSpan(charaStyle, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	        return this;
	    }
	    
	    public SpannableStringBuilder getResult(){
	        
	        if(spBuilder!=null){
	            return spBuilder;
	        }
	        return null;
	    }
}
