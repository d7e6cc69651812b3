/*
 * Holds the app's shared parts in static fields, so any class can reach them without references
 * being passed around. MainCamera.onCreate fills most of them in one pass, and each later onCreate
 * replaces them; the rest keep their defaults (null, or false for fDreaming) until other code
 * assigns them, so readers must not assume they are set.
 */
package app.selnonia.selnonia002;

import java.io.File;
import java.util.ArrayList;

import app.selnonia.selnonia002.btngroup.BubbleButtonGroup;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaBrowser;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaCardManager;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaRecorder;
import app.selnonia.selnonia002.musictools.SelnoNiaMusicBrowser;
import app.selnonia.selnonia002.musictools.SelnoNiaMusicPlayer;
import app.selnonia.selnonia002.preference.PreferenceLoader;
import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

//
// The parts of the app that the others reach, kept on the heap
//
public class MemoryGlobal {
	public static ButtonScenes fBtnScenes;
	public static boolean fDreaming = false;
	public static SelnoNiaMediaBrowser fMediaBrowser;
	public static SelnoNiaMediaCardManager fMediaCardManager;
	/**
	 * Null until a recorder has been made; MainCamera.onPause checks for null before stopping a
	 * running recording.
	 */
	public static SelnoNiaMediaRecorder fMediaRecorder;
	public static SelnoNiaMusicBrowser fMusicBrowser;
	public static ArrayList<File> fMusicFileList;
	public static SelnoNiaMusicPlayer fMusicPlayer;
	public static PreferenceLoader fPrefLoader;
	public static BubbleButtonGroup[] fRegisteredButtonGroups;
	public static SelnoNiaCamera fSelnoNiaCamera;
	public static SelnoNiaUserGuideManager fUserGuideManager;
	public static VideoProcessor fVideoProcessor;
}
