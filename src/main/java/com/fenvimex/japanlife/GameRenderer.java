/*
 * Drives a GLSurfaceView for native game code: GL callbacks and touches are forwarded to native
 * methods, while a GameThread paces redraws through the activity. A surface state tracks whether
 * native GL resources exist. The activity pause and stop callbacks mark it lost, and the next
 * onSurfaceCreated asks native code to resume before falling back to a full create. onPauseGame,
 * onResumeGame and onDestroy stop or start the GameThread, and m_bIsPaused also gates onDrawFrame.
 */
package com.fenvimex.japanlife;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer, View.OnTouchListener
{
	public static native void surfaceCreated();

	public static native void destroy();

	public static native void surfaceChanged(int width, int height, boolean bIsRetinaDisplay);

	public static native void drawFrame();

	public static native void touchDown( float x, float y, int index );

	public static native void touchMove( float x, float y, int index );

	public static native void touchUp( float x, float y, int index );

	public static native void InitialiseAllTextures();

	public static native void ReleaseAllTextures();

	public static native boolean surfaceResumed();

	private static final int SURFACE_STATE_START = 0;

	private static final int SURFACE_STATE_LOST = 1;

	private static final int SURFACE_STATE_EXISTS = 2;

	private GameActivity m_cContext = null;

	private GameThread m_cGameThread = null;

	private boolean m_bIsPaused = false;

	private int m_nWidth;

	private int m_nHeight;

	private int m_nSurfaceState = SURFACE_STATE_START;

	private boolean m_bIsActivityPaused = false;

	private boolean m_bIsActivityStopped = false;

	/**
	 * Runs on the UI thread after a resumed surface. A stop needs both resume calls and also
	 * clears the paused flag, so the second check is skipped. A pause alone needs only
	 * ResumeInterruptGame.
	 */
	private class ResumeGameHelper implements Runnable
	{
		@Override
		public void run()
		{
			if (m_bIsActivityStopped)
			{
				GameActivity.ResumePausedGame();
				GameActivity.ResumeInterruptGame();
				m_bIsActivityStopped = false;
				m_bIsActivityPaused = false;
			}
			if (m_bIsActivityPaused)
			{
				GameActivity.ResumeInterruptGame();
				m_bIsActivityPaused = false;
			}
		}
	}

	public GameRenderer(GameActivity cContext)
	{
		// Save the context
		m_cContext = cContext;

	}

	public Context GetContext()
	{
		// Returns the current Context
		return m_cContext;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// callback when surface recreated in onResume after onPause
		
		JLogger.d("Studio","(GameRenderer)onSurfaceCreated 1");
		
		// From LOST, native code is asked to resume. If it refuses, the state stays LOST and the
		// full create below runs instead, without the helper. From EXISTS no create runs and only
		// the helper is posted.
		switch (m_nSurfaceState) {
		case SURFACE_STATE_LOST:
			if (surfaceResumed()) {
				m_nSurfaceState = SURFACE_STATE_EXISTS;

				m_cContext.runOnUiThread(new ResumeGameHelper());
			}
			break;

		case SURFACE_STATE_EXISTS:
			m_cContext.runOnUiThread(new ResumeGameHelper());
			break;
		default:
			break;
		}

		// This branch is reached on first start or after a refused resume. The flags are cleared
		// here because the helper is not posted in these cases.
		if (m_nSurfaceState != SURFACE_STATE_EXISTS) {
			surfaceCreated();

			m_nSurfaceState = SURFACE_STATE_EXISTS;

			m_bIsActivityStopped = false;
			m_bIsActivityPaused = false;
		}
		
		// A finished Thread cannot be restarted, so any old one is stopped and a fresh one is
		// made. None starts while the game is paused; onResumeGame starts it later.
		if (m_cGameThread != null) {
			m_cGameThread.finish();
			m_cGameThread = null;
		}
		
		if(m_bIsPaused == false)
		{
			m_cGameThread = new GameThread();
			m_cGameThread.SetMaster(this);
			m_cGameThread.start();
		}
	}
	
	public interface OnSurfaceChangedListener {
        void surfaceChanged(int newWidth, int newHeight);
    }
	
	private OnSurfaceChangedListener onSurfaceChangedListener = null;
	
	    /**
	     * Sets the listener for the event
	     */
	    public void setOnSurfaceChangedListener(OnSurfaceChangedListener onSurfaceChangedListener) {
	        this.onSurfaceChangedListener = onSurfaceChangedListener;
	    }

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		JLogger.d("Studio","(GameRenderer)onSurfaceChanged 2");
		
		boolean bIsRetinaDisplay = false;
		if ( m_cContext != null ) {
			float density = m_cContext.getResources().getDisplayMetrics().density;
			// A density of 2.0 or more counts as retina: 3.0 gives true and 1.5 gives false.
			// Without a context the flag stays false.
			if ( density >= 2.0f ) {
				bIsRetinaDisplay = true;
			} else {
				bIsRetinaDisplay = false;
			}
			
			JLogger.d("Studio", "(GameRenderer) display density: " + density + ", Retina:" + bIsRetinaDisplay);
		}
		
		surfaceChanged(w, h, bIsRetinaDisplay);
		m_nWidth = w;
		m_nHeight = h;

		// Trigger the listener
		if(onSurfaceChangedListener != null)
			onSurfaceChangedListener.surfaceChanged(w, h);

		PhoneUtil.SetScreenDimensions( w, h);
	}

	public int GetWidth()
	{
		return m_nWidth;
	}

	public int GetHeight()
	{
		return m_nHeight;
	}

	public boolean surfaceExists()
	{
		// see if the surface is available for rendering
		return m_nSurfaceState == SURFACE_STATE_EXISTS;
	}

	public boolean IsStopped()
	{
		// see if the activity has been stopped
		return m_bIsActivityStopped;
	}

	@Override
	public void onDrawFrame(final GL10 gl)
	{
		if ( !m_bIsPaused)
		{
			drawFrame();
		}
	}

	public boolean isPaused()
	{
		return m_bIsPaused;
	}
	
	/**
	 * Has no effect when no thread runs, and a thread made later starts unfrozen.
	 */
	public void setFreeze( boolean freeze )
	{
		if ( m_cGameThread != null )
		{
			m_cGameThread.setFreeze( freeze );
		}
	}

	public void onPauseGame()
	{
		JLogger.d("Studio","(GameRenderer)onPauseGame");
		
		m_bIsPaused = true;

		if ( m_cGameThread != null )
		{
			m_cGameThread.finish();

			m_cGameThread = null;
		}
	}

	public void onResumeGame()
	{
		JLogger.d("Studio","(GameRenderer)onResumeGame");
		
		// Starts a thread only if none runs, so repeated calls never start a second one.
		if ( m_cGameThread == null )
		{
			m_cGameThread = new GameThread();

			m_cGameThread.SetMaster(this);

			m_cGameThread.start();
		}

		m_bIsPaused = false;
	}

	public void onDestroy()
	{
		JLogger.d("Studio","(GameRenderer)onDestroy");
		
		m_bIsPaused = true;

		if ( m_cGameThread != null )
		{
			 // Stop GameThread.
			m_cGameThread.finish();
			m_cGameThread = null;
		}

		 // Let Native Code know that is it no longer needs to hangon to the
		 // texture data.
		 destroy();
	}

	public void onActivityPaused()
	{
		JLogger.w("GameActivity", "GameRenderer.onActivityPaused");
		m_bIsActivityPaused = true;

		// Marks the surface lost so that the next onSurfaceCreated takes the resume path.
		m_nSurfaceState = SURFACE_STATE_LOST;
	}

	/**
	 * 
	* @fn onActivityStopped
	* @brief callback when activity has been stopped
	*
	 */
	public void onActivityStopped()
	{
		JLogger.w("GameActivity", "GameRenderer.onActivityStopped");

		m_bIsActivityStopped = true;

		 // this will make sure the surface is always resumed in onResume with
		 // the appropriate 'state lost' flag:
		m_nSurfaceState = SURFACE_STATE_LOST;
	}

	public void CallRedraw()
	{
		 // Is is much easier to listen straight to the GameActivity for the
		 // RenderUpdate, useful for alternative rendering systems
		m_cContext.CallRedraw();
	}

	/* For IO */

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Check the Event Type
        switch (event.getAction()) {
            // Down Event
        case MotionEvent.ACTION_DOWN:        	
            touchDown(event.getX(0), event.getY(0), 0);
            break;
        case MotionEvent.ACTION_UP:         	
            touchUp(event.getX(0), event.getY(0), 0);
            break;
        // Every move reports pointer 0, plus pointer 1 when two or more are down. Further pointers
        // are ignored.
        case MotionEvent.ACTION_MOVE:
            touchMove(event.getX(0), event.getY(0), 0);
        	if (event.getPointerCount() > 1)
            {
				touchMove(event.getX(1), event.getY(1), 1);
            }            
            break;
        
        // getAction() keeps the pointer index bits, so ACTION_POINTER_UP matches a lift of index 0
        // and ACTION_POINTER_2_UP a lift of index 1. Both report index 1 as up. A down of index 0
        // while another pointer is held has no case.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_POINTER_2_UP:
			touchUp( event.getX( 1 ), event.getY( 1 ), 1 );
			break;
        case MotionEvent.ACTION_POINTER_2_DOWN:
			touchDown( event.getX( 1 ), event.getY( 1 ), 1 );
			break;
        default:
            break;
        }
        return true;
    }

    /**
     * Reads the current frame back as a Bitmap. It must run on the GL thread with a current
     * context, after onSurfaceChanged has set the size; with a zero size, createBitmap throws.
     */
    public Bitmap GetRenderSurface() 
    {
    	EGL10 egl = (EGL10) EGLContext.getEGL();
    	GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();

    	int nXOffset = 0;
    	int nYOffset = 0;

    	int nA[] = new int[m_nWidth * (m_nHeight + nYOffset)];
    	int nB[] = new int[m_nWidth * m_nHeight];
    	
    	IntBuffer pixelBuffer = IntBuffer.wrap(nA);
    	
    	pixelBuffer.position(0);

    	
    	gl.glReadPixels(nXOffset, 0, m_nWidth, m_nHeight + nYOffset, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

    	for ( int i = 0, k = 0; i < m_nHeight; i++, k++) 
    	{
    		for ( int j = 0; j < m_nWidth; j++) 
    		{
    			// Each RGBA byte quad, read as a little-endian int, is 0xAABBGGRR, and swapping
    			// the low and third bytes gives ARGB. Bytes R=10, G=20, B=30, A=FF read as
    			// 0xFF302010 and become 0xFF102030.
    			int nPixel = nA[m_nWidth * i + j];
    			int nPixelR = (nPixel >> 16) & 0xff;
    			int nPixelB = (nPixel << 16) & 0xff0000;

    			// swap red and blue, and flip the image vertically
    			nPixel = (nPixel & 0xff00ff00) | nPixelB | nPixelR;
    			// GL rows start at the bottom, so row i lands at row height-1-i, and k always
    			// equals i. With a height of 480, row 0 becomes row 479.
    			nB[(m_nHeight - k - 1) * m_nWidth + j] = nPixel;
    		}
    	}
    	Bitmap cBitmap = Bitmap.createBitmap(nB, m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
    	
    	return cBitmap;
	}
}
