/*
 * Lists stored user names; each row can log in as that user or delete that account after
 * confirmation. Rows are recycled through a UserViewHolder tag. Tapping a name gets the session at
 * the row's position from SdkUtils, sends a login through SdkApiClient with the shared
 * ResponseHandler's listeners, and shows progress. Tapping the delete icon opens a confirm dialog,
 * which removes the session and restarts the activity.
 */
package com.soldavex.model;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter {
	private final static String TAG=UserListAdapter.class.getSimpleName();
	final Activity activity;
	/**
	 * Each element is cast to CharSequence for the name. The row position also indexes SdkUtils'
	 * stored sessions, so this list and those sessions must be in the same order.
	 */
	private ArrayList users;
	/**
	 * Drawable resource id applied as the background of every row's delete icon.
	 */
	private final int deleteBackgroundRes;
	/**
	 * One handler per adapter; its dispatch and error-dialog listeners go with every login made
	 * from this list.
	 */
	private ResponseHandler loginInfo;

	public UserListAdapter(Activity activity, ArrayList users,int deleteBackgroundRes) {
		super(activity, SdkUtils.getResourceId(activity, "layout_ingame_user_text_layout"), users);
		this.activity = activity;
		this.users = users;
		this.deleteBackgroundRes=deleteBackgroundRes;
		loginInfo=new ResponseHandler();
	}
	@Override
	public int getCount() {
		if(users!=null){
			return users.size();
		}
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					SdkUtils.getResourceId(activity, "layout_ingame_user_text_layout"), null, true);
			holder = new UserViewHolder();
			holder.name = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_username"));
			holder.deleteButton=(ImageView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_imgDelete"));
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		holder.name.setText((CharSequence) users.get(position));
		// Both listeners are set again on each getView because a recycled row may now show a
		// different position; each closure captures this call's position.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				IGSession session=SdkUtils.getSessionAt(position);
				// When no session is stored at the position, only an error is logged and no
				// progress is shown.
				if(session!=null)
				{
					SdkApiClient.getInstance().login(session.getUsername(), session.getPassword(),loginInfo.getDispatchListener(), loginInfo.getErrorDialogListener());
					SdkUtils.showProgress(activity);
				}
				else Log.e(TAG, "Cannot Login User null");

			}
		});
		holder.deleteButton.setBackgroundResource(deleteBackgroundRes);
		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The session is fetched when the icon is tapped, before the dialog opens. OK
				// therefore deletes whichever account was at that position at tap time.
				final IGSession session= SdkUtils.getSessionAt(position);
				final Dialog dialog=new Dialog(activity,SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
				dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
				TextView title=(TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_title_alertDialog"));
				// Dialog text is in English unless the UI language is Vietnamese; then
				// it is in Vietnamese.
				title.setText(SdkUtils.isSessionEmpty()!=true?"Notification":"Thông Báo");
				TextView content=(TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
				content.setText(SdkUtils.isSessionEmpty()!=true?"Want to delete this account?":"Bạn có thật sự muốn xóa tài khoản này?");
				// The back key dismisses the dialog without deleting anything, the same as the
				// cancel button.
				dialog.setCancelable(true);
				Button okay= (Button)dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
				okay.setText(SdkUtils.isSessionEmpty()!=true?"OK":"Chấp nhận");
				okay.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The session is removed when one is stored at that position, and the
						// dialog closes.
						// After the session is removed, the activity finishes and starts itself
						// again so the list is rebuilt.
						if (session != null) SdkUtils.removeSession(session.getUsername());
						dialog.dismiss();
						activity.finish();
						SdkUtils.startActivitySingleTop(activity, activity.getClass());
					}
				});
				Button cancel=(Button)dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
				cancel.setText(SdkUtils.isSessionEmpty()!=true?"NO":"Hủy");
				cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}			
		});
		return convertView;
	}

	static class UserViewHolder {
		TextView name;
		ImageView deleteButton;
	}

}
