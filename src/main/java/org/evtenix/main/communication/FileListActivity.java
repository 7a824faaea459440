/*
 * Lets the user browse the external storage directory tree and pick a file, then returns its
 * absolute path under "filepath" with RESULT_OK. Every change of directory goes through showDir,
 * which updates the title, rebuilds files and refreshes the adapter; item clicks and the back key
 * both use it. Below rootDir, the files list shared by showDir, the click handler and FileAdapter
 * starts with a null entry shown as a "go up" row. Neither that row nor the back key goes above
 * rootDir.
 */
package org.evtenix.main.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 选择文件: 从SD卡根目录逐级浏览, 点中一个文件后把它的路径以 "filepath" 返回给启动者
 */
public class FileListActivity extends YSBaseActivity {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ListView frmfiles_listview;
	private FileAdapter adapter;

	/** SD卡根目录, 不再往上浏览 */
	private File rootDir;
	/** 当前目录 */
	private File currentDir;
	/** 当前目录下的文件夹和文件(文件夹在前); 不在根目录时第一项为null, 表示返回上一级 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_chat_file_list);
		context = this;
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		frmfiles_listview = (ListView) findViewById(R.id.frmfiles_listview);
		adapter = new FileAdapter();
		frmfiles_listview.setAdapter(adapter);
		frmfiles_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes files directly, the same list the adapter shows, so
				// the null row maps to position 0.
				File file = files.get(position);
				if (file == null) {
					// The null row exists only below rootDir, so moving to the parent never goes
					// above the root.
					showDir(currentDir.getParentFile());
				} else if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent data = new Intent();
					data.putExtra("filepath", file.getAbsolutePath());
					// A result is set only when a file is picked; leaving through the back button
					// or back key sends RESULT_CANCELED.
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	/** 列出一个目录: 文件夹在前, 同类按名称排序 */
	private void showDir(File dir) {
		currentDir = dir;
		// A path such as "/" has an empty name, so the full path is shown as the title instead.
		title.setText(dir.getName().length() == 0 ? dir.getPath() : dir.getName());
		files.clear();
		// File.equals compares paths, so reaching the root directory again drops the "go up" row.
		if (!dir.equals(rootDir)) {
			files.add(null);
		}
		// listFiles returns null for a directory that cannot be read; the list then holds only the
		// "go up" row, or nothing at the root.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					if (f1.isDirectory() != f2.isDirectory()) {
						// Folders come first whatever their names, so folder "b" sorts before file
						// "A". Within the same kind, names compare ignoring case, so "a.txt" comes
						// before "B.txt".
						return f1.isDirectory() ? -1 : 1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
			files.addAll(Arrays.asList(children));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回到上一级目录, 在根目录时关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The row is inflated with no parent, so any layout params on its root element are
				// not used.
				convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_communication_chat_file_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.frmfiles_icon);
				holder.name = (TextView) convertView.findViewById(R.id.frmfiles_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = files.get(position);
			if (file == null) {
				holder.icon.setImageResource(R.drawable.fileback);
				holder.name.setText("返回上一级");
			} else {
				holder.icon.setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.filetype);
				holder.name.setText(file.getName());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
