/*
 * Shares a text and an optional local image to Weibo through the SDK share interface passed into
 * getInstance. Both send methods trim the text so that it fits 140 characters with the school link
 * appended. They resolve the picture under the user's picture root folder, decode it to a Bitmap
 * and send the request tagged with a time-based transaction id. The multi-message variant carries
 * text and image together, while the single-message variant holds only one media object.
 */
package org.evtenix.main.sina;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;

public class WeiboShareAPI {
	
	private static WeiboShareAPI instance = null;
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	private Context context = null;
	
	private WeiboShareAPI(Context context,IWeiboShareAPI mWeiboShareAPI){
		this.context = context;
		this.mWeiboShareAPI = mWeiboShareAPI;
	}

	/**
	 * Each call builds a new wrapper and overwrites the static instance, so the latest context and
	 * share API always win.
	 */
	public static WeiboShareAPI getInstance(Context context,IWeiboShareAPI mWeiboShareAPI){
		instance = new WeiboShareAPI(context,mWeiboShareAPI);
		return instance ;
	}
	
	public void sendMultiMessage(String username,String msg,String schoolUrl,String url) {
		    
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            if (msg!= null){
                  TextObject textObject = new TextObject();
                 
                 // When msg is non-null, schoolUrl must be non-null too. The text keeps at most
                 // 140 - schoolUrl.length() characters and then appends the link, so a
                 // 150-character msg with a 20-character link becomes its first 120 characters
                 // plus the link, 140 in total.
                 textObject.text = msg.length()> (140 - schoolUrl.length())?msg.substring(0,(140 - schoolUrl.length())) + schoolUrl:msg+schoolUrl;
                 weiboMessage.textObject = textObject;
            }
            if (url != null){
            	try {
            		// The image is looked up by url inside this user's picture root directory.
            		File file = new File(FileUtils.getInstance(context).getpicture_root_path(username));
            		Uri imageUri  = ImageUtils.getImageURI(url, file);
					Log.d("分享图片路径",imageUri.toString());
					// Any failure while locating or decoding the image is only printed, and the
					// request is still sent, carrying just the text.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            		ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
           // The current time in milliseconds serves as the request's transaction id.
           request.transaction = String.valueOf(System.currentTimeMillis());
           request.multiMessage = weiboMessage;
           mWeiboShareAPI.sendRequest(request);
     }
	public void sendSingleMessage(String username,String msg,String schoolUrl,String url) {
        
          WeiboMessage weiboMessage = new WeiboMessage();
          if (msg!= null){
                TextObject textObject = new TextObject();
               
               // Same 140-character trim as the multi-message path.
               textObject.text = msg.length()> (140 - schoolUrl.length())?msg.substring(0,(140 - schoolUrl.length())) + schoolUrl:msg+schoolUrl;
               weiboMessage.mediaObject = textObject;
          }
          if (url != null){
          	try {
          		File file = new File(FileUtils.getInstance(context).getpicture_root_path(username));
        		Uri imageUri  = ImageUtils.getImageURI(url, file);
				Log.d("分享图片路径",imageUri.toString());
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        		ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                // This overwrites the text object set above, so when both msg and url are given,
                // only the image is sent.
                weiboMessage.mediaObject = imageObject;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
          }
          
          SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
         request.transaction = String.valueOf(System.currentTimeMillis());
         request.message = weiboMessage;
         mWeiboShareAPI.sendRequest(request);
   }
	
}
