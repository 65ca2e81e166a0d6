package toolbox;

import android.app.Activity;
import android.os.Bundle;

import com.tellatra.firealarm.FirealarmActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the toolbox host app, which is another program and is not rebuilt here; compiled
 * for the tests only. It does the host's part and no more: unpacks the plug-in's images and sound
 * under its files dir at firealarm/res/..., hands the plug-in this activity and the
 * start-from-toolbox flag, and forwards onResume and onPause.
 */
public class ToolboxHostActivity extends Activity {
	/** The plug-in's resources as the toolbox would unpack them: the app's own files. */
	static final File PLUGIN_RES = new File("src/main/res");

	public final FirealarmActivity plugin = new FirealarmActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unpack("drawable-xhdpi");
		unpack("raw");
		plugin.setActivity(this);
		Bundle state = new Bundle();
		state.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
		plugin.onCreate(state);
	}

	private void unpack(String folder) {
		File target = new File(getFilesDir(), plugin.getPluginApkname() + "/res/" + folder);
		target.mkdirs();
		try {
			for (File file : new File(PLUGIN_RES, folder).listFiles()) {
				Files.copy(file.toPath(), new File(target, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		plugin.onResume();
	}

	@Override
	protected void onPause() {
		plugin.onPause();
		super.onPause();
	}
}
