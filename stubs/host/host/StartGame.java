// The start: launches the game under Robolectric as a phone does, plays the GL thread's part, touches the
// screen, pauses and resumes, and prints the engine stand-in's call log. Run by name (see README).
package host;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.GameRenderer;
import com.fenvimex.japanlife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	/** The GL thread's part: what a phone's GL thread calls on the renderer. */
	public static void glFrames(GameRenderer renderer, int frames)
	{
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static GameRenderer renderer(GameActivity activity)
	{
		GLSurfaceView view = activity.findViewById(R.id.main);
		return (GameRenderer) shadowOf(view).getOnTouchListener();
	}

	@Test
	public void start()
	{
		ActivityController<GameActivity> game = Device.launch();
		GameRenderer renderer = renderer(game.get());
		glFrames(renderer, 3);
		GLSurfaceView view = game.get().findViewById(R.id.main);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100f, 200f, 0));
		game.pause().resume();
		glFrames(renderer, 1);
		System.out.println("== engine call log ==\n" + EngineLog.print());
		game.pause().stop().destroy();
	}
}
