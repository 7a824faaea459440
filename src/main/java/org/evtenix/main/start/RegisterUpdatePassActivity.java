/*
 * Asks for a new password twice and checks both entries on the complete button. An empty field or
 * a mismatch shows a toast; when both match, the click handler does nothing more.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.business.R;

public class RegisterUpdatePassActivity extends Activity implements View.OnClickListener{
	private TextView back_btn,title,addfriend;
	private LinearLayout titlebar;
	private EditText pass1,pass2;
	private Button complate_btn;
	private String password="";
	private String password2="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_updatepass);
		// titlebar must be found before loadView, because the back button and title are looked up
		// inside it.
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}
	
	private void loadView(){
		pass1=(EditText) findViewById(R.id.reg_password);
		pass2=(EditText) findViewById(R.id.reg_password2);
		complate_btn=(Button) findViewById(R.id.complate_btn);
		back_btn=(TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend=(TextView) findViewById(R.id.addfriend_btn);
		title=(TextView) titlebar.findViewById(R.id.title);
		title.setText("设置新密码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void listenerView(){
		complate_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.complate_btn:
			password=pass1.getText().toString();
			password2=pass2.getText().toString();
			// Raw text is compared without trimming, so "abc " and "abc" count as different
			// passwords.
			if (!password.equals("")&&!password2.equals("")) {
				if (!password
						.equals(password2)) {					
					Toast.makeText(this, getString(R.string.register_activity_different), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
