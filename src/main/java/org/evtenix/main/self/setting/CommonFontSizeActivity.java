/*
 * Lets the user pick one of four font sizes and hands the choice back to the caller as an activity
 * result. onCreate builds the views, then getDate reads the current size from the launching
 * intent's "fontSize" extra and marks the matching row. Later row taps go through onClick to
 * changeStatus, which records the row index in type and redraws all four radio images. The save
 * button turns type back into one of the four size words and returns it under the same "fontSize"
 * extra with RESULT_OK. The back button finishes without setting a result.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class CommonFontSizeActivity extends YSBaseActivity implements
		OnClickListener {

	private LinearLayout titlebar;
	private Intent intent;
	private TextView back_btn, addfriend, title;

	private RelativeLayout small_font_layout, middle_font_layout,
			big_font_layout, super_big_font_layout;
	private ImageView small_image, middle_image, big_image, super_big_image;
	private TextView small_text, middle_text, big_text, super_big_text;

	/**
	 * Holds the extra exactly as received; only getDate reads it.
	 */
	private String fontSize; // small  middle  big superbig
	/**
	 * A word's position in this array matches the type index it selects, and the save branch in
	 * onClick writes the same four words literally, so the two must stay in step.
	 */
	private static final String[] FONT_SIZE_TYPE = { "small","middle","big","superbig" };
	// 0 1 2 3
	private int type;
	/**
	 * Row labels loaded from resources; the array must hold at least four entries because init
	 * reads indexes 0 to 3.
	 */
	private String fontTpye[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_common_fontsize);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		intent = getIntent();
		// init has to run first: getDate calls changeStatus, which compares against and redraws
		// the image views that init looks up.
		init();
		getDate();
	}

	private void init() {
		fontTpye=getResources().getStringArray(R.array.fontarray);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("修改字体大小");
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		back_btn.setOnClickListener(this);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		// The titlebar's addfriend button is relabelled and acts as the save action, handled in
		// onClick's addfriend_btn branch.
		addfriend.setText("保存");
		addfriend.setOnClickListener(this);

		small_font_layout = (RelativeLayout) findViewById(R.id.small_font_layout);
		middle_font_layout = (RelativeLayout) findViewById(R.id.middle_font_layout);
		big_font_layout = (RelativeLayout) findViewById(R.id.big_font_layout);
		super_big_font_layout = (RelativeLayout) findViewById(R.id.super_big_font_layout);

		small_text = (TextView) findViewById(R.id.small_text);
		middle_text = (TextView) findViewById(R.id.middle_text);
		big_text = (TextView) findViewById(R.id.big_text);
		super_big_text = (TextView) findViewById(R.id.super_big_text);

		small_image = (ImageView) findViewById(R.id.small_image);
		middle_image = (ImageView) findViewById(R.id.middle_image);
		big_image = (ImageView) findViewById(R.id.big_image);
		super_big_image = (ImageView) findViewById(R.id.super_big_image);

		small_font_layout.setOnClickListener(this);
		middle_font_layout.setOnClickListener(this);
		big_font_layout.setOnClickListener(this);
		super_big_font_layout.setOnClickListener(this);
		
		// Labels are assigned in the order small, middle, big, superbig, so the resource array
		// must list them in that order.
		small_text.setText(fontTpye[0]);
		middle_text.setText(fontTpye[1]);
		big_text.setText(fontTpye[2]);
		super_big_text.setText(fontTpye[3]);
		
	}

	/**
	 * Anything other than small, big or superbig, including "middle" itself or an unknown word,
	 * selects the middle row; for example "large" gives middle_image and type 1.
	 */
	private void getDate() {
		fontSize = intent.getStringExtra("fontSize");
		if (fontSize.equals(FONT_SIZE_TYPE[0])) {
			changeStatus(small_image);
		} else if (fontSize.equals(FONT_SIZE_TYPE[2])) {
			changeStatus(big_image);
		} else if (fontSize.equals(FONT_SIZE_TYPE[3])) {
			changeStatus(super_big_image);
		} else {
			changeStatus(middle_image);
		}
	}

	/**
	 * Matches by reference, sets type to the row's index and draws the selected image for that row
	 * and the unselected one for the other three, so exactly one row shows as chosen; a view that
	 * is none of the four changes nothing.
	 */
	private void changeStatus(ImageView view) {
		if (view == small_image) {
			type = 0;
			upDateImageUi(view, true);
			upDateImageUi(middle_image, false);
			upDateImageUi(big_image, false);
			upDateImageUi(super_big_image, false);
		} else if (view == middle_image) {
			type = 1;
			upDateImageUi(view, true);
			upDateImageUi(small_image, false);
			upDateImageUi(big_image, false);
			upDateImageUi(super_big_image, false);
		} else if (view == big_image) {
			type = 2;
			upDateImageUi(view, true);
			upDateImageUi(small_image, false);
			upDateImageUi(middle_image, false);
			upDateImageUi(super_big_image, false);
		} else if (view == super_big_image) {
			type = 3;
			upDateImageUi(view, true);
			upDateImageUi(small_image, false);
			upDateImageUi(middle_image, false);
			upDateImageUi(big_image, false);
		}
	}

	/**
	 * Decodes a new bitmap from the drawable on every call: true gives the focused radio-on image,
	 * false the disabled one.
	 */
	private void upDateImageUi(ImageView imgView, boolean b) {
		if (b) {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(),
					R.drawable.btn_radio_on_focused_holo_dark));
		} else {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(),
					R.drawable.btn_radio_on_disabled_holo_light));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.small_font_layout:
			changeStatus(small_image);
			break;
		case R.id.middle_font_layout:
			changeStatus(middle_image);
			break;
		case R.id.big_font_layout:
			changeStatus(big_image);
			break;
		case R.id.super_big_font_layout:
			changeStatus(super_big_image);
			break;
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
		case R.id.reg_back_btn:
			finish();
			break;
		// Maps type back to a word; after tapping the big row, type is 2 and "big" is returned.
		// getDate always sets type to 0–3 during onCreate, so fontType is never left empty.
		case R.id.addfriend_btn:
			Intent returnIntent = new Intent();
			String fontType = "";
			if (type == 0) {
				fontType = "small";
			} else if (type == 1) {
				fontType = "middle";
			} else if (type == 2) {
				fontType = "big";
			} else if (type == 3) {
				fontType = "superbig";
			}
			returnIntent.putExtra("fontSize", fontType);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
