/*
 * List adapter that turns a list of string maps into rows of three text fields, reading the keys
 * "title", "artist" and "duration" from each map. getCount follows the size of the list, while
 * getItem and getItemId both return the position itself.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListAdapter  extends BaseAdapter {

		private Activity activity;
	    private ArrayList items;
	    /**
	     * This field is static, so each new adapter replaces the inflater shared by all instances
	     * with one from its own activity.
	     */
	    private static LayoutInflater inflater=null;
	    
	    public HistoryListAdapter(Activity a, ArrayList items) {
	        activity = a;
	        this.items=items;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public int getCount() {
	        return items.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        try
	        { 
		        // A recycled row view is reused as it is; the row layout is inflated only when
		        // none is passed in.
		        if(convertView==null)
		            vi = inflater.inflate(R.layout.historylistrowview, null);
	
		        TextView title = (TextView)vi.findViewById(R.id.title); // title
		        TextView artist = (TextView)vi.findViewById(R.id.artist); // artist name
		        TextView duration = (TextView)vi.findViewById(R.id.duration); // duration
		        
		        // Each item must be a HashMap of strings; any other type throws inside the try, is
		        // logged, and the row is returned without new text.
		        HashMap<String, String> row = (HashMap<String, String>) items.get(position);
		        
		        // Setting all values in listview
		        title.setText(row.get("title"));
		        artist.setText(row.get("artist"));
		        duration.setText(row.get("duration"));
	        }
	        catch (Exception ex) {
				Log.e("CDSListAdapter", "getView", ex);
				getApp().logException("CDSListAdapter", "getView", ex);
			} 
	        
	        return vi;
	    }    
	    
	    public CDSApplication getApp() {
			return CDSApplication.getInstance();
		}
}
