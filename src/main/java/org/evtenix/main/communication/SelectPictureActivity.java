/*
 * Offers a two-choice picture dialog on behalf of a host Activity: take a photo or pick an image.
 * The camera choice starts only when external storage is mounted; it asks the camera to write
 * temp.jpg in the given user's picture folder and uses request code TAKE_PICTURE. The pick choice
 * opens an image content chooser with CHOOSE_PICTURE. Results return to the host's
 * onActivityResult, which must tell them apart by these codes.
 */
package org.evtenix.main.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import org.galvomex.business.R;
import org.evtenix.main.utils.FileUtils;

/**
 * 聊天图片选择框
 */
public class SelectPictureActivity {

	
	/**
	 * Must be an Activity: the click handlers cast it to start activities for a result, and any
	 * other context would throw ClassCastException when a choice is made.
	 */
	private Context context;
	
	public SelectPictureActivity(Context context){
		this.context = context;
		
	}
	
	public void select(final String username) {
		final CharSequence[] items = {
				context.getString(R.string.select_take_picture),
				context.getString(R.string.select_takepicture_fromphone)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		builder.setNegativeButton(
				context.getString(R.string.select_cancel), null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Every capture targets the same temp.jpg, so a new photo overwrites
							// the previous one.
							Uri captureUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(username), "temp.jpg"));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
							((Activity)context).startActivityForResult(intent, TAKE_PICTURE);
						}else{
							// Without mounted external storage no camera starts, and a short toast
							// is shown instead.
							Toast.makeText(context,"NO SD CARD",Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						((Activity)context).startActivityForResult(intent,CHOOSE_PICTURE);
						break;

					default:
						break;
				}

			}
		});
		builder.create().show();
	}
	
	/**
	 * Same dialog as select(String), except that the camera intent also carries the row position
	 * as extra "position"; the gallery intent does not.
	 */
	public void select(final int position,final String username) {
		final CharSequence[] items = {
				context.getString(R.string.select_take_picture),
				context.getString(R.string.select_takepicture_fromphone)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		builder.setNegativeButton(
				context.getString(R.string.select_cancel), null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(username), "temp.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
							openCameraIntent.putExtra("position",position);
							((Activity)context).startActivityForResult(openCameraIntent,TAKE_PICTURE);
						}else{
							Toast.makeText(context,"NO SD CARD",Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						((Activity)context).startActivityForResult(intent,CHOOSE_PICTURE);
						break;

					default:
						break;
				}

			}
		});
		builder.create().show();
	}
	
	private static final int TAKE_PICTURE = 1234;
	/**
	 * Works out to 1234 + 3087 = 4321, so the two request codes differ.
	 */
	private static final int CHOOSE_PICTURE = TAKE_PICTURE + 3087;
}
