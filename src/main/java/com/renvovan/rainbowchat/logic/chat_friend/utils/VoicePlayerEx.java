/*
 * Plays chat voice clips through VoicePlayer after routing output to the loudspeaker or the
 * earpiece, a choice fixed per player instance.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;
import android.media.AudioManager;

import com.eva.android.VoicePlayer;

/**
 * 聊天语音播放器：可选择用扬声器（外放）或听筒播放。
 */
public class VoicePlayerEx extends VoicePlayer
{
	/** true用扬声器外放，false用听筒 */
	private boolean speakerOn = true;

	public VoicePlayerEx(Context context, boolean speakerOn)
	{
		super(context);
		this.speakerOn = speakerOn;
	}

	@Override
	public void play(String path) throws Exception
	{
		// context is inherited from VoicePlayer; if the audio service is unavailable, playback
		// proceeds with the current routing.
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(am != null)
		{
			// Speaker means normal mode with speakerphone on; earpiece means in-communication mode
			// with speakerphone off. Routing is set before super.play so the clip starts on the
			// chosen output.
			am.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(speakerOn);
		}
		super.play(path);
	}
}
