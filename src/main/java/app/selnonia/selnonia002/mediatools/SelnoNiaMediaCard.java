package app.selnonia.selnonia002.mediatools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPosition;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

import java.io.File;

public class SelnoNiaMediaCard
{

	//------------------- Globals ---------------------------

	private Activity fParentActivity;
	public File fMediaFile = null;
	public ConstraintLayout fCardLayout;
	public CardView fCard;
	public ImageView fThumbnail;
	public View fThumbnailOverlay;
	public BubbleButton fDeleteButton;
	private boolean fDeleted = false;

	//------------------- METHODS BEGIN ---------------------------

	public SelnoNiaMediaCard(Activity aParentActivity, String aFileLocation)
	{
		fDeleted = false;
		fParentActivity = aParentActivity;

		// get the file from the location passed in -------------------------------------------

		fMediaFile = new File(aFileLocation);

		// A missing file leaves every view field null, so destroyMediaCard does nothing and the
		// manager drops this card on its next add.
		if (!fMediaFile.exists())
		{
			// if it doesn't exist, just leave
			return;
		}

		// make the elements ---------------------------------------

		// delete button size
		float lDeleteButtonWidth = fParentActivity.getResources().getDimension(R.dimen.media_delete_button_width);
		float lDeleteButtonHeight = fParentActivity.getResources().getDimension(R.dimen.media_delete_button_height);
		float lDeleteButtonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.media_delete_button_scaled_width);
		float lDeleteButtonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.media_delete_button_scaled_height);
		float lDeleteButtonRadius = fParentActivity.getResources().getDimension(R.dimen.media_delete_button_radius);

		fCard = new CardView(fParentActivity.getApplicationContext());
		fCardLayout = new ConstraintLayout(fParentActivity.getApplicationContext());
		fThumbnail = new ImageView(fParentActivity.getApplicationContext());
		fThumbnailOverlay = new View(fParentActivity.getApplicationContext());

		ConstraintLayout lLayoutParent = fParentActivity.findViewById(R.id.layout_main_camera);
		// The card must be attached before its layout params are read: only after addView does
		// getLayoutParams return ConstraintLayout.LayoutParams rather than null.
		lLayoutParent.addView(fCard);
		fCard.addView(fCardLayout);

		// thumbnails are 16x9 which is 1.77778

		float lThumbnailHeight = fParentActivity.getResources().getDimension(R.dimen.media_card_thumbnail_height);
		// 16:9 width from the height, e.g. a 90 px height gives a 160 px width.
		float lThumbnailWidth = (float) (1.7777777778 * lThumbnailHeight);

		float lMargin = fParentActivity.getResources().getDimension(R.dimen.media_card_margin);
		float lThumbnailMargin = fParentActivity.getResources().getDimension(R.dimen.media_card_thumbnail_margin);
		float lCardRadius = fParentActivity.getResources().getDimension(R.dimen.media_card_radius);

		// top of the card
		float lCardY = fParentActivity.getResources().getDimension(R.dimen.dp68);
		// horizontal position of the card
		float lCardX = fParentActivity.getResources().getDimension(R.dimen.dp16);

		// handle media card placement on-screen when the music card is open
		if ((MemoryGlobal.fMusicBrowser != null) && MemoryGlobal.fMusicBrowser.getBrowserCardShowing())
		{
			// Moves the card to sit 4dp right of the open music browser card.
			lCardX = MemoryGlobal.fMusicBrowser.fBrowserCardX + MemoryGlobal.fMusicBrowser.fBrowserCardWidth + fParentActivity.getResources().getDimension(R.dimen.dp4);
		}
		// Checked after the music browser, so when both apply the options card position wins.
		if ((MemoryGlobal.fBtnScenes != null) && MemoryGlobal.fBtnScenes.fCurrentScene.equals("1232"))
		{
			if (MemoryGlobal.fBtnScenes.fBtnPreferenceManager.optionsShowing())
			{
				lCardX = (MemoryGlobal.fBtnScenes.fBtnPreferenceManager.fOptionsCardX + MemoryGlobal.fBtnScenes.fBtnPreferenceManager.fOptionsCardWidth) + fParentActivity.getResources().getDimension(R.dimen.dp4);
			}
		}


		// The card is as tall as the delete button plus a margin above and below, e.g. 48 + 2 × 8
		// = 64.
		float lCardHeight = lDeleteButtonHeight + (lMargin * 2);
		float lCardWidth = lThumbnailWidth + lThumbnailMargin + lCardRadius + lMargin;

		// Example: thumbnail 160, thumbnail margin 8, radius 8, margin 8, button 48 gives a width
		// of 232.
		lCardWidth = lCardWidth + lDeleteButtonWidth;

		ConstraintLayout.LayoutParams lLP = (ConstraintLayout.LayoutParams) fCard.getLayoutParams();

		lLP.width = (int) lCardWidth;
		lLP.height = (int) lCardHeight;

		fCard.setLayoutParams(lLP);
		fCard.setX(lCardX);
		fCard.setY(lCardY);

		fCard.setCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
		fCard.setMaxCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
		fCard.setRadius(lCardRadius);

		// Kept invisible until showCard's animation starts.
		fCard.setVisibility(View.INVISIBLE);

		// add the elements to the card
		fCardLayout.addView(fThumbnail);
		// Both children are added before their layout params are read, for the same reason the
		// card is.
		fCardLayout.addView(fThumbnailOverlay);

		// position the elements within the card

		lLP = (ConstraintLayout.LayoutParams) fThumbnail.getLayoutParams();
		lLP.width = (int) lThumbnailWidth;
		lLP.height = (int) lThumbnailHeight;
		// Centred in the card, as the delete button is: card 64, thumbnail 40 gives a top margin of 12.
		lLP.topMargin = (int) ((lCardHeight - lThumbnailHeight) / 2);
		lLP.leftMargin = (int) lCardRadius;

		// And anchor them so we're not lost
		lLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		// 0 is ConstraintLayout.LayoutParams.PARENT_ID, so these anchor to the card layout's
		// top-left.
		lLP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

		fThumbnail.setLayoutParams(lLP);

		// get a thumbnail of the media file
		Bitmap lBitmap = null;

		// The suffix check is case-sensitive, and only .mp4 and .jpg get a thumbnail; any other
		// name leaves the bitmap null and the view empty.
		if (fMediaFile.getName().endsWith(".mp4"))
		{
			lBitmap = ThumbnailUtils.createVideoThumbnail(fMediaFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		else if (fMediaFile.getName().endsWith(".jpg"))
		{
			lBitmap = BitmapFactory.decodeFile(fMediaFile.getAbsolutePath());
			// The image is cut to a 96×96 px square; CENTER_CROP then fills the 16:9 view from it.
			lBitmap = ThumbnailUtils.extractThumbnail(lBitmap, 96, 96);
		}

		fThumbnail.setImageBitmap(lBitmap);
		fThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		fThumbnail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// fMediaFile is null after a delete or destroy, so later taps open nothing.
				if (fMediaFile != null)
				{
					openFileInViewer();
				}
			}
		});
		fThumbnail.setId(View.generateViewId());

		// add an overlay to make it look like a digital framed picture
		lLP = (ConstraintLayout.LayoutParams) fThumbnailOverlay.getLayoutParams();
		lLP.width = (int) lThumbnailWidth;
		lLP.height = (int) lThumbnailHeight;
		lLP.topMargin = (int) ((lCardHeight - lThumbnailHeight) / 2);
		lLP.leftMargin = (int) lCardRadius;

		// And anchor them so we're not lost
		lLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		lLP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

		fThumbnailOverlay.setLayoutParams(lLP);

		fThumbnailOverlay.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.media_browser_image_border));

		fThumbnailOverlay.setLayoutParams(lLP);

		// Set up the delete button
		fDeleteButton = new BubbleButton(fParentActivity, lDeleteButtonWidth, lDeleteButtonHeight, lDeleteButtonScaledWidth, lDeleteButtonScaledHeight, lDeleteButtonRadius, R.drawable.ic_btn_delete);
		fDeleteButton.fButtonCallbacks = new BubbleButtonCallbacks()
		{
			@Override
			public void onClick()
			{
				// clicking it should remove the file
				if (fMediaFile != null)
				{
					fMediaFile.delete();
					fMediaFile = null;
					fDeleted = true;
					// A short 333 ms fade with no delay replaces the pending hide.
					hideMediaCard(333, 0);
				}
			}

		};

		fDeleteButton.fButton.setCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp6));
		fDeleteButton.fButton.setMaxCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp6));


		// animate the animatable elements for now
		showCard(lCardX, lCardY, 0, 444);
		// The button lives in the parent layout, not the card. It sits just right of the
		// thumbnail, is centred vertically, and starts 222 ms after the card.
		showControl(fDeleteButton, lCardX + lCardRadius + lThumbnailWidth + lThumbnailMargin, lCardY + ((lCardHeight - lDeleteButtonHeight) / 2), 222, 444);

		// hide the element after a set time

		hideMediaCard(1000, 4000);

	} // end constructor

	// show the card using an animation
	private void showCard(final float aLeft, final float aTop, float aStartDelay, float aDuration)
	{
		final float lStartX = aLeft;
		final int lDistance = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

		// fade in while sliding towards the final position

		ValueAnimator lVA = ValueAnimator.ofFloat(0, 1);
		lVA.setDuration((int) aDuration);
		lVA.setStartDelay((int) aStartDelay);
		lVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				fCard.setAlpha((Float) animation.getAnimatedValue());
				// Slides in from lDistance to the left, e.g. at 0.5 with 16dp the card is 8dp
				// short of lStartX.
				fCard.setX(lStartX - ((1 - ((Float) animation.getAnimatedValue())) * lDistance));
			}
		});
		lVA.addListener(new ValueAnimator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				fCard.setAlpha((float) 0);
				fCard.setVisibility(View.VISIBLE);
				fCard.setX(lStartX + lDistance);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				fCard.setAlpha((float) 1);
				fCard.setX(lStartX);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
			@Override
			public void onAnimationRepeat(Animator animation) { }
		});

		lVA.start();

	} // end function

	// show a control using an animation
	private void showControl(final BubbleButton aButton, final float aLeft, final float aTop, float aStartDelay, float aDuration)
	{
		final float lStartX = aLeft;
		final float lStartY = aTop;
		final int lDistance = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

		// start at left and move right while fading in

		ValueAnimator lVA = ValueAnimator.ofFloat(0, 1);
		lVA.setDuration((int) aDuration);
		lVA.setStartDelay((int) aStartDelay);
		lVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				aButton.setAlpha((Float) animation.getAnimatedValue(), 0, 0);
				// Same slide as the card: x runs from lStartX − lDistance up to lStartX.
				aButton.moveSimple(lStartX - (((1 - (Float) animation.getAnimatedValue())) * (float) lDistance), lStartY, 0, ButtonPosition.fBtnMoveOriginTL);
			}
		});
		lVA.addListener(new ValueAnimator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				aButton.setAlpha((float) 0, 0, 0);
				aButton.setVisibility(View.VISIBLE, 0);
				aButton.moveSimple(lStartX - (float) lDistance,lStartY,0,ButtonPosition.fBtnMoveOriginTL);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				aButton.setAlpha((float) 1, 0, 0);
				aButton.moveSimple(lStartX, lStartY, 0, ButtonPosition.fBtnMoveOriginTL);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }
		});

		aButton.fOriginalX = lStartX;
		aButton.fOriginalY = lStartY;

		lVA.start();

	} // end function


	private ValueAnimator fHideVA = null;

	// hide a card using an animation
	private void hideMediaCard(long aDuration, long aStartDelay)
	{
		// A started animator, including one still in its start delay, is cancelled and replaced.
		// An unstarted one is reused and collects another pair of listeners.
		if (fHideVA == null)
		{
			fHideVA = ValueAnimator.ofFloat(1, 0);
		}
		else
		{
			if (fHideVA.isStarted())
			{
				// cancel() also delivers onAnimationEnd to the old listener, which is what
				// consumes fDeleted after a delete.
				fHideVA.cancel();
				fHideVA = ValueAnimator.ofFloat(1, 0);
			}
		}

		fHideVA.setDuration(aDuration);
		fHideVA.setStartDelay(aStartDelay);

		// fade out the card and its delete button
		fHideVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				fDeleteButton.setAlpha((Float) animation.getAnimatedValue(), 0, 0);

				fCard.setAlpha((Float) animation.getAnimatedValue());

			} // end animation function
		});
		fHideVA.addListener(new ValueAnimator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				fDeleteButton.setAlpha((float) 1, 0, 0);

				fCard.setAlpha((float) 1);

			} // end function

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// fDeleted is a one-shot flag. After a delete, the cancelled fade's end clears it,
				// so the replacement fade's end still destroys the card.
				if (!fDeleted)
				{
					destroyMediaCard();
				}
				else
				{
					fDeleted = false;
				}
			} // end function

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

		});

		fHideVA.start();

	} // end function


	private void openFileInViewer()
	{
		// The viewer reads the file through the app's provider. For .mp4 and .jpg, setDataAndType
		// replaces this data and adds a MIME type; other names keep the untyped data.
		Uri lFileUri = FileProvider.getUriForFile(fParentActivity.getApplicationContext(), "app.selnonia.selnonia002.provider", fMediaFile);
		Intent lIntent = new Intent(Intent.ACTION_VIEW, lFileUri);
		if (fMediaFile.getName().endsWith(".mp4"))
		{
			lIntent.setDataAndType(lFileUri, "video/mp4");
		}
		else if (fMediaFile.getName().endsWith(".jpg"))
		{
			lIntent.setDataAndType(lFileUri, "image/jpeg");
		}
		lIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try
		{
			fParentActivity.startActivity(lIntent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(fParentActivity.getApplicationContext(), "Cannot view file in the default viewer!", Toast.LENGTH_SHORT).show();
		}

	}

	public void destroyMediaCard()
	{
		// fCard is null when the file was missing or the card was already destroyed, so repeated
		// calls do nothing.
		if (fCard != null)
		{
			// remove its views and layouts (elements of the card) - make sure we catch everything
			fCardLayout.removeAllViews();

			fCard.removeAllViews();

			// remove the card itself, after removing the elements
			ConstraintLayout lLayoutParent = fParentActivity.findViewById(R.id.layout_main_camera);
			// Children are cleared first, then the card is detached from the same layout it was
			// added to.
			lLayoutParent.removeView(fCard);

			// and remove the button
			fDeleteButton.fButton.removeAllViews();
			lLayoutParent.removeView(fDeleteButton.fButton);

			// Nulling fCard is what marks this card as gone to SelnoNiaMediaCardManager.
			fCard = null;
			fCardLayout = null;
			fThumbnail = null;
			fDeleteButton = null;
			fThumbnailOverlay = null;
			fMediaFile = null;
		}
	}



} // end class
