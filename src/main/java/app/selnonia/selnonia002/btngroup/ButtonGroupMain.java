package app.selnonia.selnonia002.btngroup;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.widget.Toast;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;
import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////
// This button group lets the user set up and get ready for dreaming, and initiate dreaming //
//////////////////////////////////////////////////////////////////////////////////////////////

public class
ButtonGroupMain
    extends BubbleButtonGroup
{
    //
    // Button objects
    //

    public BubbleButton fButtonCustomize;
    public BubbleButton fButtonMenu;
    public BubbleButton fButtonDreaming;
    public BubbleButton fButtonMusicPlayer;

    //
    // Play store billing
    //

    private boolean fBillingError = false;

    private boolean fMusicPlayerPurchased = false;

    private BillingClient fBillingClient = null;

    private String fMusicPlayerUnlockSKU = "psychedelic.dream.music.player.visualizer";


    ////////////////////////////////////////////////////////
    // Play store billing, purchases updated notification //
    ////////////////////////////////////////////////////////

    private PurchasesUpdatedListener fPurchasesUpdatedListener = new PurchasesUpdatedListener()
    {
        @Override
        public void
        onPurchasesUpdated( BillingResult aResult, List<Purchase> aPurchases )
        {
            if( (aResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (aPurchases != null) )
            {
                // Loop through the list of purchases

                for( Purchase tPurchase : aPurchases )
                {
                    // The purchase is an acknowledge-able music player purchase

                    if( tPurchase.getSku().equals( fMusicPlayerUnlockSKU ) )
                    {
                        purchaseMusicPlayer( tPurchase );
                    }
                    else
                    {
                        // This error should never happen
                        mainActivityShowToast("Invalid information from the play store." );
                        fBillingError = true;
                    }
                }
            }
            else if( aResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED )
            {
                mainActivityShowToast("Maybe some other time." );
                fBillingError = true;
            }
            else
            {
                mainActivityShowToast("Error performing the purchase." );
                fBillingError = true;
            }
        }
    };


    ////////////////////////////////////////////
    // Play store billing, after acknowledgement //
    ////////////////////////////////////////////

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
    {
        @Override
        public void
        onAcknowledgePurchaseResponse(BillingResult aResult )
        {
            // Check for valid acknowledgement

            if( aResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
            {
                // The music player has been unlocked for this app

                fMusicPlayerPurchased = true;

                fBillingError = false;

                // Open the music player only when the current scene allows it

                if( (fButtonScenes.fCurrentScene.equals( "12" )) || (fButtonScenes.fCurrentScene.equals( "1" )) )
                {
                    openMusicPlayer();
                }
            }
            else
            {
                mainActivityShowToast("Unable to acknowledge the purchase." );
            }
        }
    };


    ////////////////////////////////////
    // Button group parent activities //
    ////////////////////////////////////

    public
    ButtonGroupMain( Activity aParentActivity, ButtonScenes aButtonScenes, ButtonDescription aButtonDescription )
    {
        super( aParentActivity, aButtonScenes, aButtonDescription );
    }


    //////////////////////////////////////////////////////////////////////////
    // Create the instances of the BubbleButtons that belong to this button //
    // group. Set up their physical properties and create arrays.           //
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected void
    initializeButtons()
    {
        // Fetch the button sizes from the XML resources

        float tButtonWidth = fParentActivity.getResources().getDimension( R.dimen.button_mainGroup_width );
        float tButtonHeight = fParentActivity.getResources().getDimension( R.dimen.button_mainGroup_height );
        float tButtonWidthScaled = fParentActivity.getResources().getDimension( R.dimen.button_mainGroup_scaled_width );
        float tButtonHeightScaled = fParentActivity.getResources().getDimension( R.dimen.button_mainGroup_scaled_height );
        float tButtonRadius = fParentActivity.getResources().getDimension( R.dimen.button_mainGroup_radius );

        // Create the bubble buttons

        fButtonCustomize = new BubbleButton( fParentActivity, tButtonWidth, tButtonHeight, tButtonWidthScaled, tButtonHeightScaled, tButtonRadius, R.drawable.ic_btn_customize );
        fButtonMenu = new BubbleButton( fParentActivity, tButtonWidth, tButtonHeight, tButtonWidthScaled, tButtonHeightScaled, tButtonRadius, R.drawable.ic_btn_camera );
        fButtonDreaming = new BubbleButton( fParentActivity, tButtonWidth, tButtonHeight, tButtonWidthScaled, tButtonHeightScaled, tButtonRadius, R.drawable.ic_btn_dream );
        fButtonMusicPlayer = new BubbleButton( fParentActivity, tButtonWidth, tButtonHeight, tButtonWidthScaled, tButtonHeightScaled, tButtonRadius, R.drawable.ic_btn_music_player );

        // Create the bubble button array

        fBubbleButtons = new BubbleButton[] { fButtonCustomize, fButtonMenu, fButtonDreaming, fButtonMusicPlayer };
    }

    //////////////////////////////////////////////////////
    // Create the callbacks that belong to these buttons //
    //////////////////////////////////////////////////////

    @Override
    protected void
    initializeButtonCallbacks()
    {
        // Customize button actions

        fButtonCustomize.fButtonCallbacks = new BubbleButtonCallbacks()
        {
            public void
            onClick()
            {
                if( fButtonScenes.transitionRunningCheck() )
                {
                    return;
                }

                fButtonDescription.showDescription( "Customize", "Customization makes you go crazy!" );

                if( fButtonScenes.fCurrentScene.equals( "121" ) )
                {
                    // Return back to the scene with all of the main menu buttons visible

                    fButtonScenes.fTransitionTotalDuration =
                        fButtonScenes.animateTransitionToScene( "12", 0 );
                }
                else
                {
                    // Show the customize options panel

                    fButtonScenes.fTransitionTotalDuration =
                        fButtonScenes.animateTransitionToScene( "121", 0 );
                }
            }
        };

        // Menu button actions

        fButtonMenu.fButtonCallbacks = new BubbleButtonCallbacks()
        {
            public void
            onClick()
            {
                if( fButtonScenes.transitionRunningCheck() )
                {
                    return;
                }

                fButtonDescription.showDescription( "Camera", "Don't just stand there, take a picture!" );

                if( fButtonScenes.fCurrentScene.equals( "122" ) )
                {
                    // Return back to the scene with all of the main menu buttons visible

                    fButtonScenes.fTransitionTotalDuration =
                        fButtonScenes.animateTransitionToScene( "12", 0 );
                }
                else
                {
                    // Show the camera options panel

                    fButtonScenes.fTransitionTotalDuration =
                        fButtonScenes.animateTransitionToScene( "122", 0 );
                }
            }
        };

        // Dream button actions

        fButtonDreaming.fButtonCallbacks = new BubbleButtonCallbacks()
        {
            public void
            onClick()
            {

                if( fButtonScenes.transitionRunningCheck() )
                {
                    return;
                }

                // If dreaming is not already on, then turn it on

                if( MemoryGlobal.fDreaming == false )
                {
                    fButtonDescription.showDescription( "Dream", "Good luck, don't let the bed bugs bite!" );

                    // Be sure to start off with a gradual effect, randomly positioned, if resuming from the pause menu

                    if( MemoryGlobal.fVideoProcessor != null )
                    {
                        MemoryGlobal.fVideoProcessor.resetGradualStartingPoints();
                    }
                }
                else
                {
                    fButtonDescription.showDescription( "Dream", "Back to life, back to reality.");
                }

                MemoryGlobal.fDreaming = ! MemoryGlobal.fDreaming;

                // Notify the user once of the availability of the user guide
                MemoryGlobal.fUserGuideManager.showUserGuide( SelnoNiaUserGuideManager.fFirstDream, 333 );
            }
        };

        // Music player button actions

        fButtonMusicPlayer.fButtonCallbacks = new BubbleButtonCallbacks()
        {
            public void
            onClick()
            {
                if( fMusicPlayerPurchased == false )
                {
                    buttonMusicPlayerClicked();
                }
                else
                {
                    openMusicPlayer();
                }
            }
        };
    }


    ////////////////////////////////////////////////////
    // Generate a toast popup message in the UI thread //
    ////////////////////////////////////////////////////

    private void
    mainActivityShowToast( final String aToastText )
    {
        // Do the necessary synchronization to operate on the layout

        ConstraintLayout tConstraintLayout = fParentActivity.findViewById( R.id.layout_camera_controls );
        if( tConstraintLayout == null )
        {
            return;
        }

        tConstraintLayout.post(
            new Runnable()
            {
                @Override
                public void
                run()
                {
                    Toast.makeText( fParentActivity.getApplicationContext(), aToastText, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }


    //////////////////////
    // Open music player //
    //////////////////////

    private void
    openMusicPlayer()
    {
        // When a transition is running, the camera controls layout cannot be touched

        if( fButtonScenes.transitionRunningCheck() )
        {
            return;
        }

        fButtonDescription.showDescription( "Music player", "Get your groove on!" );

        if( fButtonScenes.fCurrentScene.equals( "123" ) )
        {
            // Return back to the scene with all of the main menu buttons visible

            fButtonScenes.fTransitionTotalDuration =
                fButtonScenes.animateTransitionToScene( "12", 0 );
        }
        else
        {
            // Show the music player panel

            fButtonScenes.fTransitionTotalDuration =
                fButtonScenes.animateTransitionToScene( "123", 0 );
        }
    }


    ///////////////////////////
    // Music button clicked //
    ///////////////////////////
    //
    // For the music player, the first click makes a purchase request if necessary, then if no
    // error, it turns on the music player.
    //

    private void
    buttonMusicPlayerClicked()
    {
        // For the first click on the music player button, create the billing client

        if( fBillingClient == null )
        {
            fBillingClient = BillingClient.newBuilder( fParentActivity )
                .setListener(fPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        }

        // If we have not already unlocked the music player, confirm this by checking with the play store

        if( fMusicPlayerPurchased == false )
        {
            fBillingClient.startConnection( new BillingClientStateListener()
            {
                @Override
                public void
                onBillingSetupFinished( BillingResult aResult )
                {
                    if( aResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
                    {
                        // Check if the music player has already been purchased

                        Purchase.PurchasesResult tResult = fBillingClient.queryPurchases( BillingClient.SkuType.INAPP );

                        if( tResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
                        {
                            for( Purchase tPurchase : tResult.getPurchasesList() )
                            {
                                // If the music player has already been purchased, then enable the player

                                if( tPurchase.getSku().equals( fMusicPlayerUnlockSKU ) )
                                {
                                    if( tPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
                                    {
                                        // Unlock the music player and open it in the case where no error occurred on a previous attempt

                                        if( fBillingError == false )
                                        {
                                            fMusicPlayerPurchased = true;

                                            fBillingError = false;

                                            openMusicPlayer();

                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // Ask the play store for identification of the product if the product has not yet been purchased

                        if( fMusicPlayerPurchased == false )
                        {
                            makePurchaseRequest();
                        }
                    }
                }

                @Override
                public void
                onBillingServiceDisconnected()
                {
                    mainActivityShowToast( "Unable to connect to the play store." );

                    fBillingError = true;
                }
            });
        }
    }


    ///////////////////////////////
    // Make a purchase request //
    ///////////////////////////////
    //
    // Start by querying SKU details. This is a direct query, and does not get added to the
    // update listener. After that, make the purchase request.
    //

    private void
    makePurchaseRequest()
    {
        List<String> tSkuList = new ArrayList<> ();

        tSkuList.add( fMusicPlayerUnlockSKU );

        SkuDetailsParams.Builder tParams = SkuDetailsParams.newBuilder();

        tParams.setSkusList(tSkuList).setType( BillingClient.SkuType.INAPP );

        fBillingClient.querySkuDetailsAsync( tParams.build(),
            new SkuDetailsResponseListener()
            {
                @Override
                public void
                onSkuDetailsResponse( BillingResult aResult,
                                      List<SkuDetails> aSkuDetailsList)
                {
                    if( aResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
                    {
                        if( aSkuDetailsList.size() > 0 )
                        {
                            // Launch the billing flow for each returned product

                            for( SkuDetails skuDetails : aSkuDetailsList)
                            {
                                BillingFlowParams tBillingFlowParams =
                                    BillingFlowParams.newBuilder().setSkuDetails( skuDetails ).build();

                                int tResponseCode =
                                    fBillingClient.launchBillingFlow( fParentActivity, tBillingFlowParams ).getResponseCode();

                                if( tResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED )
                                {
                                    fMusicPlayerPurchased = true;

                                    fBillingError = false;

                                    openMusicPlayer();
                                }
                                else if( tResponseCode == BillingClient.BillingResponseCode.OK )
                                {
                                    // All good, purchase is being processed
                                }
                                else
                                {
                                    // This error is uncommon
                                    mainActivityShowToast( "Unable to get information from the play store." );
                                    fBillingError = true;
                                }
                            }
                        }
                        else
                        {
                            // No product details were returned, the purchase cannot be made
                            mainActivityShowToast( "Unable to get information from the play store." );
                            fBillingError = true;
                        }

                    }
                    else
                    {
                        mainActivityShowToast( "Unable to get information from the play store." );
                        fBillingError = true;
                    }
                }
            }
        );
    }


    /////////////////////////////////////
    // Process the music player purchase //
    /////////////////////////////////////

    private void
    purchaseMusicPlayer( Purchase aPurchase )
    {
        // The purchase can only be processed if the purchase state is PURCHASED, and
        // also the purchase has not yet been acknowledged.

        if( (aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && (aPurchase.isAcknowledged() == false) )
        {
            AcknowledgePurchaseParams tParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken( aPurchase.getPurchaseToken() )
                .build();

            fBillingClient.acknowledgePurchase( tParams, acknowledgePurchaseResponseListener );
        }
    }

}
