/*
 * Handles any uncaught exception from any thread. handleException starts a thread that appends a
 * crash report to a timestamp-named .txt file under rootDir and shows a Toast. Meanwhile the
 * crashing thread, when the network is available, uploads every other log file in rootDir and
 * deletes each one whose reply is accepted. Because handleException returns true for any non-null
 * throwable, uncaughtException then waits one second, schedules LoginActivity through AlarmManager
 * and ends the process. Only a null throwable is passed on to the previous default handler, and
 * only when one exists.
 */
package org.evtenix.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.Header;
import org.evtenix.main.start.LoginActivity;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class YXUnExceptionHandler implements Thread.UncaughtExceptionHandler {
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	public  YXUnExceptionHandler(MainApplication application,String rootDir){
		this.application=application;
		this.rootDir=rootDir;
	}

	private MainApplication application;
	private String rootDir;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	  if (!handleException(ex) && mDefaultHandler != null)
		  mDefaultHandler.uncaughtException(thread, ex);
	   else {
		  try {
			  // The pause gives the logging thread time to write the file and show the Toast
			  // before the process ends; an interrupt just cuts the wait short.
			  Thread.sleep(1000L);
		  } catch (InterruptedException e) {
		  }
		  //设置当应用爆出异常时自动启动登陆页面
		  PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 0,restartLogin(), Intent.FLAG_ACTIVITY_NEW_TASK);
		  AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		  // An RTC alarm set 100 ms ahead that fires the LoginActivity intent after exitAndRestart
		  // ends this process.
		  mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, restartIntent); // 100毫秒后重启应用
		  application.exitAndRestart();
	  }
	}
    
	//设置重启程序的Intent
	public Intent restartLogin(){
		Intent it=new Intent(application.getApplicationContext(), LoginActivity.class);
		return it;
	}
	
	
   private boolean handleException(final Throwable ex) {
	if (ex == null){return false;}
	// Two crashes whose timestamps format to the same name share one file, because the stream
	// opens in append mode.
	final String logName=DateUtils.TimeStamp2Date(System.currentTimeMillis())+".txt";
	   new Thread(){
		   @Override
		   public void run() {
			   // A Toast needs a Looper on this non-UI thread. Looper.loop at the end keeps the
			   // thread alive so the Toast can show until the process is killed.
			   Looper.prepare();
			   StackTraceElement[] array = ex.getStackTrace();
			   StringBuilder builder = new StringBuilder();
			   builder.append("\n");
			   builder.append(MainApplication.getUsername());
			   builder.append("\n");
				 try {
					 PackageInfo packageInfo= application.getApplicationContext().getPackageManager().getPackageInfo(application.getPackageName(), 0);
					 builder.append("[vsersionName="+packageInfo.versionName+"],[versionCode="+packageInfo.versionCode+"]");
					 builder.append("\n");
		          } catch (PackageManager.NameNotFoundException e) {
					 e.printStackTrace();
				  }
			  builder.append(DateUtils.TimeStamp2Date(String.valueOf(System
					  .currentTimeMillis()))
			  		  +"    ***************  Product Model: "
			  		  + Build.MODEL+","
			  		  +","+Build.VERSION.RELEASE+"  ******************");
			  builder.append("\n");
			  Writer writer = new StringWriter();
			  PrintWriter printWriter = new PrintWriter(writer);
			  ex.printStackTrace(printWriter);
			  Throwable cause = ex.getCause();
			  while (cause != null) {
			    cause.printStackTrace(printWriter);
				cause = cause.getCause();
			  }
			  printWriter.close();
			  String result = writer.toString();
			  builder.append(result);
			  builder.append("\n");
		      // After the full printed trace, the top-level throwable's frames are appended again,
		      // one per tab-indented line.
		      for (int i = 0; i < array.length; i++) {
			      builder.append("\t");
				  builder.append(array[i]);
				  builder.append("\n");
			   }
	  	//添加日志存储功能
		//创建目录  
				  File filedir = new File(rootDir);
				  if (!filedir.exists()) {
					  filedir.mkdirs();
				  }
			FileOutputStream fos = null;
			OutputStreamWriter out = null;
			File file=new File(rootDir,logName);
				  //创建文件  
				  try {
					  // true opens in append mode, so an existing file with this name is extended
					  // rather than overwritten.
					  fos = new FileOutputStream(file,true);
					  out = new OutputStreamWriter(fos,"utf-8");//使用utf-8编码
					  out.write(builder.toString()); 
				  } catch (FileNotFoundException e) {
					  e.printStackTrace();
				  } catch (IOException e) {
					  e.printStackTrace();
				  }finally{
					if(out!=null)
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if(fos!=null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				Toast.makeText(application.getApplicationContext(), "很抱歉,程序遇到未知异常,即将重启!", Toast.LENGTH_SHORT).show();
				Looper.loop();
		    }

	   }.start();
	  // Runs on the crashing thread while the logging thread may still be writing. Skipping the
	  // current log by name keeps that partly written file from being uploaded.
	  if(NetWorkUtils.isNetworkAvailable(application.getApplicationContext())){
		  String currentLog=logName;//获取当前的日志文件
		  File file=new File(rootDir);
		  String[] logNames=file.list();
		  for(int i=0;logNames!=null && i<logNames.length;i++){
			  //使用for循环，发送所有没有发送成功的日志文件到服务器
			  final File fn=new File(rootDir,logNames[i]);
			  if(!currentLog.equals(fn.getName())){//不读取当前创建的日志文件
				  //写在try-catch里，保证程序在出现异常时不会再次进入异常程序
				  try{
					  RequestParams params=new RequestParams();
					  params.put("uid", "0");
					  params.put("type", "log");
					  // Missing or empty files are not sent. The file goes in the
					  // "profile_picture" field with uid "0" and type "log".
					  if(fn.exists()&& fn.length()>0){
						  params.put("profile_picture", fn);
						  HttpUtil.post("http://platform.example:8080/fileUploadDown/upload", params, new AsyncHttpResponseHandler() {
							  @Override
							  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								  // A file is deleted only on status 200 with a body containing
								  // "true". Otherwise, including onFailure, it stays and is tried
								  // again on the next crash.
								  if(statusCode==200){
									  String res= new String(responseBody);
									  if(res.contains("true")){
										  //发送成功，删除该日志文件
										  fn.delete();
									  }
								  }
							  }

							  @Override
							  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

							  }

						  });
					  }
				  }catch(Exception e){
					  e.printStackTrace();
				  }
			  }
		  }
	  }
		// Always true here, so a non-null throwable always takes the restart path.
		return true;
     }
}
