/*
 * Holds public fields only, with no behaviour, so list code can fill and reread a row's widgets
 * without looking them up again. Reference fields stay null and int fields 0 until the code
 * building the row sets them.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one offerwall row, found once by their ids and kept with the row.
 */
public class APListViewHolder {

	public LinearLayout listRowLinearLayout;
	public RelativeLayout socialLayout;
	public ImageView couponBadgeImageView;
	public LinearLayout ivLinearLayout;
	public ImageView thumbImageView;
	public ImageView badgeIv;
	public TextView campaignNameText;
	public TextView campaignInfoText;
	public TextView campaignRewardInfo1;
	public TextView campaignRewardText;
	public TextView friendText;
	public TextView d_dayText;
	public LinearLayout completeLayout;
	public TextView completeTv1;
	public TextView completeTv2;
	public ImageView arrowIv;
	public LinearLayout socialFriendLayout;
	public LinearLayout socialD_dayLayout;
	public LinearLayout typeLinearLayout;
	public LinearLayout infoLayout;
	public View cached_view;
	/**
	 * Plain ints that nothing here checks or bounds.
	 */
	public int position;
	public int badgeType;
}
