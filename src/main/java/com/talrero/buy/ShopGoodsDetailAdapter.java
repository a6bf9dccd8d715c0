/*
 * Binds a list of ProductInfoDetail rows to a product list, showing name, stock, image, unit price
 * and the cart count with plus and minus buttons. Rows whose kind is "white" hide their content
 * layout. Rows joined to an activity take their price from the first joinActivities map and write
 * it back into the product. A plus click checks stock and any purchase limit, raises the count,
 * posts a ProductCount event on EventBus, keeps the static ProductFragment.proDetail list in step
 * and flies a dot toward the shopCart view. A minus click lowers the count and drops the product
 * from that list at zero. setProducts must supply the list before the adapter is attached, because
 * getCount reads it directly.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

	/**
	 * 点击详情页带数字加减按钮的商品
	 * 
	 */
	public class ShopGoodsDetailAdapter extends BaseAdapter  {
	    private final Activity mActivity;
	    private LayoutInflater mInflater;
	    private int[] mSectionIndices;
	    private String[] mSectionLetters;
	    /**
	     * Target of the fly-to-cart animation; its window position at click time decides where the
	     * dot lands.
	     */
	    private TextView shopCart;
	    List<ProductInfoDetail> info ;
		private int CLICK_NUM = 0;
		private ImageView buyImg;
		private int buyNum = 0;
		private int index;
		/**
		 * Unit price of the last clicked product, parsed from its price string and carried in the
		 * ProductCount event.
		 */
		float prices = 0;
	    
	    public ShopGoodsDetailAdapter(Activity mActivity,TextView shopCart) {
	    	this.mActivity = mActivity;
	    	this.shopCart = shopCart;
	        mInflater = LayoutInflater.from(mActivity);
	    }
	    
	    /**
	     * Stores the given list without copying it, so plus and minus clicks change cart counts on
	     * the caller's own objects.
	     */
	    public void setProducts(List<ProductInfoDetail> list)
	    {
	    	this.info = list;
	    }

		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's ViewHolder when convertView is recycled, so findViewById runs once per
		 * inflated row. In the two non-white branches, the badge, minus button and count are set
		 * explicitly because a recycled row still shows the previous product's values.
		 */
		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.goodsdetail_item_layout, parent, false);
	            holder.name = (TextView) convertView.findViewById(R.id.productName);
	            holder.price =(TextView)  convertView.findViewById(R.id.tv_num);
	            holder.stock =(TextView)  convertView.findViewById(R.id.stock);
	            holder.itemCount =(TextView)  convertView.findViewById(R.id.itemCount);
	            holder.productImage = (ImageView) convertView.findViewById(R.id.imageView2);
	            holder.kindImg = (ImageView) convertView.findViewById(R.id.kindImg);
	            holder.add = (ImageView) convertView.findViewById(R.id.add);
	            holder.minus = (ImageView) convertView.findViewById(R.id.minus);
	            holder.visaLayout = (RelativeLayout) convertView.findViewById(R.id.visaLayout);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        final ProductInfoDetail productInfoDetail = info.get(position);
	        // A "white" row only hides visaLayout and leaves its other views as they were; the
	        // click listeners below are still attached.
	        if("white".equals(productInfoDetail.getKind())){
	        	holder.visaLayout.setVisibility(View.INVISIBLE);
	        }else{
	        	 // Activity products show kindImg and overwrite the stored price with the activity
	        	 // price, so later plus and minus clicks post that price rather than the list
	        	 // price.
	        	 if("1".equals(productInfoDetail.getIsJoinActivity())){
	        		 holder.kindImg.setVisibility(View.VISIBLE);
	        		   holder.visaLayout.setVisibility(View.VISIBLE);
					 	holder.name.setText(NullFomat.nullSafeString2(productInfoDetail.getName()));
					 	ImageLoader.getInstance().displayImage(productInfoDetail.getProductImage(), holder.productImage);
					 	holder.stock.setText(NullFomat.nullSafeString2(productInfoDetail.getStock())+"件");
					 	final int count  = productInfoDetail.getCartCount();
						if (count > 0) {
							holder.minus.setVisibility(View.VISIBLE);
							holder.itemCount.setVisibility(View.VISIBLE);
							holder.itemCount.setText("" + count);
						} else {
							holder.minus.setVisibility(View.GONE);
							holder.itemCount.setVisibility(View.GONE);
						}
						// Only the first activity map is read, so getJoinActivities must hold at
						// least one entry here. A "prices" value other than "0" is a fixed
						// activity price, while "0" means the price is a percentage of the base
						// price.
						Map<String , String> infos = productInfoDetail.getJoinActivities().get(0);
						if(!"0".equals(infos.get("prices"))){
							productInfoDetail.setPrice(infos.get("prices"));
							holder.price.setText(NullFomat.nullSafeString2(infos.get("prices"))+"元");
						}else{
							 // the discount's base is this product's own price (kept before the first bind
							 // replaces it)
							 if (!infos.containsKey("basePrice")) infos.put("basePrice", productInfoDetail.getPrice());
							 float price = Float.parseFloat(NullFomat.nullSafeString(infos.get("basePrice"))); 
							 // Example: basePrice "50" and percentPrice "80" give 80/100 × 50 =
							 // 40.0, shown as "40.0元" and saved as the price. Reading basePrice
							 // instead of getPrice keeps a rebind from discounting again to 32.0.
							 Float newPrice = (Float.parseFloat(infos.get("percentPrice"))/100) * price;
							 productInfoDetail.setPrice(newPrice+"");
						     holder.price.setText(newPrice+"元");
						}
				 }else{
					 holder.kindImg.setVisibility(View.GONE);
					    holder.visaLayout.setVisibility(View.VISIBLE);
					 	holder.name.setText(NullFomat.nullSafeString2(productInfoDetail.getName()));
					 	holder.price.setText(NullFomat.nullSafeString2(productInfoDetail.getPrice())+"元");
					 	holder.stock.setText(NullFomat.nullSafeString2(productInfoDetail.getStock())+"件");
					 	ImageLoader.getInstance().displayImage(productInfoDetail.getProductImage(), holder.productImage);
					 	final int count  = productInfoDetail.getCartCount();
						if (count > 0) {
							holder.minus.setVisibility(View.VISIBLE);
							holder.itemCount.setVisibility(View.VISIBLE);
							holder.itemCount.setText("" + count);
						} else {
							holder.minus.setVisibility(View.GONE);
							holder.itemCount.setVisibility(View.GONE);
						}
				 }
	        }
		 	// Listeners are reattached on every bind and read info.get(position) at click time, so
		 	// a recycled row acts on the product it currently shows. The captured holder lets the
		 	// handler update that row's views directly without a full refresh.
		 	holder.add.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ProductInfoDetail productInfoDetail = info.get(position);
					String price = productInfoDetail.getPrice();
					int count  = productInfoDetail.getCartCount();
					// getStock must parse as an integer; a non-numeric value throws
					// NumberFormatException out of the click.
					int stock = Integer.parseInt(productInfoDetail.getStock());
					final int  newCount = ++count;
					// Allows newCount up to stock. With stock 3 and count 3, newCount is 4, and 3
					// > 3 fails, so the out-of-stock dialog shows.
					if(stock > 0 && stock > newCount - 1){
							if("1".equals(productInfoDetail.getIsJoinActivity())){//如果是活动，则判断限购
								Map<String , String> infos = productInfoDetail.getJoinActivities().get(0);
								// Remaining allowance is limitCount minus userJoinCount. For
								// example, limit 5 with 3 already joined gives 2, so the click
								// that would make newCount 3 shows the limit toast instead.
								int canCount = Integer.parseInt(infos.get("limitCount"))-Integer.parseInt(infos.get("userJoinCount"));
								if(canCount > 0 && canCount > newCount -1){
									prices =Float.parseFloat(price);
									productInfoDetail.setCartCount(newCount);
									// Activity products post the four-argument ProductCount with
									// "xian" and other products the three-argument form, so
									// receivers can tell the two apart.
									EventBus.getDefault().post(new ProductCount("加",0,prices,"xian"));
									if (newCount > 0) {
										holder.minus.setVisibility(View.VISIBLE);
										holder.itemCount.setVisibility(View.VISIBLE);
										holder.itemCount.setText("" + newCount);
										// An entry already found by contains is overwritten at its
										// index, and otherwise the product is appended, so
										// repeated clicks don't add a second entry for it to the
										// shared list.
										if(ProductFragment.proDetail.contains(productInfoDetail)){
											int index = ProductFragment.proDetail.indexOf(productInfoDetail);
											ProductFragment.proDetail.set(index, productInfoDetail);
										}else{
											ProductFragment.proDetail.add(productInfoDetail);
										}

									} else {
										holder.minus.setVisibility(View.GONE);
										holder.itemCount.setVisibility(View.GONE);
										}
									// The button's window position is the dot's start point; it is
									// read at click time because the row may have scrolled since
									// it was bound.
									int[] start_location = new int[2];
									v.getLocationInWindow(start_location);
									buyImg = new ImageView(mActivity);
									buyImg.setImageResource(R.drawable.lock_pattern_node_pressed);
									setAnim(buyImg, start_location);
								
									}else{
										Toast.makeText(mActivity, "不要太贪心哦，已经超出限购数量了！", Toast.LENGTH_SHORT).show();
									}
							}else{
								prices =Float.parseFloat(price);
								productInfoDetail.setCartCount(newCount);
								EventBus.getDefault().post(new ProductCount("加",0,prices));
							if (newCount > 0) {
								holder.minus.setVisibility(View.VISIBLE);
								holder.itemCount.setVisibility(View.VISIBLE);
								holder.itemCount.setText("" + newCount);
								if(ProductFragment.proDetail.contains(productInfoDetail)){
									int index = ProductFragment.proDetail.indexOf(productInfoDetail);
									ProductFragment.proDetail.set(index, productInfoDetail);
								}else{
									ProductFragment.proDetail.add(productInfoDetail);
								}
							} else {
								holder.minus.setVisibility(View.GONE);
								holder.itemCount.setVisibility(View.GONE);
							}
							int[] start_location = new int[2];
							v.getLocationInWindow(start_location);
							buyImg = new ImageView(mActivity);
							buyImg.setImageResource(R.drawable.lock_pattern_node_pressed);
							setAnim(buyImg, start_location);
							}
					}else{
						// When stock is zero or not above the current count, a dialog shows and
						// the count is left unchanged.
						new AlertDialog.Builder(mActivity).setMessage("该商品库存不足，看看其他商品吧！").setPositiveButton("确定", null).show();
					}
					}
				});
		 	
		 	// Lowers the count by one and posts a "减" event with the current unit price, using the
		 	// "xian" form for activity products just as the plus handler does.
		 	holder.minus.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					ProductInfoDetail productInfoDetail = info.get(position);
					String price = productInfoDetail.getPrice();
					int count  = productInfoDetail.getCartCount();
					final int  newCount = --count;
					prices =Float.parseFloat(price);
					productInfoDetail.setCartCount(newCount);
					
					if("1".equals(productInfoDetail.getIsJoinActivity())){
						EventBus.getDefault().post(new ProductCount("减",0,prices,"xian"));
					}else{
						EventBus.getDefault().post(new ProductCount("减",0,prices));
					}
					
					// While the count stays positive, the product remains in proDetail with its
					// new count. At zero it is removed from proDetail, and the minus button and
					// count are hidden.
					if (newCount > 0) {
						holder.itemCount.setText("" + newCount);
						if(ProductFragment.proDetail.contains(productInfoDetail)){
							int index = ProductFragment.proDetail.indexOf(productInfoDetail);
							ProductFragment.proDetail.set(index, productInfoDetail);
						}else{
							ProductFragment.proDetail.add(productInfoDetail);
						}
				
					} else {
						ProductFragment.proDetail.remove(productInfoDetail);
						holder.minus.setVisibility(View.GONE);
						holder.itemCount.setVisibility(View.GONE);
					}
					}
				});
	     
		        return convertView;
		    }
		
		
		  /**
		   * Overlay added to the window's decor view for the latest animation; each animation also
		   * keeps its own reference in a local.
		   */
		  private ViewGroup anim_mask_layout;// 动画层
		    
		/**
		 * Draws v (a new dot image) above the whole window at start_location, moves it toward
		 * shopCart over 400 ms, then removes its overlay.
		 */
		private void setAnim(final View v, int[] start_location) {
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			// Captured locally because a later click replaces anim_mask_layout; the end callback
			// must remove the layer this call created, not the newest one.
			final ViewGroup layer = anim_mask_layout;
			anim_mask_layout.addView(v);
			final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);// 将imageView添加到动画图层中
			int[] end_location = new int[2];
			shopCart.getLocationInWindow(end_location);
			// Offsets are relative to the start point, and the X target sits 70 px left of the
			// cart's left edge. Example: start (600, 800) and cart (100, 1500) give endX = -570
			// and endY = 700.
			int endX = 0 - start_location[0] + (end_location[0] - 70);// 动画位移的X坐标
			int endY = end_location[1] - start_location[1];// 动画位移的y坐标
			TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			// Y accelerates while X moves linearly, so the combined path bends rather than running
			// straight.
			TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			// false lets each child keep its own interpolator; setDuration on the set applies the
			// 400 ms to both children.
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(400);// 动画的执行时间
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new Animation.AnimationListener() {
				   // 动画的开始
				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}
				// 动画的结束
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the dot and counts the finished animation in buyNum.
					v.setVisibility(View.GONE);
					buyNum++;	
					// Removing the layer is posted rather than done inside the callback, which
					// runs while the view tree it would change is being drawn.
					layer.post(new Runnable() {
						@Override
						public void run() {
							((ViewGroup) mActivity.getWindow().getDecorView()).removeView(layer);
						}
					});
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

		}
		
		/**
		 * 创建动画层
		 */
		private ViewGroup createAnimLayout() {
			// The layer fills the decor view, so margins given in window coordinates place a child
			// at the same screen spot it came from.
			ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
			LinearLayout animLayout = new LinearLayout(mActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			animLayout.setLayoutParams(lp);
			animLayout.setId(Integer.MAX_VALUE);
			animLayout.setBackgroundResource(android.R.color.transparent);
			rootView.addView(animLayout);
			return animLayout;
		}
		
		/**
		 * 设置View在动画层中的位置
		 */
		private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
			// Uses the window location as left and top margins within the full-window layer; the
			// size wraps the image.
			int x = location[0];
			int y = location[1];
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			view.setLayoutParams(lp);

			return view;
		}
		/**
		 * Holds one row's child views, found once when the row is inflated and stored as the row's
		 * tag.
		 */
		class ViewHolder {
	        TextView name;
	        ImageView productImage;
	        TextView price;
	        TextView stock;
	        TextView itemCount;
	        ImageView minus;
	        ImageView add;
	        ImageView kindImg;
	        RelativeLayout visaLayout;
	    }
	}
