/*
 * Holds a friend's id, name and picture URL, and turns the URL into a displayable image. Setting
 * the URL starts an AsyncTask that downloads the image in the background and stores it through
 * setPicture once done, so getPicture returns null until then, or stays null if the load fails.
 */
package com.soldavex.social;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Friend {
	private String id;
	private String name;
	private String pictureUrl;
	private Drawable picture = null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String picture) {
		this.pictureUrl = picture;
		// Each call starts a new download; the result is applied on the main thread in
		// onPostExecute.
		new PictureLoader().execute(new String[] { picture });
	}
	public Drawable getPicture() {
		return picture;
	}
	public void setPicture(Drawable picture) {
		this.picture = picture;
	}
	
	class PictureLoader extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPicture((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onPictureLoaded((Drawable) result);
		}
		
		protected void onPictureLoaded(Drawable result) {
			setPicture(result);
			cancel(true);
		}
		
		protected Drawable loadPicture(String[] params) {
			Drawable d = null;
			try {
				URL url = new URL(params[0]);
				// The stream is closed by try-with-resources; a bad URL or IO error is printed and
				// null is returned, leaving picture null.
				try (InputStream in = (InputStream) url.getContent()) {
					d = Drawable.createFromStream(in, "src");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return d;
		}
		
	}
	
}
