package app.selnonia.selnonia002;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.selnonia.selnonia002.btngroup.BubbleButtonGroup;
import app.selnonia.selnonia002.btngroup.ButtonGroupCustomize;
import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMenu;
import app.selnonia.selnonia002.btngroup.ButtonGroupMusicPlayer;
import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaBrowser;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaCardManager;
import app.selnonia.selnonia002.musictools.SelnoNiaMusicBrowser;
import app.selnonia.selnonia002.preference.PreferenceLoader;
import app.selnonia.selnonia002.userfeedback.SelnoNiaUserFeedback;
import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

//
// The camera activity: builds every part, joins them and hands them the touches
//
public class MainCamera extends AppCompatActivity {

	private ButtonPreferenceManager fPreferenceManager;
	private View fOptionsCard;
	// The options card passes the preference manager the touches of a gesture that it holds
	private boolean fGestureOnOptionsCard = false;
	private GestureDetector fGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_camera);

		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Preferences, read by every other part
		MemoryGlobal.fPrefLoader = new PreferenceLoader(this);
		fPreferenceManager = new ButtonPreferenceManager(this, MemoryGlobal.fPrefLoader);
		fOptionsCard = findViewById(R.id.cv_options_holder);

		// Media, music and guides
		MemoryGlobal.fMediaBrowser = new SelnoNiaMediaBrowser(this);
		MemoryGlobal.fMusicBrowser = new SelnoNiaMusicBrowser(this);
		MemoryGlobal.fMediaCardManager = new SelnoNiaMediaCardManager(this);
		MemoryGlobal.fUserGuideManager = new SelnoNiaUserGuideManager(this);
		MemoryGlobal.fUserGuideManager.resetUserGuidesForVersion(SelnoNiaUserGuideManager.resetVersion1);

		// Scenes and the button groups that walk them
		MemoryGlobal.fBtnScenes = new ButtonScenes(this, fPreferenceManager, MemoryGlobal.fMediaBrowser,
				MemoryGlobal.fMusicBrowser);
		ButtonDescription lDescription = new ButtonDescription(this);
		ButtonGroupMain lMain = new ButtonGroupMain(this, MemoryGlobal.fBtnScenes, lDescription);
		ButtonGroupCustomize lCustomize = new ButtonGroupCustomize(this, MemoryGlobal.fBtnScenes, lDescription);
		ButtonGroupMenu lMenu = new ButtonGroupMenu(this, MemoryGlobal.fBtnScenes, lDescription);
		ButtonGroupMusicPlayer lMusicPlayer = new ButtonGroupMusicPlayer(this, MemoryGlobal.fBtnScenes, lDescription);
		MemoryGlobal.fBtnScenes.addButtonGroups(lMain, lCustomize, lMenu, lMusicPlayer);
		MemoryGlobal.fRegisteredButtonGroups = new BubbleButtonGroup[] { lMain, lCustomize, lMenu, lMusicPlayer };

		// The camera opens the main menu once it starts
		MemoryGlobal.fSelnoNiaCamera = new SelnoNiaCamera(this);

		// Count this start, ask for a rating when it is due
		new SelnoNiaUserFeedback(this).showUserFeedback(2000);

		fGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleButtons();
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		MemoryGlobal.fSelnoNiaCamera.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MemoryGlobal.fMusicBrowser.onResume();
	}

	@Override
	protected void onPause() {
		for (BubbleButtonGroup lGroup : MemoryGlobal.fRegisteredButtonGroups) {
			lGroup.onPause();
		}
		// A running recording stops with the app
		if (MemoryGlobal.fMediaRecorder != null && MemoryGlobal.fMediaRecorder.fIsRecording) {
			MemoryGlobal.fMediaRecorder.onRecordVideo();
		}
		MemoryGlobal.fMusicBrowser.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		MemoryGlobal.fMusicBrowser.onStop();
		MemoryGlobal.fSelnoNiaCamera.onStop();
		super.onStop();
	}

	//
	// Every touch reaches each part once; a double tap that none of them takes shows or hides
	// the buttons
	//
	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		boolean lDown = aEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
		if (lDown) {
			Rect lCard = new Rect();
			fGestureOnOptionsCard = fOptionsCard.getVisibility() == View.VISIBLE
					&& fOptionsCard.getGlobalVisibleRect(lCard)
					&& lCard.contains((int) aEvent.getRawX(), (int) aEvent.getRawY());
		}

		boolean lHandled = false;
		for (BubbleButtonGroup lGroup : MemoryGlobal.fRegisteredButtonGroups) {
			lHandled |= lGroup.handleTouchEvent(aEvent);
		}
		lHandled |= MemoryGlobal.fMediaBrowser.handleTouchEvent(aEvent);
		lHandled |= MemoryGlobal.fMediaCardManager.handleTouchEvent(aEvent);
		lHandled |= MemoryGlobal.fMusicBrowser.handleTouchEvent(aEvent);
		if (!fGestureOnOptionsCard) {
			lHandled |= fPreferenceManager.handleTouchEvent(aEvent);
		}

		// Ordinary views (thumbnails, list rows, guide cards) get theirs as usual
		boolean lViewHandled = super.dispatchTouchEvent(aEvent);
		// The card sees the rest of the gesture only when it or one of its views took the down
		if (lDown) {
			fGestureOnOptionsCard &= lViewHandled;
		}
		lHandled |= lViewHandled;
		if (!lHandled) {
			fGestureDetector.onTouchEvent(aEvent);
		}
		return true;
	}

	private void toggleButtons() {
		ButtonScenes lScenes = MemoryGlobal.fBtnScenes;
		if (!lScenes.fInitialized || lScenes.transitionRunningCheck()) {
			return;
		}
		lScenes.fTransitionTotalDuration = lScenes.animateTransitionToScene(
				lScenes.fCurrentScene.equals(lScenes.sceneNoControlsVisible) ? lScenes.sceneMainBarVisible
						: lScenes.sceneNoControlsVisible, 0);
	}
}
