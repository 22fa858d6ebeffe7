/*
 * Feeds an Android list with one row per campaign model. getView builds a row through
 * RowListView.MakeRowListView on first use, keeps its child views in an APListViewHolder stored as
 * the view's tag, then fills images, texts and colors from the model and starts a thumbnail
 * download. Badge, arrow and background images are read from class-path resources by an integer
 * code and kept in a static cache that every adapter instance shares. Rows with badge type 8 or
 * 111 take a coupon layout with a friend count, a D-day label and a completed overlay, while every
 * other type shows a badge and an arrow or complete button.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APListViewAdapter extends BaseAdapter {
	private String TAG = "APListViewAdapter";
	
	private Context context;
	private List<ApListJsonArrayModel> data;
	private APListJsonParser jsonParser;
	
	/**
	 * getView appends one entry for each image it sets on a row, so the same cached bitmap can
	 * appear here many times, once per bind.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Row width and height handed to RowListView.MakeRowListView; width also sizes the info column
	 * and caps the reward text widths.
	 */
	private int width;
	private int height;
	
	/**
	 * Stores the references only; data may be null, in which case getCount reports zero rows until
	 * setList supplies a list.
	 */
	public APListViewAdapter(Context context, int width, int height,List<ApListJsonArrayModel> data, APListJsonParser jsonParser){
		this.context = context;
		
		this.data = data;
		this.jsonParser = jsonParser;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Static, so decoded images are shared across adapters. It is keyed by code, not by path, so
	 * codes 1, 101 and 103 each get their own entry for the same CPC file.
	 */
	private static HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer, Bitmap>();
	
	/**
	 * Returns the cached bitmap for a code, or decodes the matching class-path PNG once and caches
	 * it; codes 8 and 111 return null without touching the cache.
	 */
	private Bitmap getImageByCode(int code){
		String resourcePath = "";
		Bitmap bitmap = null;
		
		// Tested with containsKey rather than a null check, so a null stored after a failed decode
		// is returned again without a new attempt.
		if(mImageCache.containsKey(code)){
			bitmap = mImageCache.get(code);
		}
		else{
			switch(code){
				//loading image
				case 98:
					resourcePath = "com/igaworks/adpopcorn/res/adpopcorn_loading.png"; 
					break; 
				//complete button
				case 99:
					resourcePath = "com/igaworks/adpopcorn/res/adpopcorn_event_complete_btn.png";
					break;
				//social backgrounds and badge
				case 95:
					resourcePath = "com/igaworks/adpopcorn/res/social/adpopcorn_d_day_bg.png";
					break;
				case 96:
					resourcePath = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_list_bg.png";
					break;
				case 97:
					resourcePath = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_badge.png";
					break;
				//arrow
				case 0:
					resourcePath = "com/igaworks/adpopcorn/res/adpopcorn_arrow_p.png";
					break;
					
				//CPC
				case 1:
				case 101:
				case 103:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_cpc.png";
					break;
				//CPV
				case 3:
				case 104:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_cpv.png";
					break;
				//CPI
				case 6:
				case 105:
				case 7:
				case 107:
				case 108:
				case 110:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
					break;
				//CPA
				case 2:
				case 100:
				case 102:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_cpa.png";
					break;
				//SNS
				case 4:
				case 106:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_facebook.png";
					break;
				case 5:
					resourcePath ="com/igaworks/adpopcorn/res/adpopcorn_badge_twitter.png";
					break;
				//<for Social>
				case 94:
					resourcePath = "com/igaworks/adpopcorn/res/social/adpopcorn_friend_icon.png";
					break;
				//social coupon rows have no badge image
				case 8:
				case 111:
					return bitmap;
				default:
					break;
			}
			// The PNGs are read through the context's class loader, so they must be packaged as
			// Java resources on the class path; decodeStream yields null when it cannot decode,
			// and that null is cached too.
			bitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream(resourcePath));
			mImageCache.put(code, bitmap);
		}
		
		return bitmap;
	}
	
	@Override
	public int getCount() { 
		// A null list yields zero rows, so the list does not ask getView for any position.
		return data == null ? 0 : data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Scratch copies of the model fields, overwritten at the start of every getView call, so they
	 * only ever hold the row last bound.
	 */
	private String imageUrl;
	private String campaignName;
	private String campaignInfo;
	private String campaignRewardInfo;
	private String campaignType;
	private int badgeType;
	private boolean IsSNSType;
	private String tag;
	private String linkedUrl;
	private boolean isComplete;
	private String popupMessage;
	private int remainDay;
	private int completeCount;
	private String earnRewardString;
	
	/**
	 * A maxWidth of 0 leaves the view's width limit untouched. The flag named textAllCaps is
	 * passed to setSingleLine, so true keeps the text on one line, which is what lets END
	 * ellipsizing cut it; callers cap the reward texts at 0.1 and 0.4 of the row width, e.g. 72
	 * and 288 for a width of 720.
	 */
	private void makeTextView(TextView tv, String text, int textSize, int maxWidth, int color, Typeface font, int style, boolean textAllCaps, TextUtils.TruncateAt truncateAt){
		tv.setText(text);tv.setTextSize(textSize);
		if(maxWidth != 0)tv.setMaxWidth(maxWidth);
		tv.setTextColor(color);
		tv.setTypeface(font, style);
		tv.setSingleLine(textAllCaps);
		tv.setEllipsize(truncateAt);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every model field is copied before any view work, because the branches below read these
		// fields rather than the model.
		ApListJsonArrayModel model = data.get(position);
		imageUrl = model.getImageUrl();
		campaignName = model.getCampaignName();
		campaignInfo = model.getCampaignInfo();
		campaignRewardInfo = model.getCampaignRewardInfo();
		campaignType = model.getCampaignType();
		badgeType = model.getBadgeType();
		IsSNSType = model.getIsSNSType();
		tag = model.getTag();
		linkedUrl = model.getLinkedUrl();
		isComplete = model.getIsComplete();
		popupMessage = model.getPopupMessage();
		remainDay = model.getRemainDay();
		completeCount = model.getCompleteCount();
		earnRewardString = model.getEarnRewardString();
		
		APListViewHolder holder = null;
		
		if(view == null){
			holder = new APListViewHolder();
			
			// The row is built from the model at this position; later models reuse the same
			// structure through the holder.
			view = RowListView.MakeRowListView(context, width, height, model, jsonParser);
			
			// Child views are found once by the fixed integer ids the built row carries; later
			// binds go through the holder and skip findViewById.
			holder.listRowLinearLayout = (LinearLayout)view.findViewById(1);
			
			holder.socialLayout = (RelativeLayout)view.findViewById(2);
			holder.couponBadgeImageView = (ImageView)view.findViewById(3);
			
			holder.ivLinearLayout = (LinearLayout)view.findViewById(4);
			holder.thumbImageView = (ImageView)view.findViewById(5);
			holder.badgeIv = (ImageView)view.findViewById(6);
			
			holder.campaignNameText = (TextView) view.findViewById(7);
			holder.campaignInfoText = (TextView) view.findViewById(8);
			holder.campaignRewardInfo1 = (TextView) view.findViewById(9);
			holder.campaignRewardText = (TextView) view.findViewById(11);
			
			holder.friendText = (TextView) view.findViewById(12);
			holder.d_dayText = (TextView) view.findViewById(13);
			
			holder.completeLayout = (LinearLayout)view.findViewById(14);
			holder.completeTv1 = (TextView) view.findViewById(15);
			holder.completeTv2 = (TextView) view.findViewById(16);
			
			holder.arrowIv = (ImageView)view.findViewById(17);
			
			holder.socialFriendLayout = (LinearLayout)view.findViewById(21);
			holder.socialD_dayLayout = (LinearLayout)view.findViewById(22);
			
			holder.typeLinearLayout = (LinearLayout)view.findViewById(100);
			holder.infoLayout = (LinearLayout)view.findViewById(99);
			
			holder.cached_view = view;
			// These record the row the view was first built for; the recycled branch does not
			// update them.
			holder.position = position;
			holder.badgeType = badgeType;
			// The tag is what lets the recycled branch get the holder back from the view.
			view.setTag(holder);
		}
		else{
			holder = (APListViewHolder) view.getTag();
			// Resets the thumbnail to the loading image so the previous row's picture doesn't show
			// while the download runs. The loading image comes from the cache.
			holder.thumbImageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(getImageByCode(98)));
			
			LinearLayout.LayoutParams arrowLayoutParams;
			//Layout Resizing for episoded offerwall.
			if(badgeType !=8 && badgeType != 111){
				if(isComplete){
					holder.typeLinearLayout.getLayoutParams().width = (int)(120.0 * ApDisplaySetter.getInverseOfScale(context));
					arrowLayoutParams = new LinearLayout.LayoutParams((int)(120.0 * ApDisplaySetter.getInverseOfScale(context)), (int)(0.6135 * (120.0 * ApDisplaySetter.getInverseOfScale(context))));
				}
				else{
					holder.typeLinearLayout.getLayoutParams().width = (int)(45.0 * ApDisplaySetter.getInverseOfScale(context));
					arrowLayoutParams = new LinearLayout.LayoutParams((int)(45.0 * ApDisplaySetter.getInverseOfScale(context)), (int)(40.0 * ApDisplaySetter.getInverseOfScale(context)));
				}
				
				holder.arrowIv.setLayoutParams(arrowLayoutParams);
				
				// Adds up the horizontal padding of the row, the info column's right side and both
				// sides of the type column, so the info column can take exactly the width left
				// over.
				int rightMargin = holder.listRowLinearLayout.getPaddingLeft() + holder.listRowLinearLayout.getPaddingRight();
				rightMargin += holder.infoLayout.getPaddingRight();
				rightMargin +=holder.typeLinearLayout.getPaddingLeft() + holder.typeLinearLayout.getPaddingRight();
				
				// Info width is row width minus thumbnail column width minus type column width
				// minus that padding; for example 720 - 150 - 45 - 30 gives 495.
				LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(width - holder.ivLinearLayout.getLayoutParams().width - holder.typeLinearLayout.getLayoutParams().width - rightMargin, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.infoLayout.setLayoutParams(infoLayoutParams);
			}
		}
		
		//initialize background for episoded offerwall
		holder.listRowLinearLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));
		// The grey fill is set first on every bind, so a recycled coupon row turned into a normal
		// row gets it back. Coupon rows then replace it with transparency and the coupon
		// background and badge images.
		if(badgeType == 8 || badgeType == 111){
			holder.listRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
			
			Bitmap bg_coupon = getImageByCode(96);
			Bitmap couponBadgeIv_bitmap = getImageByCode(97);
			holder.socialLayout.setBackgroundDrawable(new BitmapDrawable(bg_coupon));
			bitmaps.add(bg_coupon);
			holder.couponBadgeImageView.setImageBitmap(couponBadgeIv_bitmap);	
			bitmaps.add(couponBadgeIv_bitmap);
		}
		//Thumbnail container background
		holder.ivLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		
		//Thumbnail background.
		PaintDrawable paintDrawable = new PaintDrawable();
		// A 15-pixel rounded fill at alpha 10 of 255 gives a faint tint behind the thumbnail.
		paintDrawable.setCornerRadius(15.0f);
		paintDrawable.setAlpha(10);
		holder.thumbImageView.setBackgroundDrawable(paintDrawable);
		
		//OfferWall type badge image
		if(badgeType !=8 && badgeType != 111){
			holder.badgeIv.setBackgroundColor(Color.TRANSPARENT);
			// badgeType is passed straight in as the image code, so the case groups in
			// getImageByCode decide which badge a campaign type shows.
			Bitmap badge = getImageByCode(badgeType);
			holder.badgeIv.setImageBitmap(badge);	
			bitmaps.add(badge);
		}
				
		//Campaign Name
		makeTextView(holder.campaignNameText, campaignName, 15, 0, Color.parseColor("#261f1f"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		//Campaign Info
		makeTextView(holder.campaignInfoText, campaignInfo, 12, 0, Color.parseColor("#584848"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END);
		//Campaign Reward Info
		makeTextView(holder.campaignRewardInfo1, jsonParser.rewardInfo1, 12, (int)(0.1 * width), Color.parseColor("#4dacad"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		//Campaign Reward Text
		makeTextView(holder.campaignRewardText, campaignRewardInfo, 13, (int)(0.4 * width), Color.parseColor("#f55369"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		
		// Coupon rows override the colors makeTextView just applied, so this must come after those
		// calls.
		if(badgeType == 8 || badgeType == 111){
			holder.campaignNameText.setTextColor(Color.parseColor("#4c332d"));
			holder.campaignInfoText.setTextColor(Color.parseColor("#5c4c48"));
			holder.campaignRewardInfo1.setTextColor(Color.parseColor("#1668E4"));
			holder.campaignRewardText.setTextColor(Color.parseColor("#E5566A"));
		}
		//Arrow!
		if(badgeType != 8 && badgeType != 111){
			holder.arrowIv.setBackgroundColor(Color.TRANSPARENT);
			Bitmap arrow;
			
			//Completed content Modification.
			if(isComplete){
				// Completed non-coupon rows grey the name and both reward texts (the info text
				// keeps its color) and swap the arrow for the complete button image.
				int completeColor = Color.GRAY;
				holder.campaignRewardInfo1.setTextColor(completeColor);
				holder.campaignRewardText.setTextColor(completeColor);
				holder.campaignNameText.setTextColor(completeColor);
				
				arrow = getImageByCode(99);
				holder.arrowIv.setImageBitmap(arrow);
				
			}else{
				arrow = getImageByCode(0);
				holder.arrowIv.setImageBitmap(arrow);
			}
			bitmaps.add(arrow);
			
		}else{
			//friends count image
			Bitmap bitmap= getImageByCode(94);
			// The friend count is drawn on the friend icon background with a plus sign, e.g. a
			// completeCount of 3 shows "+3".
			holder.friendText.setText("+" + String.valueOf(completeCount));
			holder.friendText.setBackgroundDrawable(new BitmapDrawable(bitmap));
			holder.friendText.setTextColor(Color.WHITE);
			holder.friendText.setTypeface(null,Typeface.BOLD);	
			bitmaps.add(bitmap);
			
			//D-Day
			if(remainDay >=0 ){
				// Any non-negative remainDay is shown, e.g. 0 gives "D-0"; a negative value hides
				// the label in the branch below.
				holder.d_dayText.setText("D-"+String.valueOf(remainDay));
				holder.d_dayText.setVisibility(View.VISIBLE);
				
				Bitmap dTextBG = getImageByCode(95);
				
				holder.d_dayText.setLines(1);
				
				holder.d_dayText.setBackgroundDrawable(new BitmapDrawable(dTextBG));
				holder.d_dayText.setTextColor(Color.parseColor("#5B4D43"));
				holder.d_dayText.setTypeface(null,Typeface.BOLD);
				bitmaps.add(dTextBG);
			}
			// A recycled row hides the D-day and the completed overlay that an earlier coupon showed.
			else if(holder.d_dayText != null){
				holder.d_dayText.setVisibility(View.GONE);
			}
			//Complete Layout.
			if(isComplete){
				String completeText1 = String.format("이벤트가 종료되었습니다.", campaignName);
				// HTML text in which %d takes completeCount and %s takes earnRewardString, both
				// colored, with a line break between; it is rendered through Html.fromHtml below.
				String completeText2 = String.format("<font color='#00dff1'>%d명</font>의 친구가 쿠폰을 입력하여 <br/><font color='#00dff1'>%s</font>를 획득하였습니다.^^", completeCount, earnRewardString);
				
				holder.completeLayout.setVisibility(View.VISIBLE);
				// A color background is set first so that getBackground returns a drawable whose
				// alpha can be lowered to 180 of 255, about 70 percent opaque.
				holder.completeLayout.setBackgroundColor(Color.BLACK);
				holder.completeLayout.getBackground().setAlpha(180); //Black transparency filter
				holder.completeTv1.setText(completeText1);
				holder.completeTv1.setTextColor(Color.rgb(255, 103, 124));
				holder.completeTv1.setTextSize(15);
				holder.completeTv1.setTypeface(null,Typeface.BOLD);
				holder.completeTv2.setText(Html.fromHtml(completeText2));
				holder.completeTv2.setTextSize(13);
				holder.completeTv2.setTypeface(null,Typeface.BOLD);
			}
			else if(holder.completeLayout != null){
				holder.completeLayout.setVisibility(View.GONE);
			}
		}
			
			// The downloader takes the context through a static setter, so this call comes before
			// download, which then targets the thumbnail view reset earlier.
			APListImageDownloader.setContext(context);
			APListImageDownloader.download(imageUrl, holder.thumbImageView);
		
		return view;
	}
	
	/**
	 * This only swaps the reference; the list redraws once the caller signals a data change, for
	 * example with notifyDataSetChanged.
	 */
	public void setList(List<ApListJsonArrayModel> list){
		this.data =list;
	}
	
}
