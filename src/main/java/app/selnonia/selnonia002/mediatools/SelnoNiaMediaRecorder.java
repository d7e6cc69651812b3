/*
 * Records video from a surface that a RenderScript allocation feeds, and saves the current frame
 * bitmap as a JPEG still. The constructor binds a persistent input surface to both the
 * MediaRecorder and an RGBA allocation, then registers the instance in MemoryGlobal. onRecordVideo
 * toggles between starting, through prepareVideoRecorder, and stopping and releasing.
 * onTakePicture waits on a worker thread until fIsTakingPicture is cleared, then writes the
 * bitmap. Both save paths ask the media scanner to index the file, then either refresh the media
 * browser or open a media card on the UI thread.
 */
package app.selnonia.selnonia002.mediatools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelnoNiaMediaRecorder {

   public MediaRecorder fMediaRecorder;
   public Bitmap        fMediaRecorderBitmap;
   public Allocation    fMediaRecorderAllocation;
   public Surface       fMediaRecorderSurface;
   private int fVideoWidth;
   private int fVideoHeight;
   public File          fLastFileRecorded;
   public boolean       fIsRecording = false;
   /**
    * Volatile because the picture worker thread polls it while another thread clears it.
    */
   public volatile boolean fIsTakingPicture = false;
   private Activity     fParentActivity;




    public SelnoNiaMediaRecorder( Activity aParentActivity, RenderScript aRS, int aVideoWidthInPixels, int aVideoHeightInPixels ){
        fParentActivity = aParentActivity;
        fMediaRecorder = new MediaRecorder();
        // A persistent input surface can be reused by a later MediaRecorder, so the allocation
        // bound to it stays valid after releaseMediaRecorder discards the recorder.
        fMediaRecorderSurface = MediaCodec.createPersistentInputSurface();
        fMediaRecorder.setInputSurface( fMediaRecorderSurface );
        // onTakePicture compresses this bitmap, so it must hold the frame before fIsTakingPicture
        // is cleared.
        fMediaRecorderBitmap = Bitmap.createBitmap( aVideoWidthInPixels, aVideoHeightInPixels, Bitmap.Config.ARGB_8888);
        fVideoWidth = aVideoWidthInPixels;
        fVideoHeight = aVideoHeightInPixels;

        // Create RenderScript Allocation to pass to RS
        Type.Builder allocBuilder = new Type.Builder(aRS, Element.RGBA_8888(aRS));

        allocBuilder.setX(aVideoWidthInPixels);
        allocBuilder.setY(aVideoHeightInPixels);
        // The allocation has the same width and height as the bitmap and the recorded video, one
        // RGBA_8888 cell per pixel.
        fMediaRecorderAllocation = Allocation.createTyped(aRS, allocBuilder.create(),  Allocation.USAGE_IO_OUTPUT | // So the allocation can send its contents to the MediaRecorder surface
           Allocation.USAGE_SCRIPT); // So scripts can write into it
        // Binds the allocation's output to the recorder surface, so frames it sends become video
        // frames.
        fMediaRecorderAllocation.setSurface(fMediaRecorderSurface);

        MemoryGlobal.fMediaRecorder = this;

    }

   /**
    * True only when external storage is mounted read-write; getOutputMediaFile gives null
    * otherwise.
    */
   public boolean isStorageAvailable() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

    // toggles video recording: starts it when idle, otherwise stops it and saves the file
    public void onRecordVideo() {
       try {
          // A null recorder means an earlier release, so this branch also restarts after a
          // failure.
          if (!fIsRecording || fMediaRecorder == null) { // not recording right now

             if (prepareVideoRecorder()) {
                fMediaRecorder.start();
                fIsRecording = true;
             } else {
                // prepare didn't work, release the recorder
                releaseMediaRecorder();
             }
          } else {
             // stop recording and release the recorder
             fMediaRecorder.stop();
             releaseMediaRecorder(); // release the MediaRecorder object

             // Indexes the finished MP4 so other apps can see it.
             MediaScannerConnection.scanFile(fParentActivity.getApplicationContext(), new String[]{fLastFileRecorded.getAbsolutePath()},
                new String[]{"video/mp4"}, null);

             // Refreshes the open browser card; otherwise the new video opens in its own media
             // card.
             if(MemoryGlobal.fMediaBrowser.getBrowserCardShowing()) {
                reloadMediaBrowser();
             }
             else{
                this.openMediaCard(fLastFileRecorded.getAbsolutePath());
             }

          }
       } catch (Exception e) {
          // A failed start or stop leaves the recorder unusable: released, the next toggle starts anew
          releaseMediaRecorder();
          Toast.makeText(fParentActivity.getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
       }
   }

   private void openMediaCard(String aFilePath) {
      // Does nothing when no card manager is registered.
      if(MemoryGlobal.fMediaCardManager != null){
         MemoryGlobal.fMediaCardManager.newMediaCard(aFilePath);
      }
      return;
   }

   /**
    * Returns true only when the recorder is prepared; on failure it has already released the
    * recorder.
    */
   private boolean prepareVideoRecorder(){
      // After a release the recorder is null, so a new one is made and the persistent surface is
      // attached again.
      if (fMediaRecorder == null){
         fMediaRecorder = new MediaRecorder();
         fMediaRecorder.setInputSurface(fMediaRecorderSurface);
      }


      // Step 1: Set the audio and video sources
      fMediaRecorder.setAudioSource( MediaRecorder.AudioSource.CAMCORDER);
      fMediaRecorder.setVideoSource( MediaRecorder.VideoSource.SURFACE);

      // Step 2: Set a CamcorderProfile and the video size
      fMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
      fMediaRecorder.setVideoSize( fVideoWidth, fVideoHeight);
      // Step 3: Set the output file
      fLastFileRecorded = getOutputMediaFile( MEDIA_TYPE_VIDEO );
      fMediaRecorder.setOutputFile( fLastFileRecorded.toString() );


      // Step 4: Prepare configured MediaRecorder
      try {
         fMediaRecorder.prepare();

      } catch (IllegalStateException e) {
         Log.d("Main", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
         releaseMediaRecorder();
         return false;
      } catch (IOException e) {
         Log.d("Main", "IOException preparing MediaRecorder: " + e.getMessage());
         releaseMediaRecorder();
         return false;
      }
      return true;
   }


   private static final int MEDIA_TYPE_IMAGE = 1;
   private static final int MEDIA_TYPE_VIDEO = 2;

   public void onTakePicture(){
      // Set before the thread starts so the loop below waits instead of saving a stale frame.
      this.fIsTakingPicture = true;
      Thread lWorkingThread = new Thread(new Runnable() {
         public void run() {
            // wait until the current frame has been copied into the bitmap
            while(fIsTakingPicture){
               try {
                  Thread.sleep(100);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            File pictureFile;

            // create a file to save the image; none can be made while storage is unavailable
            pictureFile = getOutputMediaFile( MEDIA_TYPE_IMAGE );
            if (pictureFile == null) {
               // This is the worker thread, so the toast is shown on the UI thread
               fParentActivity.runOnUiThread( new Runnable(){
                  public void run(){
                     Toast.makeText( fParentActivity.getApplicationContext(), "Unable to take a picture.", Toast.LENGTH_SHORT ).show();
                  }
               });
               return;
            }
            // write the file
            try(FileOutputStream out = new FileOutputStream(pictureFile)) {

               // JPEG at quality 100, the highest setting.
               fMediaRecorderBitmap.compress( Bitmap.CompressFormat.JPEG, 100, out);
               MediaScannerConnection.scanFile( fParentActivity.getApplicationContext(), new String[]{pictureFile.getAbsolutePath()},
                  new String[]{"image/jpeg"}, null);

               if(MemoryGlobal.fMediaBrowser.getBrowserCardShowing()) {
                  reloadMediaBrowser();
               }
               else{
                  // This runs on the worker thread, so posting to the layout moves openMediaCard
                  // onto the UI thread; if the layout is missing the card is skipped.
                  ConstraintLayout mainLayout = fParentActivity.findViewById( R.id.layout_main_camera );
                  if( mainLayout != null) {
                     mainLayout.post( new Runnable(){
                        public void run(){
                           openMediaCard(pictureFile.getAbsolutePath() );
                           return;
                        }
                     });
                  }
               }

            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      } );

      lWorkingThread.start();
      return;
   }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type) {
        // Null here and on a failed mkdirs tells callers no file can be made.
        if (!this.isStorageAvailable()){
            Log.d("Psychedelic dream", "Storage not available");
            return null;
        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "Psychedelic dream");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists() &&
            ! mediaStorageDir.mkdirs()){
            Log.d("Psychedelic dream", "Failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
               "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
               "VID_"+ timeStamp + ".mp4");
        } else {
            // Any type other than the two constants gives null.
            return null;
        }

        return mediaFile;
    }

   /**
    * Can be called when already released; then it only clears fIsRecording.
    */
   public void releaseMediaRecorder(){
      if (fMediaRecorder != null) {
         // Reset clears the configuration before release frees the native recorder.
         fMediaRecorder.reset();   // clear recorder configuration
         fMediaRecorder.release(); // release the recorder object
         fMediaRecorder = null;
      }
      fIsRecording = false;
   }

   private void reloadMediaBrowser(){

      // Posting to the card view runs the clear and repopulate on the UI thread, since callers may
      // be on the picture worker thread.
      MemoryGlobal.fMediaBrowser.fMediaBrowserCard.post( new Runnable(){
         public void run(){
            MemoryGlobal.fMediaBrowser.clearBrowser();
            MemoryGlobal.fMediaBrowser.populateFiles(0.0f);

            return;
         }
      });
      return;
   }

}
