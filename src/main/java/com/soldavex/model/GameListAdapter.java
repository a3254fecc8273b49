/*
 * Lists AppInfo games with name, network icon and player count, and opens a game's URL when its
 * row is tapped. Each getView inflates a fresh row by resource name and hides the row's progress
 * bar. The icon loads through VolleyHelper's shared image loader, so VolleyHelper.init must
 * already have run.
 */
package com.soldavex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.VolleyHelper;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class GameListAdapter extends ArrayAdapter
{
	private ArrayList games=new ArrayList();
	private Activity activity;
	public GameListAdapter(Activity activity, ArrayList gamelist) 
	{
		super(activity, android.R.layout.simple_list_item_1);
		this.activity=activity;
		this.games=gamelist;
	}
	@Override
	public int getCount() 
	{
		if(games!=null){
			return games.size();
		}
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View row = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_gamelist_row"), null);
		TextView gamename=  (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_id_gamename"));
		Configuration config = activity.getResources().getConfiguration();
		// In landscape the name's layout params are replaced with wrap-content in both directions,
		// so its width follows the text rather than the layout file.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			gamename.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));			
		}
		gamename.setText(((AppInfo)games.get(position)).getName());
		NetworkImageView icon= (NetworkImageView)row.findViewById(SdkUtils.getResourceId(activity, "id_icon"));
		ProgressBar progress=(ProgressBar)row.findViewById(SdkUtils.getResourceId(activity, "id_progress"));
		progress.setVisibility(View.GONE);
		icon.setImageUrl(((AppInfo)games.get(position)).getIconUrl(), VolleyHelper.getImageLoader());
		TextView gamerAmount=  (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_gamer_amount"));
		// The label is in English unless the UI language is Vietnamese; then it is in
		// Vietnamese.
		gamerAmount.setText(((AppInfo)games.get(position)).getPlayerCount()+" "+(SdkUtils.isSessionEmpty()==false?"players":"người chơi"));
		ImageView download= (ImageView)row.findViewById(SdkUtils.getResourceId(activity, "id_download"));
		row.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The stored URL is parsed as it is and opened with ACTION_VIEW through the
				// SoldaVex context rather than this activity; whichever app handles that scheme
				// receives it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((AppInfo)games.get(position)).getUrl()));
				SoldaVex.getInstance().getContext().startActivity(intent);
			}
		});
		return row;
	}
}
