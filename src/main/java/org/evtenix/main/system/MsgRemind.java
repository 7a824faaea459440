/*
 * Alerts the user to a new message with either a vibration or the default notification sound,
 * chosen from the phone's ringer mode and the reminder settings loaded through SysProperty.
 */
package org.evtenix.main.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.io.IOException;

public class MsgRemind {
	private Context context;
	
	MsgRemind(Context context){
		this.context = context;
	}
	
	/**
	 * @功能：播放系统默认声音或震动
	 */
	public void playSystemAudio() {
		SysProperty.MessageRemind msgRemind = new SysProperty().getMsgRemindInstance(context);
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getRingerMode();
		if (volume != AudioManager.RINGER_MODE_SILENT) {
			if (volume == AudioManager.RINGER_MODE_VIBRATE && msgRemind.isOpenShake == true) {
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern in milliseconds: wait 100, vibrate 10, pause 10, vibrate 100; repeat
				// index -1 plays it once.
				long[] pattern = { 100, 10, 10, 100 };
				vibrator.vibrate(pattern, -1);
			} else if (msgRemind.isOpenSound == true) {
				MediaPlayer mp = new MediaPlayer();
				mp.reset();
				try {
					mp.setDataSource(context, RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					mp.prepare();
					// Each call creates its own player, which is released here after playback or
					// in the catch on failure.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
					mp.start();
				} catch (IOException e) {
					mp.release();
					e.printStackTrace();
				}
			}
		}
	}
}
