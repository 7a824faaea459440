/*
 * Android screen that shows the custom_dialog_edit layout and turns each of its eight buttons into
 * a link to one demo activity. onCreate looks the buttons up by id and registers this activity as
 * their shared click listener. onClick maps the clicked view's id to the activity to start, and it
 * is the only place that pairs ids with screens.
 */
package test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.galvomex.business.R;

public class Main extends Activity implements View.OnClickListener{
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;


	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after
	 * previously being shut down then this Bundle contains the data it most
	 * recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain all eight ids used below. findViewById returns null for a
		// missing id, and the setOnClickListener call on that button would then throw.
		setContentView(R.layout.custom_dialog_edit);
		
		btn1 = (Button) findViewById(R.id.decode_failed);
		btn2 = (Button) findViewById(R.id.decode_succeeded);
		btn3 = (Button) findViewById(R.id.encode_failed);
		btn4 = (Button) findViewById(R.id.encode_succeeded);
		btn5 = (Button) findViewById(R.id.launch_product_query);
		btn6 = (Button) findViewById(R.id.quit);
		btn7 = (Button) findViewById(R.id.restart_preview);
		btn8 = (Button) findViewById(R.id.return_scan_result);
		
		// One listener serves all eight buttons, so onClick has to tell them apart by view id.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A click from a view whose id matches no case starts nothing.
		switch(v.getId()){
		case R.id.decode_failed:
			// Each case starts a new activity on top of this one, so the back key returns to this
			// menu.
			startActivity(new Intent(Main.this, SlidePageViewDemoActivity.class));
			break;
		case R.id.decode_succeeded:
			startActivity(new Intent(Main.this, PressNavigationBarDemoActivity.class));
			break;
		case R.id.encode_failed:
			startActivity(new Intent(Main.this, RollNavigationBarDemoActivity.class));
			break;
		case R.id.encode_succeeded:
			startActivity(new Intent(Main.this, UIADemoActivity.class));
			break;
		case R.id.launch_product_query:
			
			startActivity(new Intent(Main.this, TabWigetViewpager.class));
			break;
		case R.id.quit:			
			startActivity(new Intent(Main.this, ViewPagerAndIndicator.class));
			break;
		case R.id.restart_preview:
			startActivity(new Intent(Main.this, Toach2ChangeActivity.class));
			break;	
		case R.id.return_scan_result:
			startActivity(new Intent(Main.this, ViewPagerForbiddenScrollActivity.class));
			break;	
		}

	}
 
}
