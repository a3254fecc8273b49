/*
 * Fills a list with account names, one row per entry of the given list, each row holding a name
 * text and a delete image. Tapping a name fetches the session that SdkUtils stores at the same row
 * index and starts a login with its username and password, then shows a progress indicator.
 * Tapping the image hands the adapter and row index to AccountDeleteListener, which reads the
 * adapter's activity field. Rows are reused through a ViewHolder kept in the row view's tag.
 */
package com.soldavex.model;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SdkApiClient;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter {
    private static final String TAG = AccountAdapter.class.getSimpleName();

    /**
     * Package-visible so the delete listeners can reach the activity to build their dialog and
     * restart it.
     */
    final Activity activity;
    /**
     * One handler serves every row's login click and supplies the success and error callbacks for
     * each request.
     */
    private SessionResponseHandler listener;
    private ArrayList accounts;
    /**
     * Drawable resource id applied as the background of every row's delete image.
     */
    private final int backgroundRes;

    public AccountAdapter(Activity activity, ArrayList accounts, int backgroundRes) {
        super(activity, SdkUtils.getResourceId(activity, "layout_ingame_user_text_layout"), accounts);
        this.activity = activity;

        this.accounts = accounts;
        this.backgroundRes = backgroundRes;

        listener = new SessionResponseHandler();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        if (accounts != null) {
            return accounts.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its child views; a recycled row already
        // carries its ViewHolder in its tag, so the lookups are skipped.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_user_text_layout"), null, true);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_username"));
            holder.deleteView = (ImageView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_imgDelete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry is cast to CharSequence, so the list must hold text values.
        holder.nameView.setText((CharSequence) accounts.get(position));
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGSession user = null;
                // The session is found by row index, not by the displayed name; for example,
                // tapping row 2 logs in whichever session SdkUtils holds at index 2.
                user = SdkUtils.getSessionAt(position);
                if (user != null) {
                    SdkApiClient.getInstance().login(user.getUsername(), user.getPassword(),
                            listener.createResponseListener(),
                            listener.createDialogErrorListener());
                    SdkUtils.showProgress(activity);
                } else {
                    Log.e(TAG, "Cannot Login User null");
                }
            }
        });

        holder.deleteView.setBackgroundResource(backgroundRes);
        // A new listener is made on every bind so it captures the current position, and a recycled
        // row never keeps the index of the row it showed before.
        holder.deleteView.setOnClickListener(new AccountDeleteListener(this, position));
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }
}
