/*
 * Holds one lazily created instance that wraps an inflated progress layout. showDialog and
 * dissmissDialog only switch the container's visibility, and setTextValue sets the label.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.galvomex.business.R;

@SuppressLint("NewApi")
public class ProgressBarView {
	private Context context;
	private static ProgressBarView instance = null;
	private LayoutInflater layoutInflater;
	private ProgressBar progressbar_pb;
	private TextView progressbar_pt;
	private LinearLayout progressbar_linear;
	private View view;
	
	private ProgressBarView(Context context){
		this.context = context;
		initProgressbar();
	}
	
	public static ProgressBarView getInstance(Context context) {
		// Only the first call's context is kept; later calls return that same instance and ignore
		// the context they pass.
		if (instance == null) {
			instance = new ProgressBarView(context);
		}
		return instance;
	}
	
	/**
	 * Calling this again replaces the held views with a fresh inflation.
	 */
	public void initProgressbar(){
		layoutInflater = LayoutInflater.from(this.context);
		view = layoutInflater.inflate(R.layout.progress_large, null);
		progressbar_pb=(ProgressBar) view.findViewById(R.id.progressbar_pb);
		progressbar_pt=(TextView) view.findViewById(R.id.progressbar_pt);
		progressbar_linear=(LinearLayout) view.findViewById(R.id.progressbar_linear);
	}
	
	public void showDialog(){
		progressbar_linear.setVisibility(View.VISIBLE);
		// The maximum is reset to 100 on every show, so progress values are read on a 0 to 100
		// scale.
		progressbar_pb.setMax(100);
	}
	
	public void dissmissDialog(){
		// GONE also frees the container's layout space, unlike INVISIBLE.
		progressbar_linear.setVisibility(View.GONE);
	}
	
	@SuppressLint("NewApi")
	public void setTextValue(CharSequence text){
		this.progressbar_pt.setText(text);
	}
}
