package com.soldavex.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * One row per AppInfo. Icons are fetched by one download task per game, started in the
 * constructor.
 */
public class GameListAdapter extends ArrayAdapter {

    private Activity activity;
    private ArrayList<AppInfo> games = new ArrayList();

    /**
     * Static: shared by all adapter instances and never cleared here. Icons are appended as their
     * downloads finish.
     */
    private static ArrayList<Drawable> icons = new ArrayList<Drawable>();

    public GameListAdapter(Activity activity, ArrayList<AppInfo> games) {
        super(activity, android.R.layout.simple_list_item_1);

        this.activity = activity;
        this.games = games;
        for (int i = 0; i < games.size(); i++) {
            // A failed download adds no icon.
            new ImageTask().execute(new String[]{games.get(i).getIconUrl()});
        }
    }

    @Override
    public int getCount() {
        if (games != null) {
            return games.size();
        } else {
            return 0;
        }
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        row = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_gamelist_row"),null);

        TextView title = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_id_gamename"));
        title.setText(games.get(position).getName());

        final ImageView icon = (ImageView) row.findViewById(SdkUtils.getResourceId(activity, "id_icon"));
        // Until an icon exists at this index, the progress bar stays visible.
        if (position < icons.size()) {
            ((ProgressBar) row.findViewById(SdkUtils.getResourceId(activity, "id_progress"))).setVisibility(View.GONE);
            icon.setImageDrawable(icons.get(position));
        }

        TextView gameAmount = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_gamer_amount"));
        // viewType is shown as the player count. The label is English when logged in and
        // Vietnamese otherwise.
        gameAmount.setText(games.get(position).getViewType() + " " + (!SdkUtils.isSessionEmpty()? "players": "người chơi"));

        ImageView download = (ImageView) row.findViewById(SdkUtils.getResourceId(activity, "id_download"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the intent from the SDK's activity rather than this adapter's.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(games.get(position).getUrl()));
                SoldaVex.getInstance().getContext().startActivity(browserIntent);
            }
        });
        return row;
    }

    class ImageTask extends AsyncTask {
        /**
         * Returns null on a malformed URL or I/O failure. "src name" is only the drawable's source
         * name.
         */
        protected Drawable downloadIcon(String... url) {
            Drawable img = null;
            try {
                img = Drawable.createFromStream(
                        (InputStream) new URL(url[0])
                                .getContent(), "src name");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return img;
        }

        protected void applyIcon(Drawable image) {
            if (image != null) {
                icons.add(image);
                GameListAdapter.this.notifyDataSetChanged();
            }
            cancel(true);
        }

        /**
         * Runs on the UI thread, so icons and notifyDataSetChanged are only touched there.
         */
        protected void onPostExecute(Object image) {
            applyIcon((Drawable) image);
        }

        @Override
        protected Object doInBackground(Object[] finneen) {
            return downloadIcon((String[]) finneen);
        }
    }
}
