/*
 * Lets the user browse folders under the external storage root and return one of them. showDir is
 * the only method that changes currentDir and refills names, the list behind the adapter; startup,
 * list taps and the back key all go through it. The root checks in showDir and onKeyDown keep
 * navigation from going above rootDir. Confirm returns whatever folder is current at that moment.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 选择文件夹: 从SD卡根目录逐级进入子文件夹, 确定时把当前文件夹路径以 "filepath" 返回
 */
public class CommonSelectFolderActivity extends YSBaseActivity implements View.OnClickListener {

	private TextView mPath;
	private Button buttonConfirm, buttonCancle;
	private ListView folderList;

	/** SD卡根目录, 不再往上浏览 */
	private File rootDir;
	/** 当前文件夹 */
	private File currentDir;
	/** 当前文件夹下的子文件夹名; 不在根目录时第一项为"..", 表示上一级 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_common_select_folder);
		mPath = (TextView) findViewById(R.id.mPath);
		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonCancle = (Button) findViewById(R.id.buttonCancle);
		folderList = (ListView) findViewById(android.R.id.list);
		buttonConfirm.setOnClickListener(this);
		buttonCancle.setOnClickListener(this);

		// The adapter wraps names itself, so showDir must change that same list in place and never
		// replace it.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		folderList.setAdapter(adapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				// ".." only appears away from the root, so getParentFile here is never asked to go
				// above rootDir.
				showDir("..".equals(name) ? currentDir.getParentFile() : new File(currentDir, name));
			}
		});

		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	/** 列出一个文件夹下的子文件夹, 按名称排序 */
	private void showDir(File dir) {
		currentDir = dir;
		mPath.setText(dir.getAbsolutePath());
		names.clear();
		// At the root there is no ".." entry, which is what stops upward navigation.
		if (!dir.equals(rootDir)) {
			names.add("..");
		}
		// listFiles returns null when the folder cannot be read; the list then holds only "..", so
		// the user can still go back up.
		File[] children = dir.listFiles();
		if (children != null) {
			List<String> dirs = new ArrayList<String>();
			for (File child : children) {
				if (child.isDirectory()) {
					dirs.add(child.getName());
				}
			}
			String[] sorted = dirs.toArray(new String[dirs.size()]);
			// Case-insensitive sort, e.g. "b", "A", "c" lists as "A", "b", "c"; ".." was added
			// before the sorted names, so it stays on top.
			Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
			names.addAll(Arrays.asList(sorted));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonConfirm:
			Intent data = new Intent();
			// If the user never moved, this returns the root path.
			data.putExtra("filepath", currentDir.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.buttonCancle:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回到上一级文件夹, 在根目录时关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
