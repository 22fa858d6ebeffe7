/*
 * Builds the view tree for one offer row of a list from an ApListJsonArrayModel: a fixed-height
 * horizontal row with a thumbnail on the left, a text column in the middle and a right column
 * whose content depends on the model. The constructor copies the badge type, tag, completion flag
 * and remaining days into fields and reads them while it lays out the children, with sizes scaled
 * by ApDisplaySetter.getInverseOfScale. Badge types 8 and 111 take a separate path: no small icon,
 * a wider right column of price, remaining-day and completion text, and a badge image overlaid on
 * the row. MakeRowListView builds a row and gives it AbsListView layout params so it can serve as
 * a list item.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;

import java.util.ArrayList;
import java.util.List;

public class RowListView extends FrameLayout {
	private String TAG = "RowListView";

	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private Context context;

	private int badgeType;
	private String tag;
	private boolean isComplete;
	private int remainDay;
	/**
	 * Logical display size in pixels from the caller. The width is the row width and the budget
	 * the middle column takes its share from. The height only sizes the right column of completed
	 * rows.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Builds the whole tree once, so a row reflects the model values read here and nothing is
	 * rebuilt later. The row height is 130*factor throughout, e.g. 130 px when the factor is 1.
	 */
	public RowListView(Context context, int displayLogicalWidthPixel, int displayLogicalHeightPixel, ApListJsonArrayModel model, APListJsonParser jsonParser) {
		super(context);
		this.context = context;
		this.width = displayLogicalWidthPixel;
		this.height = displayLogicalHeightPixel;
		badgeType = model.getBadgeType();
		tag = model.getTag();
		isComplete = model.getIsComplete();
		remainDay = model.getRemainDay();

		FrameLayout base = new FrameLayout(this.context);
		base.setLayoutParams(new FrameLayout.LayoutParams(width, (int)(130*ApDisplaySetter.getInverseOfScale(context)), 0));

		LinearLayout item_base = new LinearLayout(this.context);
		LinearLayout.LayoutParams item_baseParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		item_base.setBackgroundColor(Color.GRAY);
		item_base.setLayoutParams(item_baseParams);
		item_base.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams item_cols_params = new LinearLayout.LayoutParams(width, (int)(130*ApDisplaySetter.getInverseOfScale(context)), 0);

		// model.getTag() must not be null here. Every row whose tag is not "0" (compared
		// case-insensitively) gets a 1-pixel top margin inside the gray item_base.
		if(!tag.equalsIgnoreCase("0")){
			item_cols_params.topMargin = 1;
		}

		// The badge image is a square of 70% of the row height: with factor 1 that is
		// (int)(130*0.7) = 91 px per side.
		RelativeLayout.LayoutParams rowBadgeParams = new RelativeLayout.LayoutParams((int)(item_cols_params.height*0.7), (int)(item_cols_params.height*0.7));
		LinearLayout.LayoutParams item_hor_thumbParams = new LinearLayout.LayoutParams((int)(105*ApDisplaySetter.getInverseOfScale(context)), (int)(105*ApDisplaySetter.getInverseOfScale(context)));
		LinearLayout.LayoutParams item_hor_thumb_viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams item_hor_icon_imageParams = new LinearLayout.LayoutParams((int)(23*ApDisplaySetter.getInverseOfScale(context)), (int)(23*ApDisplaySetter.getInverseOfScale(context)));
		item_hor_icon_imageParams.rightMargin = 3;
		FrameLayout.LayoutParams item_hor_info_frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams item_hor_ver_right_1_layoutParams = new LinearLayout.LayoutParams((int)(45*ApDisplaySetter.getInverseOfScale(context)), LayoutParams.MATCH_PARENT);

		LinearLayout item_hor = new LinearLayout(this.context);
		item_hor.setLayoutParams(item_cols_params);
		item_hor.setOrientation(LinearLayout.HORIZONTAL);
		item_hor.setGravity(Gravity.CENTER_VERTICAL);
		item_hor.setTag(tag);
		item_hor.setPadding(15,5,5,5);
		item_hor.setId(1);

		RelativeLayout item_hor_badge_layout = new RelativeLayout(context);
		item_hor_badge_layout.setId(2);

		ImageView item_hor_badge_image = new ImageView(context);

		// For badge types 8 and 111 the RelativeLayout spans the full row. The badge image is
		// aligned to its left edge and added after the row, so it is drawn over the row's left
		// part.
		if(badgeType == 8 || badgeType == 111){
			item_hor_badge_layout.setLayoutParams(new FrameLayout.LayoutParams(item_cols_params.width, item_cols_params.height));
			item_hor_badge_image = new ImageView(context);
			item_hor_badge_image.setId(3);
			rowBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
			item_hor_badge_image.setLayoutParams(rowBadgeParams);
			item_hor_badge_image.setScaleType(ScaleType.FIT_XY);
			item_hor_badge_image.setBackgroundColor(Color.TRANSPARENT);
		}

		LinearLayout item_hor_thumb = new LinearLayout(this.context);
		item_hor_thumb.setLayoutParams(item_hor_thumbParams);
		item_hor_thumb.setGravity(Gravity.CENTER);
		item_hor_thumb.setId(4);

		ImageView item_hor_thumb_image = new ImageView(this.context);
		item_hor_thumb_image.setLayoutParams(item_hor_thumb_viewParams);
		item_hor_thumb_image.setTag("thumb");
		item_hor_thumb_image.setId(5);
		item_hor_thumb.addView(item_hor_thumb_image);

		// left //
		LinearLayout item_hor_ver_left_1_layout = new LinearLayout(this.context);
		item_hor_ver_left_1_layout.setOrientation(LinearLayout.HORIZONTAL);
		item_hor_ver_left_1_layout.setPadding(0, 0, 0, 3);
		item_hor_ver_left_1_layout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView item_hor_icon_image = new ImageView(this.context);
		item_hor_icon_image.setLayoutParams(item_hor_icon_imageParams);
		// Only non-badge rows get the 23*factor icon before the title. In badge rows the title
		// starts at the left edge of the text column.
		if(badgeType != 8 && badgeType != 111){
			item_hor_ver_left_1_layout.addView(item_hor_icon_image);
		}
		item_hor_icon_image.setId(6);
		TextView item_hor_title_text = new TextView(this.context);
		item_hor_title_text.setId(7);
		item_hor_ver_left_1_layout.addView(item_hor_title_text);

		TextView item_hor_desc_text = new TextView(this.context);
		item_hor_desc_text.setId(8);

		LinearLayout item_hor_ver_left_2_layout = new LinearLayout(this.context);
		item_hor_ver_left_2_layout.setOrientation(LinearLayout.HORIZONTAL);
		item_hor_ver_left_2_layout.setBackgroundColor(Color.TRANSPARENT);
		item_hor_ver_left_2_layout.setLayoutParams(item_hor_info_frameParams);
		TextView item_hor_frame_price = new TextView(this.context);
		item_hor_frame_price.setId(9);
		TextView item_hor_frame_price2 = new TextView(this.context);
		item_hor_frame_price2.setId(10);
		TextView space_view = new TextView(this.context);
		space_view.setId(11);
		item_hor_ver_left_2_layout.addView(item_hor_frame_price);
		item_hor_ver_left_2_layout.addView(space_view);

		// right //
		LinearLayout item_hor_ver_right = new LinearLayout(this.context);
		item_hor_ver_right.setOrientation(LinearLayout.VERTICAL);
		item_hor_ver_right.setId(100);

		// Right column width: complete rows use height*0.3*factor, badge rows use 90*factor, and
		// other rows keep the 45*factor set above. This local width shadows the field; the screen
		// width in item_hor_ver_topParams is the field.
		if(isComplete) {
			int width = (int)(height * 0.3 * ApDisplaySetter.getInverseOfScale(this.context));
			item_hor_ver_right_1_layoutParams.width = width;
		}
		else if(badgeType == 8 || badgeType == 111) {
			item_hor_ver_right_1_layoutParams.width = (int)(90 * ApDisplaySetter.getInverseOfScale(this.context));
		}

		item_hor_ver_right.setGravity(Gravity.CENTER);
		item_hor_ver_right.setLayoutParams(item_hor_ver_right_1_layoutParams);

		// Non-badge rows show one image in the right column: 120 by 120*0.6135 (times factor) when
		// complete, 40 by 40 (times factor) otherwise.
		if(badgeType != 8 && badgeType != 111) {
			ImageView item_hor_ver_right_1_image = new ImageView(this.context);
			item_hor_ver_right_1_image.setId(17);

			FrameLayout.LayoutParams item_hor_ver_right_1_imageParams = null;

			if(isComplete){
				item_hor_ver_right_1_imageParams = new FrameLayout.LayoutParams((int)(120*ApDisplaySetter.getInverseOfScale(this.context)), (int)(120*ApDisplaySetter.getInverseOfScale(this.context)*0.6135));
				// This overwrites the height*0.3 width set above with 120*factor. It is the same
				// params object as item_hor_ver_right_1_layoutParams, so the width sum in
				// item_hor_ver_topParams sees 120.
				item_hor_ver_right.getLayoutParams().width = (int)(120*ApDisplaySetter.getInverseOfScale(context));
				item_hor_ver_right_1_image.setMaxWidth((int)(120*ApDisplaySetter.getInverseOfScale(this.context)));
				item_hor_ver_right_1_image.setMaxHeight((int)(120*ApDisplaySetter.getInverseOfScale(this.context)*0.6135));
			}
			else {
				item_hor_ver_right_1_imageParams = new FrameLayout.LayoutParams((int)(40*ApDisplaySetter.getInverseOfScale(this.context)), (int)(40*ApDisplaySetter.getInverseOfScale(this.context)));
			}

			item_hor_ver_right_1_image.setLayoutParams(item_hor_ver_right_1_imageParams);
			item_hor_ver_right.addView(item_hor_ver_right_1_image);
		}
		else {
			// Badge rows stack text views instead. The right column here is 90*factor wide, or
			// height*0.3*factor when complete, because the 120 override runs only in the non-badge
			// branch.
			LinearLayout item_hor_ver_right_1_1_layout = new LinearLayout(this.context);
			item_hor_ver_right_1_1_layout.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams item_hor_ver_right_1_1_layoutParams = new FrameLayout.LayoutParams(item_hor_ver_right_1_layoutParams.width, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
			item_hor_ver_right_1_1_layout.setPadding(0, 10, 0, 0);
			item_hor_ver_right_1_1_layout.setLayoutParams(item_hor_ver_right_1_1_layoutParams);

			TextView item_hor_ver_right_price = new TextView(this.context);
			item_hor_ver_right_price.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			FrameLayout.LayoutParams item_hor_ver_right_priceParams = new FrameLayout.LayoutParams(item_hor_ver_right_1_layoutParams.width, (int)(item_hor_thumbParams.height * 0.45));
			item_hor_ver_right_priceParams.setMargins(0, 0, 0, 0);
			// Price sizing example with factor 1, not complete: width 90, height (int)(105*0.45) =
			// 47, right padding 90/8 = 11, bottom padding (int)(47*0.22) = 10, and text size
			// (int)(90*0.11*scale), which is 9 when scale is 1.
			item_hor_ver_right_price.setPadding(0, 0, item_hor_ver_right_priceParams.width/8, (int)(item_hor_ver_right_priceParams.height * 0.22));
			item_hor_ver_right_price.setLayoutParams(item_hor_ver_right_priceParams);
			item_hor_ver_right_price.setTextSize((int)(item_hor_ver_right_priceParams.width*0.11*ApDisplaySetter.getScale(this.context)));
			item_hor_ver_right_price.setId(12);

			item_hor_ver_right_1_1_layout.addView(item_hor_ver_right_price);
			item_hor_ver_right.addView(item_hor_ver_right_1_1_layout);

			// A negative remainDay means no remaining-day view. Its wrapper reuses the price
			// wrapper's params object, so both share one width and one gravity. With width 90 and
			// scale 1 the text size is (int)(90*0.2) = 18.
			if(remainDay >= 0) {
				LinearLayout item_hor_ver_right_2_layout = new LinearLayout(this.context); // remaining days view
				item_hor_ver_right_2_layout.setGravity(Gravity.CENTER);
				item_hor_ver_right_2_layout.setLayoutParams(item_hor_ver_right_1_1_layoutParams);
				TextView item_hor_ver_right_remainDay = new TextView(this.context);
				item_hor_ver_right_remainDay.setPadding(0, -5, 0, 0);
				item_hor_ver_right_remainDay.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams item_hor_ver_right_2_layout_elementParams = new FrameLayout.LayoutParams(item_hor_ver_right_1_layoutParams.width, (int)(item_hor_thumbParams.height * 0.45));
				item_hor_ver_right_remainDay.setLayoutParams(item_hor_ver_right_2_layout_elementParams);
				item_hor_ver_right_remainDay.setTextSize((int)(item_hor_ver_right_2_layout_elementParams.width*0.2*ApDisplaySetter.getScale(this.context)));
				item_hor_ver_right_2_layout.addView(item_hor_ver_right_remainDay);
				item_hor_ver_right.addView(item_hor_ver_right_2_layout);

				item_hor_ver_right_remainDay.setId(13);	
			}

			// A completed badge row adds a vertical layout of two centered text views that fills
			// the right column, below the price and any remaining-day view.
			if(isComplete) {
				LinearLayout item_hor_ver_right_3_layout = new LinearLayout(this.context); // mission complete 뷰어
				FrameLayout.LayoutParams item_hor_ver_right_3_layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				item_hor_ver_right_3_layout.setOrientation(LinearLayout.VERTICAL);
				item_hor_ver_right_3_layout.setLayoutParams(item_hor_ver_right_3_layoutParams);
				item_hor_ver_right_3_layout.setGravity(Gravity.CENTER);
				item_hor_ver_right_3_layout.setId(14);

				FrameLayout.LayoutParams item_hor_ver_right_3_layout_elementParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				FrameLayout.LayoutParams item_hor_ver_right_3_2_layout_elementParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				TextView item_hor_ver_right_price_complete_tv = new TextView(this.context);
				item_hor_ver_right_price_complete_tv.setLayoutParams(item_hor_ver_right_3_layout_elementParams);
				item_hor_ver_right_price_complete_tv.setGravity(Gravity.CENTER);
				item_hor_ver_right_price_complete_tv.setId(15);

				TextView item_hor_ver_right_price_complete_tv2 = new TextView(this.context);
				item_hor_ver_right_price_complete_tv2.setLayoutParams(item_hor_ver_right_3_2_layout_elementParams);
				item_hor_ver_right_price_complete_tv2.setGravity(Gravity.CENTER);
				item_hor_ver_right_price_complete_tv2.setId(16);

				item_hor_ver_right_3_layout.addView(item_hor_ver_right_price_complete_tv);
				item_hor_ver_right_3_layout.addView(item_hor_ver_right_price_complete_tv2);
				item_hor_ver_right.addView(item_hor_ver_right_3_layout);
			}	
		}

		LinearLayout item_hor_ver_top = new LinearLayout(this.context);
		item_hor_ver_top.setOrientation(LinearLayout.VERTICAL);
		item_hor_ver_top.setGravity(Gravity.CENTER_VERTICAL);
		item_hor_ver_top.setPadding(10, 0, 5, 0);
		item_hor_ver_top.setId(99);
		// The middle column gets whatever row width is left after the thumbnail, the final
		// right-column width and the summed paddings, so this must run after the right-column
		// width is settled above. Example with width 720, factor 1, non-badge, not complete: 720 -
		// 105 - 45 - (15 + 5 + 5 + 0 + 0) = 545.
		LinearLayout.LayoutParams item_hor_ver_topParams = new LinearLayout.LayoutParams(width - item_hor_thumbParams.width - item_hor_ver_right_1_layoutParams.width - (item_hor.getPaddingLeft() + item_hor.getPaddingRight() + item_hor_ver_top.getPaddingRight() + item_hor_ver_right.getPaddingLeft() + item_hor_ver_right.getPaddingRight()), LayoutParams.MATCH_PARENT);
		item_hor_ver_top.setLayoutParams(item_hor_ver_topParams);
		item_hor_ver_top.addView(item_hor_ver_left_1_layout);
		item_hor_ver_top.addView(item_hor_desc_text);
		item_hor_ver_top.addView(item_hor_ver_left_2_layout);

		// The order of these calls sets the left-to-right placement: thumbnail, text column, right
		// column.
		item_hor.addView(item_hor_thumb);
		item_hor.addView(item_hor_ver_top);
		item_hor.addView(item_hor_ver_right);

		// Badge rows nest the row inside the full-row RelativeLayout, with the badge image added
		// after it. Other rows go straight into item_base.
		if(badgeType != 8 && badgeType != 111) {
			item_base.addView(item_hor);
		}
		else {
			item_hor_badge_layout.addView(item_hor);
			item_hor_badge_layout.addView(item_hor_badge_image);
			item_base.addView(item_hor_badge_layout);
		}

		base.addView(item_base);

		this.addView(base);
	}

	/**
	 * Builds a row, then gives it AbsListView params that match the parent in both directions, the
	 * params type an AbsListView takes for its item views.
	 */
	public static RowListView MakeRowListView(Context context, int displayLogicalWidthPixel, int displayLogicalHeightPixel, ApListJsonArrayModel model, APListJsonParser jsonParser){
		RowListView mReturn = new RowListView(context, displayLogicalWidthPixel, displayLogicalHeightPixel, model, jsonParser);
		AbsListView.LayoutParams AbsParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		mReturn.setLayoutParams(AbsParams);

		return mReturn;
	}
}
