/*
 * Same as the other entry activity: on creation, it passes itself to MainManager's hanlderWxEntry.
 */
package tv.game.bojueyl3.bd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.shunwo.MainManager;

public class WXEntryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android throws if an activity's onCreate skips this super call.
		super.onCreate(savedInstanceState);
		MainManager.getInstance().hanlderWxEntry(this);
	}

}
